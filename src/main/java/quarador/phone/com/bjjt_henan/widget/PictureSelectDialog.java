/*
 * Bottom-sheet dialog, full screen width, with camera, album and cancel options. The camera choice
 * is only reported to the listener, which handles it. The album choice needs the read-storage
 * permission check to pass. It then closes this sheet and opens a single-pick photo form, and
 * hands the first chosen path to onAlbum.
 */
package quarador.phone.com.bjjt_henan.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quarador.android.FrameworkManager;

import java.util.List;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.widget.photo.PhotoSelectView;

/**
 * Bottom sheet: take a photo (left to the listener) or pick one picture from the album.
 */
public class PictureSelectDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private onActionListener listener;

    public interface onActionListener {
        void onCamera();

        void onAlbum(String path);
    }

    public PictureSelectDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_picture_select, null);
        view.findViewById(R.id.picselect_tv_camera).setOnClickListener(this);
        view.findViewById(R.id.picselect_tv_album).setOnClickListener(this);
        view.findViewById(R.id.picselect_tv_cancel).setOnClickListener(this);
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void setOnSelectListener(onActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picselect_tv_camera:
                if (listener != null) {
                    // The sheet stays open here; closing it is left to the listener.
                    listener.onCamera();
                }
                break;
            case R.id.picselect_tv_album:
                // If the check fails, nothing else happens and the sheet stays open.
                if (PermissionHelper.checkPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Closed first, so the sheet does not sit on top of the photo form.
                    dismiss();
                    openAlbum();
                }
                break;
            default:
                // Handles cancel, and any other view ID that reaches this method.
                dismiss();
                break;
        }
    }

    private void openAlbum() {
        PhotoSelectView selectView = new PhotoSelectView(context);
        selectView.setMode(1);
        selectView.setOnSelectImgFinishListener(new PhotoSelectView.OnSelectImgFinishListener() {
            @Override
            public void onSelectFinish(PhotoSelectView selectPhotoView, List<String> selectImgs) {
                // Only the first path is passed on. A null or empty selection reports nothing.
                if (listener != null && selectImgs != null && !selectImgs.isEmpty()) {
                    listener.onAlbum(selectImgs.get(0));
                }
            }
        });
        FrameworkManager.getInstance().showNewForm(context, selectView);
    }
}

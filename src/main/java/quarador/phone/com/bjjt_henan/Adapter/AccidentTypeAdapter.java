/*
 * Lists accident-type choices, each with a checkable description and an icon taken from an app
 * drawable named by the entry's "icon" field, and shows an enlarged copy of that icon in a dialog
 * when the icon is tapped. Check state is not kept here: getView asks the parent ListView which
 * positions are checked, so the list's choice mode decides selection. The dialog and its image
 * view are built on the first icon tap and kept in fields; later taps only swap the image and show
 * the same dialog again.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;

public class AccidentTypeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Entries in display order; null counts as zero rows, and a new list shows only once the list
     * redraws.
     */
    private List<EntityBean> childLists;
    /**
     * Built on the first icon tap and reused afterwards; selectIV is the image view inside it, so
     * both stay null until that tap.
     */
    private Dialog mDialog;
    private ImageView selectIV;

    public AccidentTypeAdapter(Context context) {
        this.mContext = context;
    }

    public void setChildLists(List<EntityBean> childList) {
        childLists = childList;
    }

    @Override
    public int getCount() {
        return childLists == null ? 0 : childLists.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChildVHolder holder;
        if (convertView == null) {
            holder = new ChildVHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_accidenttype_item, null);
            holder.infoTV = (CheckedTextView) convertView.findViewById(R.id.selecttype_child_ctv);
            holder.iconIV = (ImageView) convertView.findViewById(R.id.selecttype_child_iv);
            convertView.setTag(holder);
        } else {
            holder = (ChildVHolder) convertView.getTag();
        }

        EntityBean data = childLists.get(position);
        holder.infoTV.setText(data.getString("desc"));
        // The cast requires the adapter to be attached to a ListView; reading check state from the
        // list on every bind keeps recycled rows from showing a stale check.
        boolean check = ((ListView) parent).isItemChecked(position);
        holder.infoTV.setChecked(check);
        final String icon = data.getString("icon");
        ImageLoader.getInstance().displayImage("drawable://" + icon, holder.iconIV, CommontUtils.getOptions());
        // The listener is set again on each bind so a recycled row's icon opens the picture of the
        // entry it now shows.
        holder.iconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccidentDialog(icon);
            }
        });
        return convertView;
    }

    private class ChildVHolder {
        private CheckedTextView infoTV;
        private ImageView iconIV;
    }

    private void showAccidentDialog(String icon) {

        // Layout and sizing run only once, using the screen size seen at the first tap.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.AlertDialogStyle);

            View view = View.inflate(mContext, R.layout.dialog_accident_detail, null);
            selectIV = (ImageView) view.findViewById(R.id.dialog_iv_accident);
            view.findViewById(R.id.dialog_iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.setContentView(view);

            Window dialogWindow = mDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
            // For example, a 1080-pixel-wide screen gives a 972-pixel dialog.
            lp.width = (int) (d.widthPixels * 0.9); // 宽度设置为屏幕的0.9
            // The cast requires the image's parent in the dialog layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selectIV.getLayoutParams();
            // The image is the dialog width minus 30dp, with height at 25/36 of that width; at 3
            // pixels per dp, 972 - 90 = 882 wide and 882 * 25 / 36 = 612 high after integer
            // division.
            int rWidth = lp.width - UiUtil.dip2Px(30);
            params.width = rWidth;
            params.height = rWidth * 25 / 36;
            selectIV.setLayoutParams(params);

            dialogWindow.setAttributes(lp);

        }

        // Runs on every tap, so the reused dialog always shows the icon just tapped.
        ImageLoader.getInstance().displayImage("drawable://" + icon, selectIV, CommontUtils.getOptions());
        mDialog.show();
    }
}

/*
 * Shows a form for binding a new driving licence or editing an existing one: a null bean means add
 * mode, and a non-null bean pre-fills the fields. A licence photo comes from the camera or the
 * album. The camera result reaches activityReturnBitmap through MainActivity, which this view
 * registers with in its constructor. Each photo is shown in the image view, turned into imageStr
 * with FileUtils.File2byte, and sent for recognition. callBack2 then copies any valid name, ID
 * number and date into the fields. confirmModify validates the inputs and calls the add or modify
 * API. On success, callBack stores the new name in the cached login info, sends message 99 and
 * closes the form.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.AllCapTransformationMethod;
import com.quarador.bjjt.util.FileUtils;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Calendar;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CheckCard;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.Utils.RecycleBitmap;
import quarador.phone.com.bjjt_henan.compensate.HeNanSurfaceViewCameraActivity;
import quarador.phone.com.bjjt_henan.widget.PictureSelectDialog;
import quarador.phone.com.bjjt_henan.widget.androidpicker.common.util.ConvertUtils;
import quarador.phone.com.bjjt_henan.widget.androidpicker.wheelpicker.picker.DatePicker;

/**
 * 绑定驾驶证信息
 */
public class BindDriveCardView extends LFView implements View.OnClickListener, MainActivity.OnActivityReturnBitmap {
    private TextView titleTV, dayET;
    private EditText nameET, fileNumET, identityNumET;
    private ImageView driveCardIV;
    private Button confirmBtn;
    private Context context = null;
    private View view = null;
    private EntityBean bean;
    private BaseApplication application;
    private DatePicker picker;
    private PictureSelectDialog picDialog;
    private Dialog processDialog;
    /**
     * Holds either the remote image address taken from the bean in edit mode, or the string made
     * from a newly picked file. confirmModify refuses to submit while it is empty.
     */
    private String imageStr;
    /**
     * Set by confirmModify and read later by callBack, which writes it into the cached user info
     * once the server accepts the binding.
     */
    private String realName;

    /**
     * Registers for forwarded activity results only when the context is a MainActivity. OnDestroy
     * removes this registration again.
     */
    public BindDriveCardView(Context c, EntityBean bean) {
        super(c);
        context = c;
        this.bean = bean;
        if (context instanceof quarador.phone.com.bjjt_henan.MainActivity) {
            ((quarador.phone.com.bjjt_henan.MainActivity) context).setOnActivityReturnBitmap(BindDriveCardView.this);
        }
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    /**
     * setData writes into views created by initView, so this must only be called after init.
     */
    public void setBean(EntityBean bean) {
        this.bean = bean;
        setData();
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * The order matters: initView creates the views that regEvent and setData then use.
     */
    @Override
    public void init() {
        initView();
        regEvent(true);
        setData();
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_binddrivecard, null);
        titleTV = (TextView) view.findViewById(R.id.tv_title);
        view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnDestroy();
                closeForm();
            }
        });

        nameET = (EditText) view.findViewById(R.id.bcard_ev_name);
        identityNumET = (EditText) view.findViewById(R.id.bcard_ev_identitynum);
        fileNumET = (EditText) view.findViewById(R.id.bcard_ev_filenum);
        dayET = (TextView) view.findViewById(R.id.bcard_ev_day);

        driveCardIV = (ImageView) view.findViewById(R.id.bcard_iv_drivecard);
        confirmBtn = (Button) view.findViewById(R.id.bcard_btn_confirm);

        identityNumET.setTransformationMethod(new AllCapTransformationMethod());

        // This cast has no instanceof check, unlike the one in the constructor, so init requires
        // the context to be a MainActivity.
        application = ((MainActivity) context).getAppData();
    }

    /**
     * Passing true attaches this view as the click listener for the photo, date and confirm views,
     * and false detaches it. The null checks let OnDestroy call it even if init never ran.
     */
    private void regEvent(boolean b) {
        if (driveCardIV != null) {
            driveCardIV.setOnClickListener(b ? this : null);
        }
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(b ? this : null);
        }
        if (dayET != null) {
            dayET.setOnClickListener(b ? this : null);
        }
    }

    /**
     * In edit mode, invalid stored values are shown as empty. For example, a driverfileno equal to
     * the placeholder "档案编号未填写" becomes "". A name that fails isChinaName is also cleared. An
     * empty drivernoimg leaves imageStr empty, so a photo is still required before confirming.
     */
    public void setData() {
        if (bean == null) {
            titleTV.setText("绑定驾驶证");
            confirmBtn.setText("绑定");
        } else {
            titleTV.setText("修改驾驶证");
            confirmBtn.setText("确认修改");
            String name = bean.getString("carownername");
            if (!CommontUtils.isChinaName(name)) {
                name = "";
            }
            nameET.setText(name);

            String identity = bean.getString("cardno");
            if (!TextUtils.isEmpty(identity)) {
                identityNumET.setText(identity);
            }
            String fileno = bean.getString("driverfileno");
            if (TextUtils.isEmpty(fileno) || TextUtils.equals(fileno, "档案编号未填写")) {
                fileno = "";
            }
            fileNumET.setText(fileno);

            String day = bean.getString("bdtime");
            if (TextUtils.isEmpty(day)) {
                day = "";
            }

            dayET.setText(day);


            String pic = bean.getString("drivernoimg");
            if (!TextUtils.isEmpty(pic)) {
                ImageLoader.getInstance().displayImage(pic, driveCardIV, CommontUtils.getOptions());
            }
            imageStr = pic;
        }

    }

    @Override
    public void onClick(View v) {
        try {
            // Exceptions from any handler, including those declared by confirmModify, are caught
            // and only printed.
            switch (v.getId()) {
                case R.id.bcard_iv_drivecard:
                    showPicDialog();
                    break;
                case R.id.bcard_ev_day:
                    showTimeDialog();
                    break;
                case R.id.bcard_btn_confirm:
                    confirmModify();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //时间选择
    private void showTimeDialog() {
        // The picker is built once and then reused, so a later opening keeps the previous
        // selection. The first opening selects today's date.
        if (picker == null) {
            picker = new DatePicker((Activity) context);
            picker.setCanceledOnTouchOutside(true);
            picker.setUseWeight(true);
            picker.setTopPadding(ConvertUtils.toPx(context, 20));
            picker.setRangeStart(1900, 1, 1);//年-月-日
            picker.setRangeEnd(2050, 12, 12);//年-月-日
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added. For example, January gives 0 + 1 = 1
            // for the picker.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            picker.setSelectedItem(year, month, day);
            picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                @Override
                public void onDatePicked(String year, String month, String day) {
                    // The text is built from the picker's own strings as year-month-day. This is
                    // the value confirmModify later sends as the first licence date.
                    dayET.setText(year + "-" + month + "-" + day);
                }
            });
        }
        picker.show();

    }

    private void showPicDialog() {
        if (picDialog == null) {
            picDialog = new PictureSelectDialog(context);
            picDialog.setOnSelectListener(new PictureSelectDialog.onActionListener() {
                @Override
                public void onCamera() {

                    // The camera is launched only when the permission check passes; otherwise the
                    // dialog stays open. Request code 99 is the value activityReturnBitmap checks
                    // for.
                    if (PermissionHelper.checkCameraPermissions(context)) {
                        picDialog.dismiss();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("backGroundResourceId", R.mipmap.jsz_4);
                        intent.putExtras(bundle);
                        intent.setClass(context, HeNanSurfaceViewCameraActivity.class);
                        ((Activity) context).startActivityForResult(intent, 99);
                    }
                }

                @Override
                public void onAlbum(String path) {
                    // An album pick goes through the same display-and-recognize path as a camera
                    // photo.
                    getOcrInfo(path);
                }
            });
        }
        picDialog.show();
    }

    //绑定驾驶证
    private void confirmModify() throws Exception {
        if (TextUtils.isEmpty(imageStr)) {
            UiUtil.showToast(context, "请拍摄驾驶证照片");
        } else {
            realName = nameET.getText().toString().trim();
            if (!CommontUtils.isChinaName(realName)) {
                UiUtil.showToast(context, "请输入长度为2-16位的中文姓名");
            } else {
                // The ID number is upper-cased before validation and submission, so a trailing
                // lowercase "x" is accepted and sent as "X".
                String identityNum = identityNumET.getText().toString().trim().toUpperCase();
                if (!CheckCard.IDCardValidate(identityNum)) {
                    UiUtil.showToast(context, "请输入正确的身份证号");
                } else {
                    String fileNum = fileNumET.getText().toString().trim();
                    if (TextUtils.isEmpty(fileNum)) {
                        UiUtil.showToast(context, "请输入档案编号");
                    } else {
                        String day = dayET.getText().toString().trim();
                        if (TextUtils.isEmpty(day)) {
                            UiUtil.showToast(context, "请选择正确的初次领证日期");
                        } else {
                            String userflag = application.getKckpName();
                            String token = application.getToken();
                            DialogUtils.showDialog(context);
                            // With no bean the licence is added; otherwise the record with the
                            // bean's "id" is modified. The two calls take their arguments in
                            // different orders.
                            if (bean == null) {
                                ApiImpI.getInstance(context.getApplicationContext()).addDriverInfo(userflag, token, realName, identityNum, fileNum, imageStr, day, callBack);
                            } else {
                                String cardId = bean.getString("id");
                                ApiImpI.getInstance(context.getApplicationContext()).modifyDriverinfo(cardId, identityNum, realName, fileNum, token, imageStr, day, callBack);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the result of adding or modifying a licence. The loading dialog is closed in both
     * branches. Any restate other than "1" leaves the form open and shows only redes.
     */
    private ApiImpI.RequestCallBack callBack = new ApiImpI.RequestCallBack() {
        @Override
        public void onError(String des) {
            DialogUtils.closeDialog();
            if (!TextUtils.isEmpty(des)) {
                UiUtil.showToast(getContext(), des);
            }
        }

        @Override
        public void onSuccess(Object response) {
            DialogUtils.closeDialog();
            EntityBean bean = (EntityBean) response;
            String redes = bean.getString("redes");
            if (!TextUtils.isEmpty(redes)) {
                UiUtil.showToast(context, redes);
            }
            String restate = bean.getString("restate");
            if (TextUtils.equals("1", restate)) {
                // Updates the name in the cached userinfo and re-serializes the whole login info
                // under "loginInfo". This keeps the persisted copy in line with the name just
                // bound.
                EntityBean dataBean = application.getLoginInfo().getBean("userinfo");
                dataBean.set("name", realName);
                String userInfoStr = JSONSerializer.getInstance().Serialize(application.getLoginInfo());
                PrefUtils.setString(context, "loginInfo", userInfoStr);
                // Tells other listeners with message 99 and "bindinfo" before this form is
                // destroyed and closed.
                LSMsgCall(99, "bindinfo");
                OnDestroy();
                closeForm();
            }
        }
    };

    /**
     * Handles the recognition result. Each recognized field is applied only if it passes its own
     * check, so a poor result leaves user-typed values in place. redes is shown whatever the
     * restate is.
     */
    private ApiImpI.RequestCallBack callBack2 = new ApiImpI.RequestCallBack() {

        @Override
        public void onSuccess(Object response) {
            try {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                EntityBean bean = (EntityBean) response;
                String restate = bean.getString("restate");
                if ("1".equals(restate)) {
                    EntityBean dataBean = bean.getBean("data");
                    if (dataBean != null) {
                        String name = dataBean.getString("name");
                        String idCartd = dataBean.getString("cardno");
                        String day = dataBean.getString("firsdrvingtdate");

                        if (CommontUtils.isChinaName(name)) {
                            nameET.setText(name);
                        }
                        if (CheckCard.IDCardValidate(idCartd)) {
                            identityNumET.setText(idCartd);
                        }
                        if (!TextUtils.isEmpty(day) && CommontUtils.isValidDate(day)) {
                            dayET.setText(day);
                        }

                    }

                }

                String redes = bean.getString("redes");
                UiUtil.showToast(context, redes);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String des) {
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
            }
            // Any recognition error shows one fixed message. The photo in imageStr is kept, so the
            // user can still fill in the fields by hand and submit.
            UiUtil.showToast(context, "图像识别失败，请重新拍照或者手动填写");
        }
    };

    /**
     * Unregisters from MainActivity so no further camera results arrive, and recycles the
     * displayed bitmap. regEvent(false) still works after view is nulled because the child view
     * fields remain set.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        if (context instanceof quarador.phone.com.bjjt_henan.MainActivity) ((quarador.phone.com.bjjt_henan.MainActivity) context).removeOnActivityReturnBitmap(this);
        RecycleBitmap.recycleImageView(driveCardIV);
        view = null;
        regEvent(false);
        DialogUtils.destroyDialog();
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // Cancelled captures and other request codes are ignored. The image path is read from the
        // "image" extra.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("image");
            if (TextUtils.isEmpty(path)) {
                UiUtil.showToast(context, "拍照图片有误，请重新拍照！");
            } else {
                getOcrInfo(path);
            }
        }
    }

    private void getOcrInfo(final String path) {
        String imgpath = "file:///" + path;
        ImageLoader.getInstance().displayImage(imgpath, driveCardIV, CommontUtils.getOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // imageStr is replaced before recognition is requested. The new photo is therefore
                // used for submission even if recognition fails.
                imageStr = FileUtils.File2byte(new File(path), true);

                processDialog = UiUtil.showProcessDialog(context, "正在识别...");
                // Type "5" is passed to the recognition call together with callBack2, which fills
                // the fields.
                ApiImpI.getInstance(context.getApplicationContext()).getOcrInfo(imageStr, "5", callBack2);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

}

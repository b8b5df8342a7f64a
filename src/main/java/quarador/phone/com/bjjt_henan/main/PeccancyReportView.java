/*
 * Runs a traffic-violation report form with photos. refresh starts a location fix, and
 * onReceiveLocation passes the coordinates to getAreaId, which fetches an area ID and a case
 * number from the server. The grid accepts photo taps only after both values have arrived. A tap
 * stores the chosen slot in curBean, curView and curPos, then opens the camera activity. The
 * returned photo is uploaded at once, and the upload result reaches myHandler, which writes the
 * path into the slot or shows a retry dialog. commit checks that every required slot has a path,
 * then submits the case details.
 */
package quarador.phone.com.bjjt_henan.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.util.AllCapTransformationMethod;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.Adapter.PictureAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.BDLocationManager;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.Utils.UiUtils;
import quarador.phone.com.bjjt_henan.compensate.HeNanSurfaceViewCameraActivity;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;

/**
 * Registers with MainActivity as the receiver of activity results, so camera and location results
 * come back through activityReturnBitmap instead of an Activity callback.
 */
public class PeccancyReportView extends LFView implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbstractSpinerAdapter.IOnItemSelectListener, BDLocationListener,
        MainActivity.OnActivityReturnBitmap {
    private Context mContext;
    private View mView;
    private BaseApplication mApplication;

    private TextView aTypeTV;
    private TextView addressTV;
    private LinearLayout roadLLayout;
    private EditText roadTV;
    private TextView picInfoTV;
    private GridView picGView;
    private LinearLayout cTypeLLayout;
    private TextView cTypeTV;
    private LinearLayout carnumLLayout;
    private TextView carnumTV;
    private EditText carnumET;
    private CheckBox infoCBox;
    private TextView infoTV;
    private Button comitBtn;

    /**
     * Location client. It is created once in initValue and destroyed after the first fix that
     * carries a city code, or in OnDestroy.
     */
    private BDLocationManager manager;
    private PictureAdapter picAdapter;
    /**
     * Photo slots shown in the grid. Each bean holds "type", "desc" and, once uploaded, "path". A
     * bean of type "-1" is the add item.
     */
    private List<EntityBean> picLists;
    private List<String> carnoStrs;
    /**
     * The three cur fields record the slot tapped last. The camera return, the upload result and
     * the retry dialog all use them, so only one photo at a time can be in progress.
     */
    private EntityBean curBean;
    private View curView;
    private int curPos;

    private PromptDialog dialog;

    private int type; //扣点类型
    private String typeStr; //扣点类型string
    /**
     * Caps the slot list, add item included. For example [35,-1] grows to [35,30,-1] and then
     * [35,30,30,-1]. The next photo makes five entries, so the add item is dropped, leaving four
     * photo slots.
     */
    public static int DSIZE = 4;  //照片数目上限
    private String carType;
    /**
     * areaid and appcaseno come from getAreaId. They are sent with every upload and with commit,
     * and onItemClick blocks photo taps until both are set.
     */
    private String areaid;
    private String appcaseno;
    private String longitude;
    private String latitude;
    private Dialog processDialog;

    /**
     * Values of Message.what that tell myHandler whether an upload succeeded or failed.
     */
    private static final int SUCCESS = 0x00;
    private static final int FAIL = 0x01;

    /**
     * Processes upload results posted from the network callbacks on the handler's looper. Slot and
     * adapter changes happen here, and only after the upload has finished. The mView check drops
     * results that arrive after OnDestroy.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mView != null) {
                Bundle data = msg.getData();
                String path = data.getString("path");
                switch (msg.what) {
                    case SUCCESS:
                        //点击的是添加项时，在其前面新增一张照片
                        if (TextUtils.equals(curBean.getString("type"), "-1")) {
                            curBean = new EntityBean();
                            curBean.set("type", "30");
                            picLists.add(picLists.size() - 1, curBean);
                        }
                        //删除原来的图片
                        CommontUtils.deleteFile(curBean.getString("path"));
                        //保存新的图片路径
                        curBean.set("path", path);

                        // Once the new photo pushes the list past DSIZE, the last entry, the add
                        // item, is removed so no further photos can be added.
                        if (picLists.size() > DSIZE) {
                            picLists.remove(picLists.size() - 1);
                        }

                        // Refreshes only the tapped cell, using the position and view stored in
                        // onItemClick.
                        picAdapter.updateItem(curPos, curView);
                        break;
                    case FAIL:
                        // On failure, content holds the server's or the callback's message, and
                        // path is passed on so the retry can upload the same file again.
                        String content = data.getString("content");
                        showRetryDialog(path, content);
                        break;
                }
            }

        }
    };

    public PeccancyReportView(Context context, int type, String typeStr) {
        super(context);
        this.mContext = context;
        this.type = type;
        this.typeStr = typeStr;
        // Keeps the application object for the login info, user flag and token that every request
        // here needs.
        this.mApplication = ((MainActivity) context).getAppData();
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
    }

    /**
     * The framework title is hidden because the inflated layout has its own title text and back
     * button.
     */
    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return form;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        mView = View.inflate(mContext, R.layout.view_peccancyreport, null);
        TextView titleTV = mView.findViewById(R.id.tv_title);
        mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tears down listeners, location and dialogs before the form closes, so late
                // callbacks find mView null.
                OnDestroy();
                closeForm();
            }
        });
        titleTV.setText(typeStr);

        aTypeTV = mView.findViewById(R.id.report_tv_atype);
        addressTV = mView.findViewById(R.id.report_tv_address);
        roadLLayout = mView.findViewById(R.id.report_ll_road);
        roadTV = mView.findViewById(R.id.report_et_road);
        picInfoTV = mView.findViewById(R.id.report_tv_picinfo);
        picGView = mView.findViewById(R.id.report_gv);
        cTypeLLayout = mView.findViewById(R.id.report_ll_car);
        cTypeTV = mView.findViewById(R.id.report_tv_car);
        carnumLLayout = mView.findViewById(R.id.report_ll_carnum);
        carnumTV = mView.findViewById(R.id.report_tv_carnum);
        carnumET = mView.findViewById(R.id.report_et_carnum);
        infoCBox = mView.findViewById(R.id.report_cbox);
        infoTV = mView.findViewById(R.id.report_tv_info);
        comitBtn = mView.findViewById(R.id.report_btn_commit);

        // Runs after the views are bound, because initValue writes to them.
        initValue();
    }

    private void initValue() {
        aTypeTV.setText(typeStr);

        // Creates the location client only once, so calling init again does not add a second
        // listener.
        if (manager == null) {
            manager = new BDLocationManager(mContext, true);
            manager.setLocationListener(this);
        }

        // The slot list is rebuilt from scratch each time, so photos from an earlier pass are not
        // carried over.
        if (picLists == null) {
            picLists = new ArrayList<>();
        } else {
            picLists.clear();
        }
        // Type 4 shows the road field and four fixed required slots (31 to 34) with no add item.
        // Any other type has one fixed slot (35) plus the add item (-1), which can grow up to
        // DSIZE.
        if (type == 4) {
            roadLLayout.setVisibility(View.VISIBLE);
            picInfoTV.setText("(必填)");
            picLists.add(getBean("31", CommontUtils.getImgTypeStr("31")));
            picLists.add(getBean("32", CommontUtils.getImgTypeStr("32")));
            picLists.add(getBean("33", CommontUtils.getImgTypeStr("33")));
            picLists.add(getBean("34", CommontUtils.getImgTypeStr("34")));
        } else {
            roadLLayout.setVisibility(View.GONE);
            picLists.add(getBean("35", CommontUtils.getImgTypeStr("35")));
            picLists.add(getBean("-1", CommontUtils.getImgTypeStr("-1")));
        }
        // The screen width is passed to PictureAdapter, which sizes the grid cells from it.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;

        picAdapter = new PictureAdapter(mContext, screenWidth);
        picGView.setAdapter(picAdapter);
        picAdapter.setLists(picLists);
        picAdapter.notifyDataSetChanged();

        // The plate field displays its text in capitals, and commit also upper-cases the typed
        // value, so displayed and sent text match.
        carnumET.setTransformationMethod(new AllCapTransformationMethod());

        String info = mContext.getResources().getString(R.string.report_info);
        int color = mContext.getResources().getColor(R.color.themecolor);
        // Colours only the notice title inside the agreement text with the theme colour. Tapping
        // infoTV opens showInfoDialog.
        infoTV.setText(CommontUtils.changeStrColor(info, "《随手拍举报须知》", color));

        // Plate prefixes offered in the prefix picker. onItemClick(int, View) indexes into this
        // list.
        carnoStrs = CommontUtils.getCarnoShorts();

        setEvent(true);
    }

    /**
     * Builds an empty slot. Because it has no "path", checkTakePhoto treats it as not yet taken.
     */
    private EntityBean getBean(String type, String desc) {
        EntityBean bean = new EntityBean();
        bean.set("type", type);
        bean.set("desc", desc);
        return bean;
    }

    /**
     * Attaches this object as the listener when flag is true and detaches all listeners when it is
     * false, as OnDestroy does. Each view is checked for null in case init never ran.
     */
    private void setEvent(boolean flag) {
        if (cTypeLLayout != null) {
            cTypeLLayout.setOnClickListener(flag ? this : null);
        }
        if (carnumLLayout != null) {
            carnumLLayout.setOnClickListener(flag ? this : null);
        }
        if (infoTV != null) {
            infoTV.setOnClickListener(flag ? this : null);
        }
        if (comitBtn != null) {
            comitBtn.setOnClickListener(flag ? this : null);
        }
        if (picGView != null) {
            picGView.setOnItemClickListener(flag ? this : null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_ll_car:
                // Both pickers report the choice back through onItemClick(int, View), which tells
                // them apart by the anchor view's id.
                UiUtil.showSelectPopWindow(mContext, getCarType(), this, cTypeLLayout, true);
                break;
            case R.id.report_ll_carnum:
                UiUtil.showSelectPopWindow(mContext, carnoStrs, this, carnumLLayout, true);
                break;
            case R.id.report_tv_info:
                showInfoDialog();
                break;
            case R.id.report_btn_commit:
                commit();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: required photos, then the plate, then the
     * agreement checkbox.
     */
    private void commit() {
        if (!checkTakePhoto()) {
            UiUtil.showToast(getContext(), "请完善违法照片！");
            return;
        }
        // The plate is optional. With an empty suffix, carno stays null and is sent that way.
        // Otherwise the chosen prefix text plus, say, " ab123 " trimmed and upper-cased to "AB123"
        // must pass StringUtils.isCar.
        String carnoSuffix = carnumET.getText().toString().trim().toUpperCase();
        String carno = null;
        if (!TextUtils.isEmpty(carnoSuffix)) {
            carno = carnumTV.getText().toString() + carnoSuffix;
            if (!StringUtils.isCar(carno)) {
                UiUtil.showToast(mContext, "请输入合法的车牌号码！");
                return;
            }
        }
        if (!infoCBox.isChecked()) {
            UiUtil.showToast(mContext, "请同意随手拍举报须知！");
            return;
        }
        // Phone and name come from the "userinfo" bean of the stored login info.
        EntityBean baseBean = mApplication.getLoginInfo().getBean("userinfo");
        String phone = baseBean.getString("mobilephone");
        String uname = baseBean.getString("name");
        String place = addressTV.getText().toString().trim();
        String street = roadTV.getText().toString().trim();
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();

        // The loading dialog opened here is closed in both callbacks below.
        DialogUtils.showDialog(mContext);

        // carType stays null unless a vehicle type was picked. type is sent as its decimal string,
        // for example 4 becomes "4".
        ApiImpI.getInstance(mContext.getApplicationContext()).submitInfo(appcaseno, carno, phone,
                longitude, latitude, place, street, carType, areaid, Integer.toString(type), uname,
                uid, token, new ApiImpI.RequestCallBack() {
                    @Override
                    public void onError(String error) {
                        DialogUtils.closeDialog();
                        if (!TextUtils.isEmpty(error)) {
                            UiUtil.showToast(getContext(), error);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        DialogUtils.closeDialog();
                        if (mView != null) {
                            EntityBean bean = (EntityBean) result;
                            String restate = bean.getString("restate");
                            // restate "1" means the report was accepted. The dialog shown here
                            // closes the whole form when it is dismissed.
                            if (TextUtils.equals("1", restate)) {
                                showReportDialog();
                            } else {
                                String redes = bean.getString("redes");
                                if (!TextUtils.isEmpty(redes)) {
                                    UiUtil.showToast(mContext, redes);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Handles taps on grid cells.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every upload carries areaid and appcaseno, so photos are refused until getAreaId has
        // stored both.
        if (TextUtils.isEmpty(areaid) || TextUtils.isEmpty(appcaseno)) {
            UiUtil.showToast(mContext, "正在获取定位中，请稍后。。。");
            return;
        }

        // Stored for the camera return and the upload result, which arrive later through other
        // callbacks.
        curBean = picLists.get(position);
        curView = view;
        curPos = position;

        // Refuses to add a photo from the add item once the list already holds more than DSIZE
        // entries.
        if (TextUtils.equals(curBean.getString("type"), "-1")
                && picLists.size() > DSIZE) {
            UiUtil.showToast(mContext, "拍照数目已达上限！");
            return;
        }
        // The slot's description is passed to the camera screen as its title.
        getCamera(curBean.getString("desc"), null, 0);
    }

    /**
     * 打开拍照界面
     */
    public void getCamera(String title, String titleBottom, int resourceId) {
        // Nothing happens when the permission check fails. Extras are added only when present, and
        // the request code 110 is what activityReturnBitmap matches to recognise a photo.
        if (PermissionHelper.checkCameraPermissions(mContext)) {
            Intent intent = new Intent(getContext(), HeNanSurfaceViewCameraActivity.class);
            Bundle bundle = new Bundle();
            if (!StringUtils.isEmpty(title)) {
                bundle.putString("title", title);
            }
            if (!StringUtils.isEmpty(titleBottom)) {
                bundle.putString("titleBottom", titleBottom);
            }
            if (resourceId != 0) {
                bundle.putInt("backGroundResourceId", resourceId);
            }
            intent.putExtras(bundle);
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).startActivityForResult(intent, 110);
            }
        }
    }

    /**
     * Result codes other than RESULT_OK are ignored. Request code 66 restarts location, and 110
     * carries the photo path under the "image" extra.
     */
    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 66) {
                manager.bdLocation();
            } else if (requestCode == 110) {
                String path = data.getExtras().getString("image");
                if (path == null) {
                    UiUtil.showToast(mContext, "照片拍摄失败！");
                } else {
                    // The add item's "-1" is uploaded as image type 30, the same type the handler
                    // gives the new bean. The string type is parsed with Integer.valueOf.
                    if (curBean != null) {
                        String type = curBean.getString("type");
                        if (TextUtils.equals(type, "-1")) {
                            type = "30";
                        }
                        useLoadingPic(path, Integer.valueOf(type));
                    }
                }
            }
        }
    }

    /**
     * Uploads one photo with the current address, time, coordinates, area ID and case number. The
     * slot list is changed only later, in myHandler, once the server has answered.
     */
    private void useLoadingPic(final String filePath, int imgType) {
        String address = addressTV.getText().toString().trim();
        String date = CommontUtils.getNowTime();
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        // A single progress dialog is created on the first upload and shown again for later
        // uploads and retries.
        if (processDialog == null) {
            processDialog = UiUtils.showProcessDialogPro(getContext(), "正在上传");
        } else {
            processDialog.show();
        }
        ApiImpI.getInstance(mContext.getApplicationContext())
                .submitcaseimg(appcaseno, longitude, latitude, address, filePath, imgType, date,
                        areaid, "4", uid, token, new ApiImpI.RequestCallBack() {
                    @Override
                    public void onError(String error) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        // A failure with an empty message posts nothing, so no retry dialog
                        // appears and the slot stays unchanged.
                        if (myHandler != null && !TextUtils.isEmpty(error)) {
                            myHandler.sendMessage(getMsg(FAIL, filePath, error));
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        if (result != null) {
                            EntityBean bean = (EntityBean) result;
                            if (bean != null) {
                                String restate = bean.getString("restate");
                                // Any restate other than "1" is treated as a failure and shows the
                                // server's "redes" text in the retry dialog.
                                if ("1".equals(restate)) {
                                    if (myHandler != null) {
                                        myHandler.sendMessage(getMsg(SUCCESS, filePath, null));
                                    }
                                } else {
                                    if (myHandler != null) {
                                        String redes = bean.getString("redes");
                                        myHandler.sendMessage(getMsg(FAIL, filePath, redes));
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Packs the result code, file path and message into a Message. content is null for a success.
     */
    private android.os.Message getMsg(int what, String path, String content) {
        Message msg = Message.obtain();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("content", content);
        msg.setData(bundle);
        return msg;
    }

    /**
     * The prompt dialog is built once and then reused. The failed file path travels as the confirm
     * button's tag, so each retry sends the path of the latest failure.
     */
    private void showRetryDialog(String path, String content) {
        if (dialog == null) {
            dialog = new PromptDialog(mContext);
            dialog.setIcon(R.mipmap.warn);
            dialog.setCancel("返回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirm("重试", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tagPath = (String) v.getTag();
                    dialog.dismiss();
                    // processDialog already exists at this point because useLoadingPic creates it
                    // before any upload can fail.
                    processDialog.show();
                    // The image type is read again from curBean when retry is pressed, with "-1"
                    // mapped to 30 as in activityReturnBitmap.
                    String type = curBean.getString("type");
                    if (TextUtils.equals(type, "-1")) {
                        type = "30";
                    }
                    useLoadingPic(tagPath, Integer.valueOf(type));
                }
            });
        }
        dialog.setConfirmTag(path);
        dialog.setInfo(content);
        dialog.show();
    }

    /**
     * Shows the reporting notice as a dialog 80 percent of the screen width wide, for example 864
     * px on a 1080 px screen.
     */
    private void showInfoDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        View view = View.inflate(mContext, R.layout.dialog_reportinfo, null);
        view.findViewById(R.id.dialog_btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Success dialog. Its dismiss listener destroys and closes the form, so the user returns to
     * the previous view.
     */
    private void showReportDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        View view = View.inflate(mContext, R.layout.dialog_reportsuccess, null);
        view.findViewById(R.id.dialog_btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OnDestroy();
                closeForm();
            }
        });
        dialog.show();
    }

    /**
     * Result of the two selection pickers opened in onClick.
     */
    @Override
    public void onItemClick(int pos, View view) {
        switch (view.getId()) {
            case R.id.report_ll_car:
                cTypeTV.setText(getCarType().get(pos));
                // The vehicle type is sent as a one-based index: "小型汽车" at pos 0 becomes "1" and
                // "大型汽车" becomes "2".
                carType = String.valueOf(pos + 1);
                break;
            case R.id.report_ll_carnum:
                carnumTV.setText(carnoStrs.get(pos));
                break;
        }
    }

    /**
     * Opens the loading dialog and starts a location fix. The dialog is closed in
     * onReceiveLocation when the fix is unusable, or in getAreaId's callbacks.
     */
    @Override
    public void refresh() {
        DialogUtils.showDialog(mContext);
        manager.bdLocation();
    }

    @Override
    public void refreshByTime() {

    }

    /**
     * A fix counts as usable only if it is non-null and has a non-empty city code. Any other
     * result just closes the loading dialog.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (mView != null) {
            if (location != null) {
                String cityCode = location.getCityCode();
                if (!StringUtils.isEmpty(cityCode)) {
                    // Coordinates are kept as strings because every request here sends them that
                    // way.
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                    // 根据经纬度来获取区域ID
                    getAreaId(latitude, longitude);
                    String address = location.getAddrStr();
                    //截取address，前缀去除中国
                    if (address.startsWith("中国")) {
                        // Strips the two-character country prefix, for example "中国河南省…" becomes
                        // "河南省…".
                        address = address.substring(2);
                    }
                    addressTV.setText(address);
                    // For type 4 the road field is pre-filled with the same address, and the user
                    // can still edit it.
                    if (type == 4) {
                        roadTV.setText(address);
                    }
                    // 百度定位用完应该关闭
                    if (manager != null) {
                        manager.ondestroty();
                        manager = null;
                    }
                    // Returns without closing the loading dialog, because getAreaId's callbacks
                    // close it once the area lookup finishes.
                    return;
                }
            }
            DialogUtils.closeDialog();
        }
    }

    /**
     * 根据经纬度，获取用户所在位置的区域ID
     */
    private void getAreaId(String latitude, String longitude) {
        String userflag = mApplication.getKckpName();
        String token = mApplication.getToken();
        // Both callbacks close the loading dialog. Only restate "1" with a "data" bean stores the
        // area ID and case number. Otherwise they stay empty and photo taps keep showing the
        // still-locating message.
        ApiImpI.getInstance(mContext).getSspAreaid(longitude, latitude, userflag, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(mContext, error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                if (mView != null) {
                    EntityBean bean = (EntityBean) result;
                    if (TextUtils.equals(bean.getString("restate"), "1")) {
                        EntityBean dataBean = bean.getBean("data");
                        if (dataBean != null) {
                            //区域ID
                            areaid = dataBean.getString("areaid");
                            //申请号
                            appcaseno = dataBean.getString("appcaseno");
                        }
                    }
                }
            }
        });
    }

    /**
     * 检查拍照情况
     * true表示拍照完成，false表示除添加项外还有照片未拍
     */
    private boolean checkTakePhoto() {
        // The add item is skipped and every other slot needs a path. For type 4 all of slots 31 to
        // 34 must be filled. For other types slot 35 must be filled, and added type-30 beans
        // always have one, because they are created only when an upload succeeds.
        int size = picLists.size();
        for (int i = 0; i < size; i++) {
            EntityBean bean = picLists.get(i);
            if (!TextUtils.equals(bean.getString("type"), "-1")) {
                String path = bean.getString("path");
                if (TextUtils.isEmpty(path)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * List order matters, because onItemClick(int, View) turns the picked position into the
     * carType code.
     */
    private List<String> getCarType() {
        List<String> types = new ArrayList<>();
        types.add("小型汽车");
        types.add("大型汽车");
        return types;
    }

    /**
     * Unregisters from MainActivity, detaches listeners, stops location, clears the lists and
     * dismisses dialogs. Setting myHandler and mView to null makes late network or location
     * callbacks skip their work through their null checks.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        if (mContext instanceof MainActivity) ((MainActivity) mContext).removeOnActivityReturnBitmap(this);
        setEvent(false);
        if (manager != null) {
            manager.ondestroty();
            manager = null;
        }
        if (picLists != null) {
            picLists.clear();
            picLists = null;
        }
        if (carnoStrs != null) {
            carnoStrs.clear();
            carnoStrs = null;
        }
        if (picGView != null) {
            picGView.setAdapter(null);
            picGView = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
        myHandler = null;
        mView = null;
    }
}

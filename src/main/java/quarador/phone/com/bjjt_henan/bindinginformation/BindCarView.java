/*
 * Shows a form for adding or editing a motor vehicle record: plate, frame number, engine number,
 * registration date, compulsory-insurance date and insurer, commercial insurer, and a photo of the
 * driving licence. setData fills the form from the current bean, or clears it when the bean is
 * null, and that null test also decides whether confirmModify adds or modifies. A licence photo
 * from the camera or the album is shown in driveCardIV, read into imageStr and sent for
 * recognition, and the recognition result fills the fields it passes checks for. Insurer lists and
 * insurer lookups arrive in ApiImpI callbacks that write shared fields such as insCode, busCode,
 * cpBeans and cpLists. An add, modify or delete that the server reports as successful closes the
 * form through callBack.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.util.AllCapTransformationMethod;
import com.quarador.bjjt.util.FileUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.Utils.RecycleBitmap;
import quarador.phone.com.bjjt_henan.compensate.HeNanSurfaceViewCameraActivity;
import quarador.phone.com.bjjt_henan.widget.PictureSelectDialog;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;
import quarador.phone.com.bjjt_henan.widget.androidpicker.common.util.ConvertUtils;
import quarador.phone.com.bjjt_henan.widget.androidpicker.wheelpicker.picker.DatePicker;

public class BindCarView extends LFView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, MainActivity.OnActivityReturnBitmap, AbstractSpinerAdapter.IOnItemSelectListener {

    /**
     * setData casts this to MainActivity without a check, and the camera and date picker cast it
     * to Activity, so the view only works inside a MainActivity.
     */
    private Context context = null;
    /**
     * Inflated by initView and set to null by OnDestroy; the insurer callbacks test it for null so
     * that a reply arriving after the form closed does no UI work.
     */
    private View view = null;

    private TextView titleTV;
    private RadioGroup radioGroup;
    private RadioButton bigRBtn, smallRBtn;
    private TextView carnumTV;
    private EditText carnumET;
    private LinearLayout carnumLLayout;
    private EditText framenoET;
    private EditText enginenoET;
    private ImageView driveCardIV;
    private TextView deleteTV;
    private Button confirmBtn;
    private TextView timeET;
    private RelativeLayout insRLayout;
    private TextView insET, insautoTV, insdayTV;
    private RelativeLayout bussisRLayout;
    private TextView bussisET, bussisautoTV;

    /**
     * carnoStrs holds the plate prefixes offered in the prefix picker and is reloaded by every
     * setData. cpLists holds insurer names built from cpBeans in the same order, so one picker
     * position indexes both.
     */
    private List<String> carnoStrs, cpLists;
    private EntityBean[] cpBeans;
    /**
     * Null means add mode; otherwise it is the record being edited and supplies the id for modify
     * and delete.
     */
    private EntityBean bean;
    private PromptDialog dialog;
    /**
     * processDialog belongs to photo recognition; cpsDialog is shared by the insurer lookup and
     * the insurer list load, and whichever runs first creates it.
     */
    private Dialog processDialog, cpsDialog;
    private PictureSelectDialog picDialog;
    private BaseApplication application;
    /**
     * Built once and shared by the registration-date and insurance-date fields; showTimeDialog
     * rebinds its listener to the field being edited.
     */
    private DatePicker picker;

    /**
     * carType is "1" for small and "2" for large, set by onCheckedChanged and null until a type is
     * chosen. imageStr holds the bean's image value in edit mode, or the string read from a new
     * photo file, and confirmModify refuses to send without it.
     */
    private String insCode, busCode, carType, imageStr;
    /**
     * The prefix shown by the layout before any change, restored when setData switches to add
     * mode.
     */
    private String defaultCarnoShort;

    /**
     * Registers this view with MainActivity so activity results, such as the camera result, reach
     * activityReturnBitmap; OnDestroy removes that registration.
     */
    public BindCarView(Context c, EntityBean bean) {
        super(c);
        this.context = c;
        this.bean = bean;
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
    }

    @Override
    public void refreshByTime() {

    }

    /**
     * Replaces the record and refills the form at once; setData writes to the views, so this only
     * works after init has built them.
     */
    public void setBean(EntityBean bean) {
        this.bean = bean;
        setData();
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    /**
     * Loads the insurer list with flag 0, which fills cpBeans and cpLists but opens no picker. It
     * reads application, which setData sets, so init must run first.
     */
    @Override
    public void refresh() {
        getCplist(0);
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * The order matters: setData writes to the views created by initView and sets application,
     * which later clicks and refresh need.
     */
    @Override
    public void init() {
        initView();
        regEvent(true);
        setData();
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_bindcar, null);
        titleTV = view.findViewById(R.id.tv_title);
        // The back button releases resources through OnDestroy before closing the form, the same
        // order callBack uses after a successful save.
        view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDestroy();
                closeForm();
            }
        });
        radioGroup = view.findViewById(R.id.bcar_rg_type);
        bigRBtn = view.findViewById(R.id.bcar_rb_big);
        smallRBtn = view.findViewById(R.id.bcar_rb_small);
        carnumET = view.findViewById(R.id.bcar_et_carnum);
        framenoET = view.findViewById(R.id.bcar_et_frameno);
        driveCardIV = view.findViewById(R.id.bcar_iv_drivecard);
        deleteTV = view.findViewById(R.id.bcar_tv_delete);
        confirmBtn = view.findViewById(R.id.bcar_btn_confirm);
        // A transformation method only changes how the text is shown; getCpsno and confirmModify
        // uppercase the real text themselves with toUpperCase.
        carnumET.setTransformationMethod(new AllCapTransformationMethod());
        framenoET.setTransformationMethod(new AllCapTransformationMethod());
        timeET = view.findViewById(R.id.bcar_tv_time);
        insRLayout = view.findViewById(R.id.bcar_rl_ins);
        insET = view.findViewById(R.id.bcar_et_ins);
        insautoTV = view.findViewById(R.id.bcar_tv_ins);
        bussisRLayout = view.findViewById(R.id.bcar_rl_bussis);
        bussisET = view.findViewById(R.id.bcar_et_bussis);
        bussisautoTV = view.findViewById(R.id.bcar_tv_bussis);
        carnumLLayout = view.findViewById(R.id.bcar_ll_carnum);
        carnumTV = view.findViewById(R.id.bcar_tv_carnum);
        // Captured before any change so add mode can put back the layout's original prefix.
        defaultCarnoShort = carnumTV.getText().toString();
        enginenoET = view.findViewById(R.id.bcar_et_engineno);
        insdayTV = view.findViewById(R.id.bcar_tv_insday);
        enginenoET.setTransformationMethod(new AllCapTransformationMethod());
    }

    /**
     * Passing true makes this object the listener for every clickable part and the radio group;
     * false detaches them all, which OnDestroy does. Each view is null-checked first.
     */
    private void regEvent(boolean b) {
        if (driveCardIV != null) {
            driveCardIV.setOnClickListener(b ? this : null);
        }
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(b ? this : null);
        }
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(b ? this : null);
        }
        if (deleteTV != null) {
            deleteTV.setOnClickListener(b ? this : null);
        }
        if (timeET != null) {
            timeET.setOnClickListener(b ? this : null);
        }
        if (insRLayout != null) {
            insRLayout.setOnClickListener(b ? this : null);
        }
        if (bussisRLayout != null) {
            bussisRLayout.setOnClickListener(b ? this : null);
        }
        if (insautoTV != null) {
            insautoTV.setOnClickListener(b ? this : null);
        }
        if (bussisautoTV != null) {
            bussisautoTV.setOnClickListener(b ? this : null);
        }
        if (carnumLLayout != null) {
            carnumLLayout.setOnClickListener(b ? this : null);
        }
        if(insdayTV != null){
            insdayTV.setOnClickListener(b ? this : null);
        }
    }

    /**
     * In add mode every field and code is cleared; in edit mode each field is filled from the
     * bean, and empty bean values mostly leave the current text as it is.
     */
    public void setData() {
        carnoStrs = CommontUtils.getCarnoShorts();
        if (bean == null) {//新增机动车
            titleTV.setText("绑定机动车");
            confirmBtn.setText("绑定");
            deleteTV.setVisibility(View.GONE);
            // clearCheck reports the id -1 to onCheckedChanged, which matches no case and leaves
            // carType unchanged, so it is reset to null explicitly on the next line.
            radioGroup.clearCheck();
            carType = null;
            insCode = null;
            busCode = null;
            carnumTV.setText(defaultCarnoShort);
            carnumET.setText("");
            framenoET.setText("");
            enginenoET.setText("");
            timeET.setText("");
            insET.setText("");
            insdayTV.setText("");
            bussisET.setText("");
            // Cancels any image still loading into the view, so a late result cannot replace the
            // placeholder set on the next line.
            ImageLoader.getInstance().cancelDisplayTask(driveCardIV);
            driveCardIV.setImageResource(R.mipmap.card_xs);
            imageStr = null;
        } else {//修改机动车信息
            titleTV.setText("修改车辆信息");
            confirmBtn.setText("确认修改");
            deleteTV.setVisibility(View.VISIBLE);

            //车辆属性
            carType = bean.getString("cartype");
            // Any value other than "2", null included, selects the small type. Checking a button
            // that was not already checked runs onCheckedChanged, which then rewrites carType as
            // "1" or "2".
            if (TextUtils.equals(carType, "2")) {
                bigRBtn.setChecked(true);
            } else {
                smallRBtn.setChecked(true);
            }

            //车牌号码
            String carnum = bean.getString("carno");
            if (!TextUtils.isEmpty(carnum)) {
                // The first character goes to the prefix label and the rest to the edit box; a
                // 7-character plate becomes 1 + 6 characters.
                carnumTV.setText(carnum.substring(0, 1));
                carnumET.setText(carnum.substring(1));
            }

            //车架号
            String frameno = bean.getString("identificationnum");
            if (!TextUtils.isEmpty(frameno)) {
                framenoET.setText(frameno);
            }

            //发动机号
            String engineno = bean.getString("engineno");
            if (!TextUtils.isEmpty(engineno)) {
                enginenoET.setText(engineno);
            }

            //行驶证照片
            String pic = bean.getString("drivingnoimg");
            if (!TextUtils.isEmpty(pic)) {
                ImageLoader.getInstance().displayImage(pic, driveCardIV, CommontUtils.getOptions());
            }
            // Stored even when empty, so a record with no photo must get one before confirmModify
            // will send it.
            imageStr = pic;

            //注册日期
            String reTime = bean.getString("registertime");
            if (!TextUtils.isEmpty(reTime)) {
                timeET.setText(reTime);
            }

            //交强险日期
            String insDay = bean.getString("insuredtime");
            if (!TextUtils.isEmpty(insDay)) {
                insdayTV.setText(insDay);
            }

            //交强险承保公司名称
            String inscompany = bean.getString("inscompany");
            insET.setText(inscompany);
            //保险公司代码
            insCode = bean.getString("inscomcode");

            //商业险承保公司的名称
            String bussisinscompany = bean.getString("bussisinscompany");
            bussisET.setText(bussisinscompany);
            //保险公司代码
            busCode = bean.getString("bussisinscomcode");
        }
        // application supplies the user name and token for every request, so nothing that sends a
        // request can run before the first setData.
        application = ((MainActivity) context).getAppData();
    }

    /**
     * Exceptions from any branch, including those confirmModify declares, are caught and printed
     * here, so a failing click leaves the form open.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.bcar_iv_drivecard:
                    showPicDialog();
                    break;
                case R.id.bcar_ll_carnum:
                    UiUtil.showSelectPopWindow(context, carnoStrs, this, carnumLLayout, true);
                    break;
                case R.id.bcar_tv_time:
                    showTimeDialog(timeET);
                    break;
                case R.id.bcar_tv_insday:
                    showTimeDialog(insdayTV);
                    break;
                // With no cached list, the list is fetched with flag 1 and the picker is opened
                // from that callback; otherwise the cached names are shown at once.
                case R.id.bcar_rl_ins:
                    if (cpLists == null) {
                        getCplist(1);
                    } else {
                        UiUtil.showSelectPopWindow(context, cpLists, this, insRLayout, true);
                    }
                    break;
                // Looks up the insurer from the current plate and frame number instead of picking
                // one.
                case R.id.bcar_tv_ins:
                    getCpsno(0);
                    break;
                case R.id.bcar_rl_bussis:
                    if (cpLists == null) {
                        getCplist(2);
                    } else {
                        UiUtil.showSelectPopWindow(context, cpLists, this, bussisRLayout, true);
                    }
                    break;
                case R.id.bcar_tv_bussis:
                    getCpsno(1);
                    break;
                case R.id.bcar_tv_delete:
                    showDeleteDialog();
                    break;
                case R.id.bcar_btn_confirm:
                    confirmModify();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog and its listener are created once and reused for later taps.
     */
    private void showPicDialog() {
        if (picDialog == null) {
            picDialog = new PictureSelectDialog(context);
            picDialog.setOnSelectListener(new PictureSelectDialog.onActionListener() {
                @Override
                public void onCamera() {
                    // Without camera permission the dialog stays open and nothing starts.
                    if (PermissionHelper.checkCameraPermissions(context)) {
                        picDialog.dismiss();
                        // Request code 99 is the one activityReturnBitmap checks; the bundle
                        // passes the layout image the camera screen shows behind the preview.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("backGroundResourceId", R.mipmap.xsz_5);
                        intent.putExtras(bundle);
                        intent.setClass(context, HeNanSurfaceViewCameraActivity.class);
                        ((Activity) context).startActivityForResult(intent, 99);
                    }
                }

                @Override
                public void onAlbum(String path) {
                    // An album pick goes straight to recognition, with no result round trip
                    // through the activity.
                    getOcrInfo(path);
                }
            });
        }
        picDialog.show();
    }

    /**
     * The id of the anchor view passed to showSelectPopWindow tells which picker was used. For
     * insurers, pos indexes cpLists for the name and cpBeans for the code.
     */
    @Override
    public void onItemClick(int pos, View view) {
        switch (view.getId()) {
            case R.id.bcar_ll_carnum:
                carnumTV.setText(carnoStrs.get(pos));
                break;
            case R.id.bcar_rl_ins:
                insET.setText(cpLists.get(pos));
                insCode = cpBeans[pos].getString("inscomcode");
                break;
            case R.id.bcar_rl_bussis:
                bussisET.setText(cpLists.get(pos));
                busCode = cpBeans[pos].getString("inscomcode");
                break;
        }
    }

    /**
     * type 0 fills the compulsory-insurance insurer and date; type 1 fills the commercial insurer
     * only.
     */
    private void getCpsno(final int type) {
        final String uid = application.getKckpName();
        final String token = application.getToken();
        String carnoSuffix = carnumET.getText().toString().trim().toUpperCase();
        final String carno = carnumTV.getText().toString() + carnoSuffix;
        // Both checks run before any request, so an invalid plate or frame number sends nothing
        // and shows no progress dialog.
        if (!StringUtils.isCar(carno)) {
            UiUtil.showToast(context, "请输入合法的车牌号码");
            return;
        }
        String frameno = framenoET.getText().toString().trim().toUpperCase();
        if (!CommontUtils.isCarvin(frameno)) {
            UiUtil.showToast(context, "请输入正确的车架号");
            return;
        }
        if (cpsDialog == null) {
            cpsDialog = UiUtil.showProcessDialog(context, "查询承保信息中");
        } else {
            cpsDialog.show();
        }
        ApiImpI.getInstance(context).searchCpsNum(uid, token, carno, frameno, null, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                if (cpsDialog != null && cpsDialog.isShowing()) {
                    cpsDialog.dismiss();
                }
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(context, error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                if (cpsDialog != null && cpsDialog.isShowing()) {
                    cpsDialog.dismiss();
                }
                // A reply arriving after OnDestroy still dismisses the dialog but touches no
                // fields.
                if (view != null) {
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    if (TextUtils.equals(restate, "1")) {
                        EntityBean dataBean = bean.getBean("data");
                        if (dataBean != null) {
                            if (type == 0) {
                                insCode = dataBean.getString("inscomcode");
                                insET.setText(dataBean.getString("inscompany"));
                                String insDay = dataBean.getString("insuredtime");
                                // The date is taken only when present and valid, so a bad date
                                // leaves whatever the field already held.
                                if(!TextUtils.isEmpty(insDay) && CommontUtils.isValidDate(insDay)){
                                    insdayTV.setText(insDay);
                                }
                            } else if (type == 1) {
                                // The reply uses different keys for the commercial insurer than
                                // the list does, and both code and name are overwritten, with
                                // empty values too.
                                busCode = dataBean.getString("buisscomcode");
                                String busCom = dataBean.getString("buisscompany");
                                bussisET.setText(busCom);
                                if (TextUtils.isEmpty(busCode) && TextUtils.isEmpty(busCom)) {
                                    UiUtil.showToast(context, "未查询到承保公司，请手动选择！");
                                }
                            }
                        }
                    } else {
                        String error = bean.getString("redes");
                        if (!TextUtils.isEmpty(error)) {
                            UiUtil.showToast(context, error);
                        }
                    }
                }
            }
        });
    }

    /**
     * The picker starts on today's date only when it is first built; later openings keep the last
     * selection.
     */
    private void showTimeDialog(final TextView pickTV) {
        if (picker == null) {
            picker = new DatePicker((Activity) context);
            picker.setCanceledOnTouchOutside(true);
            picker.setUseWeight(true);
            picker.setTopPadding(ConvertUtils.toPx(context, 20));
            picker.setRangeStart(1900, 1, 1);
            picker.setRangeEnd(2050, 12, 12);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so March is read as 2 and becomes 3 here.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            picker.setSelectedItem(year, month, day);
        }
        // The listener is replaced on every call so the picked date goes to the field passed this
        // time, not to the one passed when the picker was built.
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The text is built from the strings the picker hands over, joined with hyphens as
                // year, month, day.
                pickTV.setText(year + "-" + month + "-" + day);
            }
        });
        picker.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.bcar_rb_small:
                carType = "1";
                break;
            case R.id.bcar_rb_big:
                carType = "2";
                break;
        }

    }

    private void showDeleteDialog() {
        // The dialog is built once. Its message is set from the current bean at every show.
        if (dialog == null) {
            dialog = new PromptDialog(context);
            dialog.setIcon(R.mipmap.warn);
            dialog.setCancel("返回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirm("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteCar();
                }
            });
        }
        // The plate is shown in a red tint inside the confirmation message.
        String carnum = bean.getString("carno");
        String info = "确定删除:" + carnum;
        dialog.setInfo(CommontUtils.changeStrColor(info, carnum, Color.parseColor("#ff6666")));
        dialog.show();
    }

    /**
     * 删除车辆
     */
    private void deleteCar() {
        // The reply goes to callBack, the same handler add and modify use, so a successful delete
        // also closes the form.
        String carId = bean.getString("id");
        String userflag = application.getKckpName();
        String token = application.getToken();
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(context.getApplicationContext()).deleteCar(carId, userflag, token, callBack);
    }

    /**
     * 确定修改
     * <p>
     * 车辆属性之前已经在RadioGroup监听中修改该值了
     *
     * @throws Exception
     */
    private void confirmModify() throws Exception {
        // Checks run in a fixed order and the first failure shows its message and returns, so one
        // message shows at a time; the commercial insurer is not required.
        if (TextUtils.isEmpty(imageStr)) {
            UiUtil.showToast(context, "请拍摄行驶证照片");
            return;
        }
        if (TextUtils.isEmpty(carType)) {
            UiUtil.showToast(context, "请选择车型");
            return;
        }
        String carnoSuffix = carnumET.getText().toString().trim().toUpperCase();
        String carnum = carnumTV.getText().toString() + carnoSuffix;
        if (!StringUtils.isCar(carnum)) {
            UiUtil.showToast(context, "请输入合法的车牌号码");
            return;
        }
        String frameno = framenoET.getText().toString().trim().toUpperCase();
        if (!CommontUtils.isCarvin(frameno)) {
            UiUtil.showToast(context, "请输入正确的车架号");
            return;
        }
        String engineno = enginenoET.getText().toString().trim().toUpperCase();
        if (!CommontUtils.isEngine(engineno)) {
            UiUtil.showToast(context, "请输入正确的发动机号");
            return;
        }
        String reTime = timeET.getText().toString().trim();
        if (TextUtils.isEmpty(reTime)) {
            UiUtil.showToast(context, "请选择正确的注册日期");
            return;
        }
        String insDay = insdayTV.getText().toString().trim();
        if (TextUtils.isEmpty(insDay)) {
            UiUtil.showToast(context, "请选择正确的交强险承保日期");
            return;
        }
        if (TextUtils.isEmpty(insCode)) {
            UiUtil.showToast(context, "请选择交强险承保公司");
            return;
        }
        // Both insurers travel together in one bean; busCode may be null when no commercial
        // insurer was chosen.
        EntityBean insBean = new EntityBean();
        insBean.set("inscompany", insET.getText().toString().trim());
        insBean.set("inscomcode", insCode);

        insBean.set("bussisinscompany", bussisET.getText().toString().trim());
        insBean.set("bussisinscomcode", busCode);

        String token = application.getToken();
        String userflag = application.getKckpName();
        DialogUtils.showDialog(context);
        // The null test that chose add mode in setData also chooses the request here; both
        // requests reply to callBack.
        if (bean == null) {//新增机动车辆
            ApiImpI.getInstance(context.getApplicationContext()).addAcccarhen(carType, carnum, frameno, engineno, imageStr, userflag, token, reTime, insBean, insDay, callBack);
        } else {//修改机动车辆
            String carId = bean.getString("id");
            ApiImpI.getInstance(context.getApplicationContext()).modifyCar(carId,
                    userflag, carnum,
                    frameno, engineno,
                    carType, token,
                    imageStr, insDay,
                    reTime, insBean, callBack);
        }
    }

    /**
     * 保险公司列表
     *
     * @param flag 为1时展示交强险承保公司列表
     *              为2时展示商业险承保公司列表
     */
    private void getCplist(final int flag) {
        String userflag = application.getKckpName();
        String token = application.getToken();
        if (cpsDialog == null) {
            cpsDialog = UiUtil.showProcessDialog(context, "查询承保信息中");
        } else {
            cpsDialog.show();
        }
        ApiImpI.getInstance(context).searchCplist(userflag, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                if (cpsDialog != null && cpsDialog.isShowing()) {
                    cpsDialog.dismiss();
                }
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(context, error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                if (cpsDialog != null && cpsDialog.isShowing()) {
                    cpsDialog.dismiss();
                }
                if (view != null) {
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    if (TextUtils.equals(restate, "1")) {
                        // cpBeans and cpLists are rebuilt together from this reply, so position i
                        // in the name list matches cpBeans[i].
                        cpBeans = bean.getBeans("data");
                        if (cpBeans != null) {
                            if (cpLists == null) {
                                cpLists = new ArrayList<>();
                            }
                            cpLists.clear();
                            for (EntityBean cpBean : cpBeans) {
                                cpLists.add(cpBean.getString("inscomname"));
                            }
                            // Flag 0, used by refresh, only caches the list; flags 1 and 2 open
                            // the picker under the matching layout.
                            if (flag == 1) {
                                UiUtil.showSelectPopWindow(context, cpLists, BindCarView.this, insRLayout, true);
                            } else if (flag == 2) {
                                UiUtil.showSelectPopWindow(context, cpLists, BindCarView.this, bussisRLayout, true);
                            }
                            // The return skips the message below, which therefore shows only when
                            // restate is not "1" or the data is missing.
                            return;
                        }
                    }
                    String redes = bean.getString("redes");
                    if (!TextUtils.isEmpty(redes)) {
                        UiUtil.showToast(context, redes);
                    }
                }
            }
        });
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        if (context instanceof MainActivity) ((MainActivity) context).removeOnActivityReturnBitmap(this);
        RecycleBitmap.recycleImageView(driveCardIV);
        // Setting view to null is what makes pending insurer callbacks skip their UI updates.
        view = null;
        regEvent(false);
        dialog = null;
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }

        if (cpsDialog != null) {
            cpsDialog.dismiss();
            cpsDialog = null;
        }
        if (picDialog != null) {
            picDialog.dismiss();
            picDialog = null;
        }

        if (cpLists != null) {
            cpLists.clear();
            cpLists = null;
        }
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // 99 is the request code used when the camera screen is started; other codes and cancelled
        // captures are ignored.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("image");
            if (TextUtils.isEmpty(path)) {
                UiUtil.showToast(context, "拍照图片有误，请重新拍照！");
                return;
            }
            getOcrInfo(path);
        }
    }

    /**
     * 进行行驶证照片识别
     *
     * @param path 图片路径
     */
    private void getOcrInfo(final String path) {
        // The path is turned into a file URI so the image loader can show the local photo.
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
                // imageStr changes only after the photo displays, so a failed load keeps the
                // previous image value and sends nothing for recognition.
                imageStr = FileUtils.File2byte(new File(path), true);
                // A new progress dialog is created for each recognition and dismissed by
                // callBack2.
                processDialog = UiUtil.showProcessDialog(context, "正在识别...");
                ApiImpI.getInstance(context.getApplicationContext()).getOcrInfo(imageStr, "6", callBack2);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Handles add, modify and delete replies alike: closes the shared progress dialog, shows any
     * server message, and on restate "1" notifies with code 99 and "bindinfo" before releasing
     * resources and closing the form.
     */
    private ApiImpI.RequestCallBack callBack = new ApiImpI.RequestCallBack() {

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
            EntityBean bean = (EntityBean) result;
            String redes = bean.getString("redes");
            if (!TextUtils.isEmpty(redes)) {
                UiUtil.showToast(getContext(), redes);
            }
            String restate = bean.getString("restate");
            if (TextUtils.equals("1", restate)) {
                LSMsgCall(99, "bindinfo");
                OnDestroy();
                closeForm();
            }
        }
    };

    /**
     * Fills fields from recognition only when each value passes the same check the form uses, so
     * recognised values that fail a check leave that field unchanged.
     */
    private ApiImpI.RequestCallBack callBack2 = new ApiImpI.RequestCallBack() {
        @Override
        public void onError(String error) {
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
            }
            UiUtil.showToast(context, "图像识别失败，请重新拍照或者手动填写");
        }

        @Override
        public void onSuccess(Object result) {
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
            }
            EntityBean bean = (EntityBean) result;
            String restate = bean.getString("restate");
            if ("1".equals(restate)) {
                EntityBean dataBean = bean.getBean("data");
                if (dataBean != null) {
                    String carno = dataBean.getString("carno");
                    String vin = dataBean.getString("vin");
                    String engineno = dataBean.getString("enginenumber");
                    // This local hides the carType field; the field is set only through the radio
                    // button below and onCheckedChanged.
                    String carType = dataBean.getString("cartype");
                    if (StringUtils.isCar(carno)) {
                        // The recognised prefix is looked up in carnoStrs; if it is not there, pos
                        // becomes 0 and the first listed prefix is shown, while the rest of the
                        // plate is still used.
                        int pos = carnoStrs.indexOf(carno.substring(0, 1));
                        if (pos == -1) {
                            pos = 0;
                        }
                        carnumTV.setText(carnoStrs.get(pos));
                        String end = carno.substring(1);
                        carnumET.setText(end);
                    }
                    if (CommontUtils.isCarvin(vin)) {
                        framenoET.setText(vin);
                    }
                    if (CommontUtils.isEngine(engineno)) {
                        enginenoET.setText(engineno);
                    }
                    if(!TextUtils.isEmpty(carType)){
                        // A type text starting with neither prefix changes no button, so carType
                        // stays as it was.
                        if(carType.startsWith("小型")){
                            smallRBtn.setChecked(true);
                        }else if(carType.startsWith("大型")){
                            bigRBtn.setChecked(true);
                        }
                    }

                    String rtime = dataBean.getString("registerdate");
                    if (!TextUtils.isEmpty(rtime) && CommontUtils.isValidDate(rtime)) {
                        timeET.setText(rtime);
                    }
                }
            }
            // The server message is shown after every successful reply, whatever restate says.
            String redes = bean.getString("redes");
            UiUtil.showToast(context, redes);
        }
    };
}

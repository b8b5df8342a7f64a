/*
 * Collects the insured party's bank card details and three photos for one compensation case, then
 * submits them and opens the next form. init builds the layout and finds the party entry marked
 * "1" in bankinfoBean, whose name fills the payee field. It then wires the click and message
 * listeners and fetches the bank-type list that backs the picker popup. Tapping a photo slot
 * records the slot in ImageType and launches the camera activity; MainActivity hands the result
 * back to activityReturnBitmap, which stores a half-size copy in mBItmap. Submit validates the
 * fields and photos, posts everything, and opens AccidentCheckView when ifSingle is "0", otherwise
 * BankCardInfoViewHe for the party marked "0". OnDestroy undoes the listener registrations and
 * releases the bitmaps.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.Utils.RecycleBitmap;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

/**
 * 河南银行卡信息
 */

public class BankCardInfoView extends BaseLFView implements View.OnClickListener,
        MainActivity.OnActivityReturnBitmap, AbstractSpinerAdapter.IOnItemSelectListener, ILFMsgListener {

    private Context context = null;
    private View view = null;
    private Button btn_bankcardinfo;
    private ImageView iv_bankcarmyinfo1;
    private ImageView iv_bankcarmyinfo2;
    private ImageView iv_bankcarmyinfo3;
    private String bImage;
    /**
     * Index into mBItmap for the photo being taken. onClick sets it before the camera launches,
     * and activityReturnBitmap and setPicToView read it when the result arrives.
     */
    private int ImageType = -2;
    private LinearLayout hn_btn_back;
    private TextView tv_title;
    private EditText et_bankinfo3;
    private EditText et_bankinfo4;
    private TextView et_bf_bank;
    private LinearLayout ll_2;
    /**
     * Bank names from the appGetCodeValue response. They fill the ll_2 popup, and the list is
     * passed to BankCardInfoViewHe after a successful submit.
     */
    private List<String> carnoList = new ArrayList<>();
    /**
     * Photo slots in tap order: 0 for iv_bankcarmyinfo1, 1 for iv_bankcarmyinfo2, 2 for
     * iv_bankcarmyinfo3. They are sent as cardimg, cardbackimg and bankcardpic.
     */
    private Bitmap[] mBItmap = new Bitmap[3];
    /**
     * Shared by both network requests; each request replaces it with its own dialog before calling
     * the service.
     */
    private Dialog processDialog;
    private BaseApplication mApplication;
    private EntityBean[] bankinfoBean;
    private String carownphone1;
    private String dutytype1;
    private String carownname1;
    private String casecarno1;
    private String feepaymoney1;
    /**
     * The bankinfoBean entry whose party is "0"; it is handed to BankCardInfoViewHe after a
     * successful submit.
     */
    private EntityBean otherBean;
    private String appCaseno;
    private Bitmap imgeBitmap;
    private Button bt_checklossreport1;
    private EditText et_bf_bank_name;
    /**
     * When "0", initView swaps in the alternative heading texts, and a successful submit opens
     * AccidentCheckView instead of the second-party form.
     */
    private String ifSingle;


    /**
     * Registers this view with MainActivity so camera results come back through
     * activityReturnBitmap.
     */
    public BankCardInfoView(Context c) {
        super(c);
        this.context = c;
        mApplication = ((MainActivity) c).getAppData();
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
    }

    /**
     * Same registration as the single-argument constructor, and also keeps the case number and the
     * per-party entries that initView reads.
     */
    public BankCardInfoView(Context c, EntityBean[] bankinfoBean, String appCaseno) {
        super(c);
        this.context = c;
        mApplication = ((MainActivity) c).getAppData();
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
        this.appCaseno = appCaseno;
        this.bankinfoBean = bankinfoBean;
    }

    /**
     * The ifSingle argument chooses the heading texts and the form opened after a successful
     * submit.
     */
    public BankCardInfoView(Context c, EntityBean[] bankinfoBean, String appCaseno, String ifSingle) {
        super(c);
        this.context = c;
        mApplication = ((MainActivity) c).getAppData();
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
        this.appCaseno = appCaseno;
        this.bankinfoBean = bankinfoBean;
        this.ifSingle = ifSingle;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void init() {
        // initView must run first: regEvent attaches listeners to the widgets it finds, and the
        // scroll view lookup below needs the inflated view.
        initView();
        regEvent(true);
        checkBindingCarInfo();
        initHelpView(view, appCaseno);
        setScrollLisener(view.findViewById(R.id.bankinfo_sv));
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_bankcardinfo, null);
        btn_bankcardinfo = (Button) view.findViewById(R.id.btn_bankcardinfo);
        iv_bankcarmyinfo1 = (ImageView) view.findViewById(R.id.iv_bankcarmyinfo1);
        iv_bankcarmyinfo2 = (ImageView) view.findViewById(R.id.iv_bankcarmyinfo2);
        iv_bankcarmyinfo3 = (ImageView) view.findViewById(R.id.iv_bankcarmyinfo3);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("银行卡信息");
        ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
        et_bf_bank = (TextView) view.findViewById(R.id.et_bf_bank);
        et_bankinfo3 = (EditText) view.findViewById(R.id.et_bankinfo3);
        et_bankinfo4 = (EditText) view.findViewById(R.id.et_bankinfo4);
        et_bf_bank_name = (EditText) view.findViewById(R.id.et_bf_bank_name);

        // Scans every entry by its "party" value: "1" becomes the insured entry, "0" becomes
        // otherBean, and other values are skipped. With duplicates, the last matching entry wins.
        EntityBean myBean = null;
        otherBean = null;
        for (int i = 0; i < bankinfoBean.length; i++) {
            String ownother = bankinfoBean[i].getString("party");
            if (TextUtils.equals(ownother, "1")) {
                myBean = bankinfoBean[i];
            } else if (TextUtils.equals(ownother, "0")) {
                otherBean = bankinfoBean[i];
            }
        }

        TextView infoTV = (TextView) view.findViewById(R.id.bankinfo_tv_self);
        if (TextUtils.equals(ifSingle, "0")) {
            infoTV.setText("己方被保险人银行卡信息");
        } else {
            infoTV.setText("甲方被保险人银行卡信息");
        }
        /**
         * 这是被保险人的信息
         */
        carownphone1 = (String) myBean.get("carownphone");
        dutytype1 = (String) myBean.get("dutytype");
        carownname1 = (String) myBean.get("carownname");
        casecarno1 = (String) myBean.get("casecarno");
        feepaymoney1 = (String) myBean.get("feepaymoney");

        // Only the name is shown. The user may edit it, and submit reads the field rather than
        // carownname1. Phone and casecarno are reused unchanged in the request.
        et_bf_bank_name.setText(carownname1);


        if (TextUtils.equals("0", ifSingle)) {
            TextView babyTitleTV = (TextView) view.findViewById(R.id.bankinfo_tv_title);
            babyTitleTV.setText("请您拍摄己方银行卡信息，以便理赔金额及时到账！我们会保护您的隐私！");
        }
        String text = context.getResources().getString(R.string.bankinfo_commit);
        btn_bankcardinfo.setText(CommontUtils.changeStrColor(text, "提交", -1));
    }

    /**
     * With b true this view becomes the click listener of the button, photo slots, picker row and
     * back row, plus an ILF message listener. With false both are removed. The null checks let it
     * run before the widgets exist.
     */
    private void regEvent(boolean b) {
        if (btn_bankcardinfo != null)
            btn_bankcardinfo.setOnClickListener(b ? this : null);
        if (iv_bankcarmyinfo1 != null)
            iv_bankcarmyinfo1.setOnClickListener(b ? this : null);
        if (iv_bankcarmyinfo2 != null)
            iv_bankcarmyinfo2.setOnClickListener(b ? this : null);
        if (iv_bankcarmyinfo3 != null)
            iv_bankcarmyinfo3.setOnClickListener(b ? this : null);
        if (ll_2 != null)
            ll_2.setOnClickListener(b ? this : null);
        if (hn_btn_back != null)
            hn_btn_back.setOnClickListener(b ? this : null);

        if (b) {
            addILFMsgListener(this);
        } else {
            removeILFMsgListener(this);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                // OnDestroy runs before closeForm so the MainActivity callback, listeners and
                // bitmaps are released while the form is still reachable.
                OnDestroy();
                closeForm();
                break;
            case R.id.ll_2:
                // Shows carnoList, which stays empty until checkBindingCarInfo succeeds; the
                // chosen row comes back through onItemClick.
                UiUtil.showSelectPopWindow(context, carnoList, this, ll_2, true);
                break;
            case R.id.iv_bankcarmyinfo1:
                // The slot is fixed before launching the camera, because the result carries no
                // slot of its own.
                ImageType = 0;
                getCamera("身份证正面", null, R.mipmap.sfz_8);
                break;
            case R.id.iv_bankcarmyinfo2:
                ImageType = 1;
                getCamera("身份证反面", null, R.mipmap.sfz_7);
                break;
            case R.id.iv_bankcarmyinfo3:
                ImageType = 2;
                getCamera("银行卡正面", null, R.mipmap.card_6);
                break;
            case R.id.btn_bankcardinfo:
                if (checkData()) {
                    // Stops at the first empty slot with one toast. Submit runs only when i
                    // reaches 2, meaning slots 0, 1 and 2 all hold photos. Example: [photo, null,
                    // photo] toasts at i=1 and sends nothing.
                    for (int i = 0; i < 3; i++) {
                        if (mBItmap[i] == null) {
                            UiUtil.showToast(context, "请完成拍照后提交");
                            break;
                        } else if (i == 2)
                            submitBankCardInfo();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Object onLFMsg(int i, Object... objects) {
        // Message -10 returns to the main view; any other message is ignored and null is returned.
        if (i == -10) {
            ((MainActivity) context).backToMainView();
        }
        return null;
    }

    /**
     * Checks name, bank type, card number (via CommontUtils.isBank) and opening address in that
     * order. The first failure shows its toast and returns false, so the user sees one message at
     * a time.
     */
    private boolean checkData() {
        boolean rflag = false;
        String name = et_bf_bank_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            UiUtil.showToast(context, "请输入被保险人姓名");
            return rflag;
        }
        String cardType = et_bf_bank.getText().toString().trim();
        if (TextUtils.isEmpty(cardType)) {
            UiUtil.showToast(context, "请选择银行卡类型");
            return rflag;
        }

        String cardno = et_bankinfo3.getText().toString().trim();

        if (!CommontUtils.isBank(cardno)) {
            UiUtil.showToast(context, "请输入正确的银行卡号");
            return rflag;
        }

        String cardAdd = et_bankinfo4.getText().toString().trim();
        if (TextUtils.isEmpty(cardAdd)) {
            UiUtil.showToast(context, "请输入正确的开户地址");
            return rflag;
        }
        return true;
    }

    public void getCamera(String title, String titleBottom, int resourceId) {
        // When the camera permission check fails, nothing is launched and no message is shown
        // here.
        if (PermissionHelper.checkCameraPermissions(context)) {
            Intent intent = new Intent(getContext(), HeNanSurfaceViewCameraActivity.class);
            Bundle bundle = new Bundle();
            if (!StringUtils.isEmpty(title)) {
                bundle.putString("title", title);
            }
            if (!StringUtils.isEmpty(titleBottom)) {
                bundle.putString("titleBottom", titleBottom);
            }
            // Zero means no background image is passed to the camera screen.
            if (resourceId != 0) {
                bundle.putInt("backGroundResourceId", resourceId);
            }
            intent.putExtras(bundle);
            // Request code 0x70; MainActivity delivers the outcome to activityReturnBitmap through
            // the callback registered in the constructor.
            if (context instanceof MainActivity)
                ((MainActivity) context).startActivityForResult(intent, 0x70);
        }
    }


    private void submitImageInfo(String imageInfo) {
        // Sends the given flag for this case with the current uid and token. The null listener
        // means the reply is not handled.
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        ApiImpI.getInstance(context.getApplicationContext())
                .submitImageInfo(appCaseno, uid, token, imageInfo, null);
    }

    private void submitBankCardInfo() {
        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
        // The top-level bean carries case number, credentials and the three photos as bytes; payee
        // fields go in the nested casecar bean.
        EntityBean bean = new EntityBean();
        EntityBean loginInfo = mApplication.getLoginInfo();
        EntityBean userinfo = loginInfo.getBean("userinfo");

        bean.set("appcaseno", appCaseno);
        bean.set("uid", mApplication.getKckpName());
        bean.set("token", mApplication.getToken());
        bean.set("cardimg", CommontUtils.Bitmap2Bytes(mBItmap[0]));
        bean.set("cardbackimg", CommontUtils.Bitmap2Bytes(mBItmap[1]));
        bean.set("bankcardpic", CommontUtils.Bitmap2Bytes(mBItmap[2]));

        EntityBean bfBean = new EntityBean();
        bfBean.set("carownname", et_bf_bank_name.getText().toString().trim());
        bfBean.set("carownphone", carownphone1);
        bfBean.set("casecarno", casecarno1);
        bfBean.set("bussisinsuredbkname", et_bf_bank.getText().toString().trim());
        bfBean.set("bussisinsuredbkcardno",
                et_bankinfo3.getText().toString().trim());
        bfBean.set("banklocation",
                et_bankinfo4.getText().toString().trim());
        bean.set("casecar", bfBean);

        // The form advances only after the server accepts, so a failed save leaves the entered
        // data and photos in place for a retry.
        LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/kckpSaveBankCardInfo", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
            @Override
            public void onSuccess(String key, String service, Object result) {
                // The dialog is dismissed in onSuccess, onError and onFinished; the isShowing
                // check makes the repeated dismissals harmless.
                if (processDialog != null)
                    if (processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");
                String redes = bean.getString("redes");
                // restate "1" means the save was accepted; any other value shows the server's
                // redes text.
                if ("1".equals(restate)) {
                    // Both branches first report image info "1" for the case. ifSingle "0" then
                    // opens AccidentCheckView with mode 3. Otherwise the second-party form gets
                    // otherBean and the already loaded carnoList.
                    if (ifSingle != null && ifSingle.equals("0")) {
                        submitImageInfo("1");
                        AccidentCheckView accidentcheckview = new AccidentCheckView(context, appCaseno, 3);
                        FrameworkManager.getInstance().showNewForm(context, accidentcheckview);
                    } else {
                        submitImageInfo("1");
                        BankCardInfoViewHe bankcardinfoviewhe = new BankCardInfoViewHe(context, otherBean, appCaseno, carnoList);
                        FrameworkManager.getInstance().showNewForm(context, bankcardinfoviewhe);
                    }
                } else {
                    UiUtil.showToast(context, redes);
                }
            }

            @Override
            public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
                if (processDialog != null)
                    if (processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                // Only Failure and NoNetWorks produce a toast; other result types just close the
                // dialog.
                if (resultType == LoadDataManagerFather.ResultType.Failure) {
                    UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                } else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
                    UiUtil.showToast(context, "无网络连接，请检查您的网络");
                }

            }

            @Override
            public void onFinished(String key, String service) {
                if (processDialog != null)
                    if (processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
            }
        });
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled shot leaves the slot and its preview unchanged.
        if (resultCode == -1) {
            bImage = data.getExtras().getString("image");
            if (bImage != null) {
                // The camera activity returns a file path in the "image" extra; the full-size
                // decode is kept in imgeBitmap.
                imgeBitmap = BitmapFactory.decodeFile(bImage);
                Bitmap halfbitmap = bitmapNewWaH(imgeBitmap);
                // A retake replaces the earlier bitmap in the same slot.
                mBItmap[ImageType] = halfbitmap;
                setPicToView();
            }
        }
    }


    /**
     * 将图片设置到imageview位置
     */
    private void setPicToView() {
        // Refreshes only the preview matching the slot just filled; any other ImageType value
        // changes nothing.
        switch (ImageType) {
            case 0:
                //正面
                iv_bankcarmyinfo1.setImageBitmap(mBItmap[0]);
                break;
            case 1:
                iv_bankcarmyinfo2.setImageBitmap(mBItmap[1]);
                break;
            case 2:
                iv_bankcarmyinfo3.setImageBitmap(mBItmap[2]);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int pos, View view) {
        {
            // Only the popup anchored on ll_2 is handled; pos indexes carnoList, whose text
            // becomes the bank type that checkData requires.
            switch (view.getId()) {
                case R.id.ll_2:
                    et_bf_bank.setText(carnoList.get(pos));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 查询银行卡类型
     */
    private void checkBindingCarInfo() {
        // Asks the server for the code values of type "KCKPinscompany", which become the options
        // of the bank-type picker.
        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
        EntityBean bean = new EntityBean();
        bean.set("uid", mApplication.getKckpName());
        bean.set("codetype", "KCKPinscompany");
        bean.set("token", mApplication.getToken());
        LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/appGetCodeValue", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
            @Override
            public void onSuccess(String key, String service, Object result) {
                if (processDialog != null)
                    if (processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");
                String redes = bean.getString("redes");
                if ("1".equals(restate)) {
                    EntityBean[] beans = bean.getBeans("data");
                    // The list is replaced only when data has at least one entry, so an empty
                    // reply keeps the previous options.
                    if (beans.length > 0) {
                        carnoList.clear();
                        for (EntityBean eBean : beans
                                ) {
                            // Each entry contributes its codevalue string, in the server's order,
                            // which matches the popup positions used by onItemClick.
                            carnoList.add(eBean.getString("codevalue"));
                        }
                    }
                } else {
                    UiUtil.showToast(context, redes);
                }
            }

            @Override
            public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
                if (processDialog != null)
                    if (processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                if (resultType == LoadDataManagerFather.ResultType.Failure) {
                    UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                } else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
                    UiUtil.showToast(context, "无网络连接，请检查您的网络");
                }
            }

            @Override
            public void onFinished(String key, String service) {
                if (processDialog.isShowing())
                    processDialog.dismiss();
            }
        });

    }

    /**
     * 将图片缩放为原来的一半
     * @param imgeBitmap
     * @return
     */
    private Bitmap bitmapNewWaH(Bitmap imgeBitmap) {
        // Scales both sides by 0.5, so a 4000x3000 photo becomes 2000x1500, a quarter of the
        // pixels. The filter flag smooths the result, and the source bitmap is left to the caller.
        int oldWidth = imgeBitmap.getWidth();
        int oldHeight = imgeBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        Bitmap newbitmap = Bitmap.createBitmap(imgeBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        return newbitmap;
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Unregistering stops MainActivity from forwarding later camera results to this discarded
        // view.
        if (context instanceof MainActivity) ((MainActivity) context).removeOnActivityReturnBitmap(this);
        regEvent(false);
        view = null;

        if (carnoList != null) {
            carnoList.clear();
            carnoList = null;
        }
        bankinfoBean = null;
        // Recycles the last full-size decode; the half-size copies shown in the slots are handed
        // to RecycleBitmap below.
        if (imgeBitmap != null && !imgeBitmap.isRecycled()) {
            imgeBitmap.recycle();
        }
        imgeBitmap = null;
        // Drops the photo slots; the previews still held by the three ImageViews are passed to
        // RecycleBitmap.recycleImageView.
        mBItmap = null;

        RecycleBitmap.recycleImageView(iv_bankcarmyinfo1);
        RecycleBitmap.recycleImageView(iv_bankcarmyinfo2);
        RecycleBitmap.recycleImageView(iv_bankcarmyinfo3);
    }

}

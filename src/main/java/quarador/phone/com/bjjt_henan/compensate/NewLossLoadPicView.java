/*
 * Lets the user photograph damage to their own vehicle and, in two-party cases, to the other
 * party's vehicle, uploading each photo as soon as the camera returns it, then asks the server
 * whether the image step is complete before moving on. A tapped grid cell is remembered in
 * curBean/curView/curPos and its request code (11 other, 12 own) starts the camera activity.
 * activityReturnBitmap builds upload metadata and calls useLoadingPic, whose callbacks post to
 * myHandler, which fills the slot or opens a retry dialog. setCaseType and the two list setters
 * must run before init, since initViews and initValues read them.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.ILSMsgListener;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.Adapter.AccidentLoadPicAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.Utils.UiUtils;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;

/**
 * 上传车辆受损照片（对方与己方），上传完成后进入下一步
 */

public class NewLossLoadPicView extends BaseLFView implements View.OnClickListener, ILFMsgListener, MainActivity.OnActivityReturnBitmap, AdapterView.OnItemClickListener,ILSMsgListener {

    private View view;
    private Context context;
    private GridView otherGView, myGView;
    private Button mBtn;
    /**
     * Stays null in a single-party case (isSingle "0"); every null check on it doubles as the
     * single-party test and also guards otherAdapter.
     */
    private List<EntityBean> otherPicLists;
    private List<EntityBean> myPicLists;
    private AccidentLoadPicAdapter otherAdapter, myAdapter;
    private BaseApplication mApplication;
    /**
     * Grid entry, cell view and position of the last tapped slot; the camera result and myHandler
     * both work on these, so only one photo can be in flight at a time.
     */
    private EntityBean curBean;
    private View curView;
    private int curPos;
    /**
     * Retry prompt, built once and reused; each failure rewrites the tags on its confirm button.
     */
    private PromptDialog dialog;
    /**
     * Upload progress dialog, created lazily on the first camera result and reused afterwards.
     */
    private Dialog processDialog;
    /**
     * Upper bound on entries per list: checkImgSize adds an add tile only below it, and addPicBean
     * drops the last entry when an insert goes past it.
     */
    public static final int SIZE = 50;
    /**
     * Server records with "imagetype" and "imageurl"; approved ones become url-carrying slots, and
     * the count and types of unapproved ones decide imageInfo.
     */
    private EntityBean[] isqualifylist;
    private EntityBean[] unqualifylist;
    private int fromWhere;// 0正常流程，1重拍
    private boolean isHistroy = false; // 判断是否是省中导入的
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private String isSingle; // 0单方  1双方
    private String caseNo;
    /**
     * Sent as-is by submitImageInfo once the server confirms all images are in.
     */
    private String imageInfo;// 0正常,2对方需重拍,3己方需重拍,4双方都需重拍

    /**
     * Read by initValues, so it has to be set before init for a retake to work.
     */
    public void setUnqualifylist(EntityBean[] unqualifylist) {
        this.unqualifylist = unqualifylist;
    }

    public void setIsqualifylist(EntityBean[] isqualifylist) {
        this.isqualifylist = isqualifylist;
    }

    /**
     * Read in initViews and initValues; if never set, isSingle stays null, which is not "0", so
     * the two-party layout is built.
     */
    public void setCaseType(String type) {
        this.isSingle = type;
    }

    /**
     * The context must be a MainActivity, since it is cast to one to reach the application data.
     */
    public NewLossLoadPicView(Context context, String CaseNo,int fromWhere) {
        super(context);
        this.context = context;
        this.caseNo = CaseNo;
        mApplication = ((MainActivity) context).getAppData();
        this.fromWhere = fromWhere;
        // Registers for camera results so activityReturnBitmap is called; OnDestroy removes it
        // again.
        if (context instanceof MainActivity)
            ((MainActivity) context).setOnActivityReturnBitmap(this);
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        // The inflated layout carries its own title bar and back button.
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void init() {
        // initViews must come first: initValues fills the adapters that initViews creates.
        initViews();
        initValues();
        initHelpView(view, caseNo);
        setScrollLisener(view.findViewById(R.id.loss_load_sv));
    }

    @Override
    public void refreshByTime() {
    }

    public void setIsHistroy(boolean isHistroy) {
        this.isHistroy = isHistroy;
    }

    private void submitImageInfo() {
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        // Passes a null callback, so the server's reply is not examined.
        ApiImpI.getInstance(context.getApplicationContext()).submitImageInfo(caseNo, uid, token, imageInfo, null);
    }


    /**
     * Deletes the local files of shot photos; called only after the server confirms the upload
     * step, because each photo has already been uploaded.
     */
    private void deletePic(List<EntityBean> lists) {
        if (lists != null) {
            String path = null;
            for (int i = 0; i < lists.size(); i++) {
                path = lists.get(i).getString("path");
                CommontUtils.deleteFile(path);
            }
        }
    }

    public void initViews() {
        if (context != null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_newloss_loadpic, null);
            if (view != null) {
                TextView mTv = (TextView) view.findViewById(R.id.tv_title);
                mTv.setText("上传车辆受损照片");
                view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unregisters listeners and clears state before the form is closed.
                        OnDestroy();
                        closeForm();
                    }
                });
                otherGView = (GridView) view.findViewById(R.id.newloss_gridview_other);
                myGView = (GridView) view.findViewById(R.id.newloss_gridview_my);
                mBtn = (Button) view.findViewById(R.id.newloss_btn_load);
                myAdapter = new AccidentLoadPicAdapter(context);
                myAdapter.setIsSingle(isSingle);
                myGView.setAdapter(myAdapter);
                // Single-party: the other-party section is hidden and otherAdapter is never
                // created.
                if (TextUtils.equals(isSingle, "0"))
                    view.findViewById(R.id.newloss_ll).setVisibility(View.GONE);
                else {
                    otherAdapter = new AccidentLoadPicAdapter(context);
                    otherAdapter.setIsSingle(isSingle);
                    otherGView.setAdapter(otherAdapter);
                }
                String string = context.getResources().getString(R.string.loss_load);
                // Recolours the word "上传" inside the button label to white.
                CharSequence charSequence = CommontUtils.changeStrColor(string, "上传", Color.WHITE);
                mBtn.setText(charSequence);
                regEvent(true);
            }
        }
    }

    private void initValues() {
        // Other-party list exists only in two-party cases; reused lists are cleared so a second
        // init does not duplicate entries.
        if (!TextUtils.equals(isSingle, "0")) {
            if (otherPicLists == null)
                otherPicLists = new ArrayList<EntityBean>();
            else
                otherPicLists.clear();
        }
        if (myPicLists == null)
            myPicLists = new ArrayList<EntityBean>();
        else
            myPicLists.clear();
        // 从正常流程进入，加载默认图片框
        if (fromWhere==0) {
            // New case: each list gets the four default slots, e.g. my list becomes [12, -2, -3,
            // -1].
            imageInfo = "0";
            addDefaultData(myPicLists, "12");
            if (otherPicLists != null)
                addDefaultData(otherPicLists, "11");
        } else if (fromWhere==1) { // 判断是否从重拍进入的，先加载服务器成功提交的
            // Retake: approved images go in first so they show as done, then each list needing
            // retakes is topped up with an add tile or defaults.
            addUrlData();
            // Nothing to retake: imageInfo "0" and both lists are topped up.
            if (unqualifylist == null || unqualifylist.length <= 0) {
                imageInfo = "0";
                checkImgSize(myPicLists, "12");
                if (otherPicLists != null)
                    checkImgSize(otherPicLists, "11");
            } else if (unqualifylist.length == 1) { // 如果只有一张需要重拍
                // Exactly one retake: e.g. imagetype "12" gives imageInfo "3" and only my list
                // gets an add tile; the other list keeps only its approved entries.
                String type = unqualifylist[0].getString("imagetype");
                // 11是别人受损，12是自己受损
                if (TextUtils.equals(type, "11")) {
                    imageInfo = "2";
                    checkImgSize(otherPicLists, "11");
                } else if (TextUtils.equals(type, "12")) {
                    imageInfo = "3";
                    checkImgSize(myPicLists, "12");
                }
            } else {
                // Two or more retakes give "4" whatever their types, and both lists are topped up.
                imageInfo = "4";
                if (otherPicLists != null)
                    checkImgSize(otherPicLists, "11");
                checkImgSize(myPicLists, "12");
            }
        }
        // Adapters draw straight from these lists, so later edits to the lists show up in the
        // grids.
        myAdapter.setLists(myPicLists);
        myAdapter.notifyDataSetChanged();
        if (otherPicLists != null) {
            otherAdapter.setLists(otherPicLists);
            otherAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends, in this order, a slot of the given photo type, two placeholders typed -2 and -3,
     * and the add tile -1; addPicBean relies on the add tile being last.
     */
    private void addDefaultData(List<EntityBean> lists, String type) {
        if (lists != null) {
            EntityBean mBean = new EntityBean();
            mBean.set("type", type);
            lists.add(mBean);
            EntityBean bBean = new EntityBean();
            bBean.set("type", "-2");
            lists.add(bBean);
            EntityBean sBean = new EntityBean();
            sBean.set("type", "-3");
            lists.add(sBean);
            EntityBean aBean = new EntityBean();
            aBean.set("type", "-1");// 添加
            lists.add(aBean);
        }
    }

    /**
     * Copies each approved image into a fresh entry with its type and url; a url makes onItemClick
     * refuse a reshoot and checkTakePhoto count the slot as done. Type 11 entries are dropped when
     * there is no other-party list, and other types are ignored.
     */
    private void addUrlData() {
        if (isqualifylist != null) {
            String type, url;
            EntityBean bean;
            for (int i = 0; i < isqualifylist.length; i++) {
                bean = new EntityBean();
                type = isqualifylist[i].getString("imagetype");
                url = isqualifylist[i].getString("imageurl");
                bean.set("type", type);
                bean.set("url", url);
                if (TextUtils.equals(type, "11")) {
                    if (otherPicLists != null)
                        otherPicLists.add(bean);
                } else if (TextUtils.equals(type, "12")) {
                    myPicLists.add(bean);
                }
            }
        }
    }

    /**
     * Empty list gets the four defaults; 1 to 49 entries get one add tile appended, e.g. 3
     * approved images become 4 entries ending in -1; at 50 or more nothing is added.
     */
    private void checkImgSize(List<EntityBean> lists, String type) {
        if (lists.size() <= 0) {
            addDefaultData(lists, type);
        } else if (lists.size() < SIZE) {
            EntityBean aBean = new EntityBean();
            aBean.set("type", "-1");// 添加
            lists.add(aBean);
        }
    }

    /**
     * true attaches the click and item listeners and both message listeners; false detaches them
     * all, as OnDestroy does.
     */
    private void regEvent(boolean b) {
        if (mBtn != null)
            mBtn.setOnClickListener(b ? this : null);
        if (otherGView != null)
            otherGView.setOnItemClickListener(b ? this : null);
        if (myGView != null)
            myGView.setOnItemClickListener(b ? this : null);
        if (b) {
            addILFMsgListener(this);
            addILSMsgListener(this);
        } else {
            removeILFMsgListener(this);
            removeILSMsgListener(this);
        }
    }

    @Override
    public Object onLFMsg(int code, Object... objs) {
        // Code -10 comes from the back key and closes the form.
        if (code == -10) {// 按返回键进入
            OnDestroy();
            closeForm();
        }
        return null;
    }
    @Override
    public Object onLSMsg(int i, Object... objs) {
        // Code 399 closes the form only when its first argument is "needtype".
        if (i == 399) {// 按返回键进入
            if (objs != null && objs.length > 0) {
                if ("needtype".equals(objs[0])) {
                    OnDestroy();
                    closeForm();
                }
            }
        }
        return null;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newloss_btn_load:
                // 判断是否已经拍照完毕
                if (otherPicLists == null || checkTakePhoto(otherPicLists)) {
                    if (checkTakePhoto(myPicLists)) {
                        checkImg();
                    } else {
                        if (fromWhere == 0) {
                            // 非重拍
                            if (TextUtils.equals(isSingle, "0"))
                                UiUtil.showToast(context, "请拍摄车辆受损照片");
                            else
                                UiUtil.showToast(getContext(), "请拍摄完己方照片后进行下一步");
                        } else {
                            // 重拍己方照片
                            UiUtil.showToast(context, "请重新拍摄己方车辆受损部位");
                        }
                    }
                } else {
                    if (fromWhere == 0) {
                        UiUtil.showToast(getContext(), "请拍摄完对方照片后进行下一步");
                    } else {
                        // 重拍对方照片
                        UiUtil.showToast(context, "请重新拍摄对方车辆受损部位");
                    }
                }
                break;
            default:
                break;
        }
    }

    private void checkImg() {
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        DialogUtils.showDialog(context);
        // Shows a blocking progress dialog while asking the server whether the case's images are
        // complete; restate "1" means yes.
        ApiImpI.getInstance(context).checkImgIsOver(uid, token, "2", caseNo, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String func) {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(func))
                    UiUtil.showToast(context, func);
            }

            @Override
            public void onSuccess(Object object) {
                DialogUtils.closeDialog();
                EntityBean bean = (EntityBean) object;
                String state = bean.getString("restate");
                if (TextUtils.equals("1", state)) {
                    // Local copies are deleted once the server confirms, then imageInfo is sent.
                    deletePic(myPicLists);
                    deletePic(otherPicLists);
                    submitImageInfo();
                    // A retake that did not come from an import reports "takesuccess" with code 30
                    // and closes; every other path opens AccidentCheckView in mode 1.
                    if (fromWhere==1&&!isHistroy){
                        LSMsgCall(30, "takesuccess");
                        OnDestroy();
                        closeForm();
                    }else {
                        AccidentCheckView checkView = new AccidentCheckView(context, caseNo, 1);
                        FrameworkManager.getInstance().showNewForm(context, checkView);
                    }
                }else {
                    // On any other state the server's "redes" text is shown, if present.
                    String error = bean.getString("redes");
                    if (!TextUtils.isEmpty(error))
                        UiUtil.showToast(context, error);
                }
            }
        });
    }

    /**
     * 拍照
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        // Reset so a tap outside both grids leaves curBean null; curView and curPos let myHandler
        // redraw exactly this cell later.
        curBean = null;
        curView = view;
        curPos = arg2;
        int types = 0;
        String str = "该照片已经审核通过，不需要重新拍摄！";
        switch (arg0.getId()) {
            case R.id.newloss_gridview_other:
                curBean = otherPicLists.get(arg2);
                // The grid decides the request code passed to the camera: 11 for the other party,
                // 12 for own.
                types = 11;
                break;
            case R.id.newloss_gridview_my:
                curBean = myPicLists.get(arg2);
                types = 12;
                break;
            default:
                break;
        }
        // 如果url不为空，就说明已经成功，不需要拍了
        String url = curBean.getString("url");
        // A slot holding a url was approved by the server and cannot be reshot.
        if (!TextUtils.isEmpty(url)) {
            UiUtil.showToast(context, str);
        } else {
            String type = curBean.getString("type");
            // Every entry built in this class has a numeric "type"; only the 11/12 photo slots get
            // the bottom hint and car_8 overlay, while placeholders and the add tile open a bare
            // camera.
            switch (Integer.valueOf(type)) {
                case 11:
                    getCamera("受损部位", "(请确保道路标线在拍摄画面中。)", R.drawable.car_8, types);
                    break;
                case 12:
                    getCamera("受损部位", "(请确保道路标线在拍摄画面中。)", R.drawable.car_8, types);
                    break;
                default:
                    getCamera("受损部位", null, 0, types);
                    break;
            }
        }
    }

    /**
     * 跳转相机进行拍照
     */
    public void getCamera(String title, String titleBottom, int backGroundResourceId, int REQUEST_CODE) {
        // Does nothing when the camera permission is missing; optional extras are put only when
        // non-empty or non-zero, and REQUEST_CODE comes back as requestCode in
        // activityReturnBitmap.
        if (PermissionHelper.checkCameraPermissions(context)) {//检查是否有权限
            Intent intent = new Intent(getContext(), HeNanSurfaceViewCameraActivity.class);
            Bundle bundle = new Bundle();
            if (!StringUtils.isEmpty(title)) {
                bundle.putString("title", title);
            }
            if (!StringUtils.isEmpty(titleBottom)) {
                bundle.putString("titleBottom", titleBottom);
            }
            if (backGroundResourceId != 0) {
                bundle.putInt("backGroundResourceId", backGroundResourceId);
            }
            intent.putExtras(bundle);
            if (context instanceof MainActivity) {
                ((MainActivity) context).startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that created this
     * view; upload callbacks reach the UI only through here.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // view is null after OnDestroy, so messages already queued are ignored.
            if (view != null) {
                Bundle bundle = msg.getData();
                String path = bundle.getString("path");
                int type = bundle.getInt("type");
                switch (msg.what) {
                    case SUCCESS:
                        // Tapping the add tile makes a new entry of the photo type and inserts it
                        // before the tile; e.g. [12, -2, -3, -1] tapped at 3 becomes [12, -2, -3,
                        // new, -1], so curPos now points at the new entry.
                        if (TextUtils.equals(curBean.getString("type"), "-1")) {
                            curBean = new EntityBean();
                            curBean.set("type", String.valueOf(type));
                            if (type == 11) {
                                addPicBean(otherPicLists, curBean);
                            } else if (type == 12) {
                                addPicBean(myPicLists, curBean);
                            }
                        }
                        // A reshoot of the same slot deletes the previous local file before the
                        // new path is stored.
                        CommontUtils.deleteFile(curBean.getString("path"));
                        curBean.set("path", path);
                        if (type == 11) {
                            otherAdapter.updateItem(curPos, curView);
                        } else if (type == 12) {
                            myAdapter.updateItem(curPos, curView);
                        }
                        break;
                    case FAIL:
                        // The failed upload's metadata rides along so a retry resends the same
                        // request.
                        String func = bundle.getString("content");
                        EntityBean data = (EntityBean) bundle.getSerializable("data");
                        showRetryDialog(path, type, func, data);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void showRetryDialog(String path, int type, String func, EntityBean data) {
        // The confirm listener reads its arguments from button tags rather than captured
        // variables, so the single dialog always retries the most recent failure.
        if (dialog == null) {
            dialog = new PromptDialog(context);
            dialog.setIcon(R.mipmap.warn);
            dialog.setCancel("返回", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirm("重试", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    EntityBean data = (EntityBean) arg0.getTag(R.id.tag_first);
                    String path = (String) arg0.getTag(R.id.tag_second);
                    int type = (int) arg0.getTag(R.id.tag_third);
                    dialog.dismiss();
                    // processDialog already exists here, because activityReturnBitmap creates it
                    // before the first upload.
                    processDialog.show();
                    useLoadingPic(data, path, type);
                }
            });
        }
        dialog.setConfirmTag(R.id.tag_first, data);
        dialog.setConfirmTag(R.id.tag_second, path);
        dialog.setConfirmTag(R.id.tag_third, type);
        dialog.setInfo(func);
        dialog.show();
    }

    /**
     * Packs the upload outcome into a Bundle; data goes in through putSerializable, and on success
     * content and data are null.
     */
    private Message getMsg(int type, String path, int mType, String func, EntityBean data) {
        Message msg = Message.obtain();
        msg.what = type;
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putInt("type", mType);
        bundle.putString("content", func);
        bundle.putSerializable("data", data);
        msg.setData(bundle);
        return msg;
    }

    /**
     * Builds the upload metadata for one photo: case number, location, size, dimensions, phone,
     * owner type, photo type and session credentials.
     */
    private EntityBean setEntityBean(String path, int currentImageType, String type) {
        EntityBean bean = new EntityBean();
        bean.set("appcaseno", caseNo);
        // 定位
        bean.set("imagelon", mApplication.getLongitude());
        bean.set("imagelat", mApplication.getLatitude());
        bean.set("imageaddress", mApplication.getAddress());
        // 图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header, so width and height are known without loading pixels; if
        // decoding fails, BitmapFactory leaves outWidth and outHeight at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        bean.set("imagebig", new File(path).length());
        bean.set("imagewide", Integer.toString(options.outWidth));
        bean.set("imageheigth", Integer.toString(options.outHeight));
        // 手机号
        String mobilephone = mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone");
        if (!StringUtils.isEmpty(mobilephone)) {
            bean.set("casetelephoe", mobilephone);
        }
        // Call sites pass "1" with imagetype 11 (other party) and "2" with imagetype 12 (own).
        bean.set("carownertype", type);
        // 2 部位照片，imagetype 自己是12 别人是11
        bean.set("shoottype", "2");
        bean.set("imagetype", currentImageType);
        bean.set("imagedate", CommontUtils.getNowTime());
        bean.set("areaid", mApplication.getAreaid());
        bean.set("uid", mApplication.getKckpName());
        bean.set("token", mApplication.getToken());
        return bean;
    }

    private void useLoadingPic(final EntityBean data, final String path, final int type) {
        // Both callbacks close the progress dialog, then post to myHandler; an error with an empty
        // message, or a null response, posts nothing, so no retry dialog appears.
        ApiImpI.getInstance(context.getApplicationContext()).uploadFile(data, "3", path, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String func) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                if (myHandler != null && !TextUtils.isEmpty(func)) {
                    myHandler.sendMessage(getMsg(FAIL, path, type, func, data));
                }
            }

            @Override
            public void onSuccess(Object object) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                if (object != null) {
                    EntityBean bean = (EntityBean) object;
                    if (bean != null) {
                        String state = bean.getString("restate");
                        // restate "1" is success; any other state becomes a failure carrying the
                        // server's "redes" text and the original metadata for a retry.
                        if ("1".equals(state)) {
                            // myHandler is null after OnDestroy, so late callbacks are dropped.
                            if (myHandler != null)
                                myHandler.sendMessage(getMsg(SUCCESS, path, type, null, null));
                        } else {
                            if (myHandler != null) {
                                String func = bean.getString("redes");
                                myHandler.sendMessage(getMsg(FAIL, path, type, func, data));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // Cancelled camera results are ignored; a missing "image" path shows a failure toast.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String path = extras.getString("image");
            if (path == null) {
                UiUtil.showToast(context, "照片拍摄失败！");
            } else {
                // A null curBean means no slot was tapped, so the photo is not uploaded.
                if (curBean != null) {
                    if (processDialog == null) {
                        processDialog = UiUtils.showProcessDialogPro(getContext(), "正在上传");
                    } else {
                        processDialog.show();
                    }
                    // The request code set in onItemClick picks the imagetype and owner type of
                    // the upload.
                    if (requestCode == 11) {
                        EntityBean bean = setEntityBean(path, 11, "1");
                        useLoadingPic(bean, path, 11);
                    } else if (requestCode == 12) {
                        EntityBean bean = setEntityBean(path, 12, "2");
                        useLoadingPic(bean, path, 12);
                    }
                }
            }
        }
    }

    /**
     * 增加
     */
    private void addPicBean(List<EntityBean> list, EntityBean bean) {
        // Inserts just before the last entry, the add tile; once the list passes 50 the last entry
        // is removed, so at the cap the add tile drops out and no more photos can be added.
        if (list != null) {
            list.add(list.size() - 1, bean);
            if (list.size() > SIZE)
                list.remove(list.size() - 1);
        }
    }

    /**
     * true 已经拍摄信息完毕
     */
    private boolean checkTakePhoto(List<EntityBean> lists) {
        // Returns false for a null or empty list or for any photo slot with neither a url
        // (approved) nor a local path (shot). Slots typed -1, -2 and -3 are skipped, so the
        // defaults [12, -2, -3, -1] count as complete only once the 12 slot has a path.
        boolean b = false;
        EntityBean data;
        String url;
        if (lists != null) {
            int size = lists.size();
            if (size >= 1) {
                for (int i = 0; i < size; i++) {
                    data = lists.get(i);
                    String type = data.getString("type");
                    // -1表示添加，-1、-2、-3都不是照片
                    if (TextUtils.equals(type, "-1") || TextUtils.equals(type, "-2") || TextUtils.equals(type, "-3"))
                        continue;
                    url = data.getString("url");
                    // 如果url不为空，就说明已经成功
                    String path = data.getString("path");
                    if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(path))
                        continue;
                    else
                        return b;
                }
                b = true;
            }
        }
        return b;
    }

    @Override
    public void OnDestroy() {
        // Undoes the constructor's and regEvent's registrations, then drops the lists, dialogs,
        // adapters and view. A null myHandler and a null view make any upload reply that arrives
        // later a no-op.
        super.OnDestroy();
        if (context instanceof MainActivity) ((MainActivity) context).removeOnActivityReturnBitmap(this);
        regEvent(false);
        if (unqualifylist != null)
            unqualifylist = null;
        if (isqualifylist != null)
            isqualifylist = null;
        if (myPicLists != null) {
            myPicLists.clear();
            myPicLists = null;
        }
        if (otherPicLists != null) {
            otherPicLists.clear();
            otherPicLists = null;
        }
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
        otherAdapter = null;
        otherGView = null;
        myAdapter = null;
        if (myGView != null) {
            myGView.setAdapter(null);
            myGView = null;
        }
        myHandler = null;
        view = null;
        imageInfo = null;
    }
}

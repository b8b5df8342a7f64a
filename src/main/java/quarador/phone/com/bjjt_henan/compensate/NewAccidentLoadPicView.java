/*
 * Lets the user photograph the pictures an accident case needs in a grid, uploads each one as soon
 * as the camera returns it, and asks the server whether the case's images are complete before
 * moving on. setCaseType and the list setters must run before init, because initValues reads
 * isSingle, the static DSIZE and the server lists to build the grid slots. A tap on a slot opens
 * the camera through MainActivity, and the result comes back to activityReturnBitmap, which
 * uploads the file. The upload callback posts to myHandler, which either stores the local path in
 * the tapped slot or opens a retry dialog. The button checks that every slot has a path or url
 * before calling checkImg, and OnDestroy deletes the local files and unregisters every listener.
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
import android.view.View.OnClickListener;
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
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import quarador.phone.com.bjjt_henan.Adapter.AccidentLoadPicAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.MainActivity.OnActivityReturnBitmap;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.Utils.UiUtils;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;

//上传事故照片
public class NewAccidentLoadPicView extends BaseLFView implements OnClickListener, ILSMsgListener, OnActivityReturnBitmap, AdapterView.OnItemClickListener, ILFMsgListener {

    private Context context;
    private View view;
    private GridView mGridView;
    private Button mBtn;

    private Dialog processDialog;
    /**
     * curPos, curBean and curView hold the grid cell last tapped in onItemClick; the upload result
     * in myHandler writes into that same bean and refreshes that cell, so they must not change
     * while an upload is running.
     */
    private int curPos;
    private EntityBean curBean;
    private EntityBean[] unqualifylist;
    private EntityBean[] isqualifylist;
    /**
     * Set once the server confirms the images, so a later button press goes straight to showNext
     * without checking again; reset when the user moves on or the form closes.
     */
    private boolean isSuccess = false;

    private List<EntityBean> picLists;
    private String isSingle;
    private int bindingCar;
    /**
     * Static and public, so the value set by setCaseType is shared by every instance and keeps its
     * last value when isSingle is neither "0" nor "1".
     */
    public static int DSIZE = 6;   //必须拍摄的照片数
    public static int ASIZE = 10;  //最多用户自己添加的照片数
    private AccidentLoadPicAdapter picAdapter;
    private String caseNo;

    private BaseApplication mApplication;

    /**
     * c is cast to MainActivity without a check to read the application data, so it must be a
     * MainActivity. Registering as the bitmap receiver is what routes camera results into
     * activityReturnBitmap.
     */
    public NewAccidentLoadPicView(Context c, String caseNo, int isfrom) {
        super(c);
        this.context = c;
        this.caseNo = caseNo;
        mApplication = ((MainActivity)c).getAppData();
        this.fromWhere = isfrom;
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
    }

    /**
     * 1 rebuilds the grid from the server's approved and rejected lists; 0 builds a fresh set of
     * required slots from DSIZE.
     */
    private int fromWhere;

    public void setUnqualifylist(EntityBean[] unqualifylist) {
        this.unqualifylist = unqualifylist;
    }

    public void setIsqualifylist(EntityBean[] isqualifylist) {
        this.isqualifylist = isqualifylist;
    }

    private boolean isHistroy = false;

    public void setIsHistroy(boolean isHistroy) {
        this.isHistroy = isHistroy;
    }

    /**
     * Sets the number of required photos from the case type and the stored "binding_car" value.
     * Two-party cases need 3 to 5 photos and single-party cases 6 to 8; initValues turns that
     * count into slot types.
     */
    public void setCaseType(String isSingle) {
        this.isSingle = isSingle;
        bindingCar = PrefUtils.getInt(context, "binding_car", 0);
        // Example: two-party with binding_car 0 gives DSIZE 5, and initValues then builds types 0,
        // 1, 2, 24 and 25.
        if (TextUtils.equals(isSingle, "0")) {   //0--》 双方事故
            if (bindingCar == 3) {
                DSIZE = 3;
            } else if (bindingCar == 0) {
                DSIZE = 5;
            } else {
                DSIZE = 4;
            }
        } else if (TextUtils.equals(isSingle, "1")) {  //1--》 单方事故
            if (bindingCar == 3) {
                DSIZE = 6;
            } else if (bindingCar == 0) {
                DSIZE = 8;
            } else {
                DSIZE = 7;
            }
        }
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);//是否显示标题
        return fp;
    }

    /**
     * initViews must run before initValues, because initValues fills the adapter that initViews
     * creates.
     */
    @Override
    public void init() {
        initViews();
        initValues();
        initHelpView(view, null);
        setScrollLisener(view.findViewById(R.id.newaccident_loadpic_sv));
    }

    /**
     * The cancel button only closes the dialog. Confirm opens AccidentCheckView for the same case
     * and clears isSuccess, so a later button press checks the server again.
     */
    private void showNext() {
        String content = "事故照片上传成功，请进入下一步。";
        UiUtils.showDialog(context, null, null, content, "返回", "确认",
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AccidentCheckView accidentcheckview = new AccidentCheckView(context, caseNo, 0);
                        FrameworkManager.getInstance().showNewForm(context, accidentcheckview);
                        isSuccess = false;
                    }
                });
    }

    /**
     * Asks the server whether all images of caseNo are in; restate "1" means yes, and any other
     * value shows the server's "redes" text.
     */
    private void checkImg(){
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        DialogUtils.showDialog(context);
        ApiImpI api = ApiImpI.getInstance(context);
        api.checkImgIsOver(uid, token, "1", caseNo, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String reason) {
                DialogUtils.closeDialog();
                if(!TextUtils.isEmpty(reason)) {
                    UiUtil.showToast(context, reason);
                }
            }

            @Override
            public void onSuccess(Object object) {
                DialogUtils.closeDialog();
                EntityBean bean = (EntityBean)object;
                String value = bean.getString("restate");
                if(TextUtils.equals("1", value)){
                    // In the re-upload flow, unless the view is a history view, it sends message
                    // 30 with "takesuccess" to the listeners and closes itself instead of offering
                    // the next step.
                    if (fromWhere == 1 && !isHistroy)
                    {
                        LSMsgCall(30, "takesuccess");
                        OnDestroy();
                        closeForm();
                        isSuccess = false;
                    } else {
                        isSuccess = true;
                        showNext();
                    }
                } else {
                    String error = bean.getString("redes");
                    if(!TextUtils.isEmpty(error)) {
                        UiUtil.showToast(context, error);
                    }
                }
            }
        });
    }

    /**
     * Only the layout is built here; the slot data comes later from initValues. isSingle is passed
     * to the adapter, so setCaseType must already have run.
     */
    public void initViews() {
        if (context == null)
            return;
        view = LayoutInflater.from(context).inflate(R.layout.view_newaccident_loadpic, null);
        if (view != null) {
            // 显示标题
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText("上传事故照片");
            // The back button destroys the view before closing it, which deletes the local photo
            // files.
            view.findViewById(R.id.hn_btn_back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnDestroy();
                    closeForm();
                }
            });
            mBtn = (Button) view.findViewById(R.id.btn_dcqz);
            mGridView = (GridView) view.findViewById(R.id.newaccident_loadpic_gridview);
            picAdapter = new AccidentLoadPicAdapter(context);
            picAdapter.setIsSingle(isSingle);
            mGridView.setAdapter(picAdapter);

            String tempway = context.getResources().getString(R.string.accident_load);
            mBtn.setText(CommontUtils.changeStrColor(tempway, "上传", Color.WHITE));

            regEvent(true);
        }
    }

    /**
     * Rebuilds picLists from scratch, clearing any earlier list, then hands it to the adapter and
     * refreshes the grid.
     */
    private void initValues() {

        if (picLists == null) {
            picLists = new ArrayList<>();
        } else {
            picLists.clear();
        }
        if (fromWhere == 1) {
            // Approved photos carry their server url, so onItemClick refuses to retake them.
            if (isqualifylist != null) {
                for (int i = 0; i < isqualifylist.length; i++) {
                    EntityBean pic = new EntityBean();
                    String imagetype = isqualifylist[i].getString("imagetype");
                    String imageurl = (String) isqualifylist[i].get("imageurl");
                    pic.set("type", imagetype);
                    pic.set("url", imageurl);
                    picLists.add(pic);
                }
            }

            if (unqualifylist != null) {
                // Rejected photos get only a type, with no url and no path, so checkTakePhoto
                // fails until each one is retaken.
                for (int i = 0; i < unqualifylist.length; i++) {
                    EntityBean pic = new EntityBean();
                    pic.set("type", unqualifylist[i].getString("imagetype"));
                    picLists.add(pic);
                }
            }

            //对类型排序
            Collections.sort(picLists, new Comparator<EntityBean>() {
                @Override
                public int compare(EntityBean p1, EntityBean p2) {
                    Integer pType1 = Integer.valueOf(p1.getString("type"));
                    Integer pType2 = Integer.valueOf(p2.getString("type"));
                    return pType1.compareTo(pType2);
                }
            });
        } else if (fromWhere == 0) {
            // Slot i gets type i, except for the last one or two slots, which become 24 and 25.
            // Example: single-party with binding_car 2 gives DSIZE 7, so i runs 0 to 6 and yields
            // 0 to 5, then 25, because bindingCar 2 maps slot 6 straight to 25.
            for (int i = 0; i < DSIZE; i++) {
                EntityBean pic = new EntityBean();
                if (isSingle.equals("0")) { //0--》 双方事故
                    if (i == 3) {
                        if (bindingCar == 2) {
                            pic.set("type", "25");
                        } else {
                            pic.set("type", "24");
                        }
                    } else if (i == 4) {
                        pic.set("type", "25");
                    } else {
                        pic.set("type", i);
                    }
                } else { //1--》 单方事故
                    if (i == 6) {
                        if (bindingCar == 2) {
                            pic.set("type", "25");
                        } else {
                            pic.set("type", "24");
                        }
                    } else if (i == 7) {
                        pic.set("type", "25");
                    } else {
                        pic.set("type", i);
                    }
                }
                picLists.add(pic);
            }
        }

        // The "-1" entry is the add-photo cell; it is appended only while the total is under DSIZE
        // + ASIZE, so a full grid has no add cell.
        if (picLists.size() < DSIZE + ASIZE) {
            // +号
            EntityBean addPhoto = new EntityBean();
            addPhoto.set("type", "-1");
            picLists.add(addPhoto);
        }

        picAdapter.setLists(picLists);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * true attaches the button, grid and message listeners to this view; false detaches them all,
     * and OnDestroy relies on that.
     */
    private void regEvent(boolean b) {
        if (mBtn != null) {
            mBtn.setOnClickListener(b ? this : null);
        }
        if (mGridView != null) {
            mGridView.setOnItemClickListener(b ? this : null);
        }
        if (b) {
            addILSMsgListener(this);
            addILFMsgListener(this);
        } else {
            removeILSMsgListener(this);
            removeILFMsgListener(this);
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refreshByTime() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dcqz:
                // After a confirmed check, pressing again only reopens the next-step dialog
                // without another server call.
                if (isSuccess) {
                    showNext();
                } else {
                    // checkTakePhoto must pass before the server is asked; otherwise the user is
                    // told to finish taking photos.
                    boolean flag = checkTakePhoto();
                    if (!flag)
                        UiUtil.showToast(getContext(), "请您拍摄完照片后进行下一步");
                    else
                        checkImg();
                }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // These are stored before the approved-photo check, so the last tapped cell is remembered
        // even when no camera opens.
        curBean = picLists.get(i);
        curView = view;
        curPos = i;
        String url = curBean.getString("url");
        // Only approved photos from the server carry a url, and they cannot be retaken.
        if (!TextUtils.isEmpty(url)) {
            UiUtil.showToast(context, "本张照片已经审核通过，不需要重新拍摄！");
            return;
        }
        final String type = curBean.getString("type");
        // A tap on the add cell is refused once the list exceeds DSIZE + ASIZE; otherwise the type
        // chooses the camera title, hint and overlay picture.
        if (TextUtils.equals(type, "-1") && picLists.size() > DSIZE + ASIZE) {
            // +号并且照片数目已达上限
            UiUtil.showToast(context, "拍照数目已达上限！");
        } else {
            // Type 3 is always the side-view panorama, even in a two-party case where initValues
            // put type 24 or 25 in slot 3. Types with no case here, such as 20 for added photos,
            // use the generic title with no overlay.
            switch (Integer.valueOf(type)) {
                case 0:
                    if (TextUtils.equals(isSingle, "0")) {  //0--》 双方事故
                        getCamera("车辆侧前方", "(请确保道路标线在拍摄画面中。)",R.drawable.car_6);
                    } else {     //1--》 单方事故
                        getCamera("车头前方照片", "(请确保道路标线在拍摄画面中。)",R.drawable.car_4);
                    }
                    break;
                case 1:
                    if (TextUtils.equals(isSingle, "0")) {  //0--》 双方事故
                        getCamera("车辆侧后方", "(请确保道路标线在拍摄画面中。)",R.drawable.car_7);
                    } else {    //1--》 单方事故
                        getCamera("车尾后方照片", "(请确保道路标线在拍摄画面中。)",R.drawable.car_3);
                    }
                    break;
                case 2:
                    if (TextUtils.equals(isSingle, "0")) {  //0--》 双方事故
                        getCamera("车辆受损部位", null,R.drawable.car_8);
                    } else {    //1--》 单方事故
                        getCamera("车辆受损部位照片", null,R.drawable.car_5);
                    }
                    break;
                case 3:
                    getCamera("事故侧方全景照片", null,R.drawable.car_10);
                    break;
                case 4:
                    getCamera("对方驾驶证", null, R.mipmap.jsz_4);
                    break;
                case 5:
                    getCamera("对方行驶证", null, R.mipmap.xsz_5);
                    break;
                case 24:
                    getCamera("本方驾驶证", null, R.mipmap.jsz_4);
                    break;
                case 25:
                    getCamera("本方行驶证", null, R.mipmap.xsz_5);
                    break;
                default:
                    getCamera("其他定责照片", null,0);
                    break;
            }
        }
    }

    /**
     * Does nothing if the camera permission check fails. Extras are added only when present, so a
     * null hint or a resource id of 0 leaves that key out.
     */
    public void getCamera(String title, String titleBottom, int id) {
        if (PermissionHelper.checkCameraPermissions(context)) {
            Intent intent = new Intent(getContext(), HeNanSurfaceViewCameraActivity.class);
            Bundle bundle = new Bundle();
            if(!StringUtils.isEmpty(title)) {
                bundle.putString("title", title);
            }
            if(!StringUtils.isEmpty(titleBottom)) {
                bundle.putString("titleBottom",titleBottom);
            }
            if(0 != id) {
                bundle.putInt("backGroundResourceId", id);
            }
            intent.putExtras(bundle);
            // Request code 110 is started on MainActivity, whose result comes back through the
            // OnActivityReturnBitmap callback set up in the constructor.
            if(context instanceof MainActivity) {
                ((MainActivity) context).startActivityForResult(intent, 110);
            }
        }
    }

    /**
     * Builds the upload metadata for one photo: case number, the application's current location
     * and address, file size, image size, phone number and the given type.
     */
    private EntityBean getEntityBean(String path, int type) {
        EntityBean entity = new EntityBean();
        entity.set("appcaseno", caseNo);
        entity.set("imagelon", mApplication.getLongitude());
        entity.set("imagelat", mApplication.getLatitude());
        entity.set("imageaddress", mApplication.getAddress());
        // inJustDecodeBounds reads only the image header, so outWidth and outHeight are filled
        // without loading the pixels into memory.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        File file = new File(path);

        // File length is the size in bytes of the file on disk, not of the decoded image.
        entity.set("imagebig", file.length());
        entity.set("imagewide", Integer.toString(opts.outWidth));
        entity.set("imageheigth", Integer.toString(opts.outHeight));

        // 手机号码
        String cellphone = mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone");
        // The phone number is added only when the login info has one.
        if (!StringUtils.isEmpty(cellphone)) {
            entity.set("casetelephoe", cellphone);
        }

        entity.set("shoottype", "1");// 拍摄类型
        entity.set("imagetype", type);// 照片类型
        entity.set("imagedate", CommontUtils.getNowTime());// 拍摄时间
        entity.set("areaid", mApplication.getAreaid());
        entity.set("uid", mApplication.getKckpName());
        entity.set("token", mApplication.getToken());
        return entity;
    }

    //上传照片
    private void useLoadingPic(final EntityBean picBean, final String path) {
        // Both callbacks dismiss the progress dialog, then post a message so the list change
        // happens on the thread that created myHandler. The null checks matter because OnDestroy
        // clears myHandler while an upload may still be running.
        ApiImpI.getInstance(context.getApplicationContext()).uploadFile(picBean, "2", path, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String reason) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                // An error with an empty reason posts nothing, so neither the slot nor a retry
                // dialog appears for it.
                if (myHandler != null && !TextUtils.isEmpty(reason))
                    myHandler.sendMessage(getMsg(1, path, reason, picBean));
            }

            @Override
            public void onSuccess(Object object) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                if (object != null) {
                    EntityBean bean = (EntityBean) object;
                    if (bean != null) {
                        String percent = bean.getString("restate");
                        // restate "1" posts what 0 with only the path; any other value posts what
                        // 1 with the server's "redes" text and the bean, so the same upload can be
                        // retried.
                        if ("1".equals(percent)) {
                            if (myHandler != null)
                                myHandler.sendMessage(getMsg(0, path, null, null));

                        } else {
                            if (myHandler != null) {
                                String f = bean.getString("redes");
                                myHandler.sendMessage(getMsg(1, path, f, picBean));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Message.obtain takes a message from the system pool. The bundle carries the local path, the
     * text for the dialog and the upload bean; the last two are null on success.
     */
    private Message getMsg(int key, String path, String str, EntityBean data) {
        Message msg = Message.obtain();
        msg.what = key;
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("content", str);
        bundle.putSerializable("data", data);
        msg.setData(bundle);
        return msg;
    }

    private PromptDialog dialog;

    /**
     * One dialog is built and reused. The path and bean of the latest failure are stored as tags
     * on its confirm button, so the single retry listener always resends the most recent failed
     * upload.
     */
    private void showRetryDialog(String path, String str, EntityBean data) {
        if (dialog == null) {
            dialog = new PromptDialog(context);
            dialog.setIcon(R.mipmap.warn);
            dialog.setCancel("返回", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirm("重试", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EntityBean confirmTag = (EntityBean) v.getTag(R.id.tag_first);
                    String confirmPath = (String) v.getTag(R.id.tag_second);
                    dialog.dismiss();
                    // processDialog is created in activityReturnBitmap before the first upload, so
                    // it exists by the time a retry can be pressed.
                    processDialog.show();
                    useLoadingPic(confirmTag, confirmPath);
                }
            });
        }
        dialog.setConfirmTag(R.id.tag_first, data);
        dialog.setConfirmTag(R.id.tag_second, path);
        dialog.setInfo(str);
        dialog.show();
    }

    private View curView;
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After OnDestroy the view is null, so results that arrive late are dropped.
            if (view == null) {
                return;
            }
            Bundle bundle = msg.getData();
            String pathRet = bundle.getString("path");
            switch (msg.what) {
                case 0:
                    // A photo from the add cell becomes a new type-20 bean inserted before the add
                    // cell, so the add cell stays last. Example: DSIZE 5 with 14 photos plus the
                    // add cell gives 15 items; the new photo makes 16, which is over 15, so the
                    // add cell is removed below.
                    if (TextUtils.equals(curBean.getString("type"), "-1")) {//表明还可以拍照
                        curBean = new EntityBean();
                        curBean.set("type", "20");
                        picLists.add(picLists.size() - 1, curBean);
                    }
                    // Deletes the file of the photo being replaced so a retaken slot does not
                    // leave its old file behind; a new bean has no path, so nothing is deleted for
                    // it.
                    CommontUtils.deleteFile(curBean.getString("path"));
                    curBean.set("path", pathRet);
                    if (picLists.size() > DSIZE + ASIZE) {
                        picLists.remove(picLists.size() - 1);
                    }
                    // Only the tapped cell is redrawn; curPos now points at the new photo, because
                    // it was inserted where the add cell stood.
                    picAdapter.updateItem(curPos, curView);
                    break;
                case 1:
                    String content = bundle.getString("content");
                    EntityBean data = (EntityBean) bundle.getSerializable("data");
                    // Failure opens the retry dialog with the server or error text and the bean
                    // needed to resend.
                    showRetryDialog(pathRet, content, data);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public Object onLSMsg(int lfCode, Object... vals) {
        switch (lfCode) {
            // Message 4353 from the listeners destroys and closes this view.
            case 4353:
                OnDestroy();
                closeForm();
                break;
        }
        return null;
    }

    /**
     * 做返回键用到 第一个界面点击返回时首先执行该处
     */
    @Override
    public Object onLFMsg(int lfCode, Object... vals) {
        // In the re-upload flow, unless the view is a history view, pressing back with every photo
        // present runs the server check and returns false, leaving the form open; checkImg closes
        // it on success. In all other cases back destroys and closes the form.
        if (lfCode == -10) {
            if (fromWhere == 1 && !isHistroy) {
                boolean flag = checkTakePhoto();
                if (flag) {
                    checkImg();
                    return false;
                }
            }
            OnDestroy();
            closeForm();
        }
        return null;
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored; a missing "image" path is shown as a failed
        // capture.
        if (resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            String path = b.getString("image");
            if (path == null) {
                UiUtil.showToast(context, "照片拍摄失败！");
                return;
            }
            if (null != curBean) {
                String type = curBean.getString("type");
                // The add cell is uploaded as type 20, the same type myHandler gives the new bean
                // it creates on success.
                if (TextUtils.equals(type, "-1")) {
                    type = "20";
                }
                // The progress dialog is made once and shown again for later uploads; the upload
                // callbacks dismiss it.
                if (processDialog == null) {
                    processDialog = UiUtils.showProcessDialogPro(getContext(), "正在上传");
                } else {
                    processDialog.show();
                }
                useLoadingPic(getEntityBean(path, Integer.valueOf(type)), path);
            }
        }
    }

    /**
     * 检测上传的照片是否都拍摄了
     */
    private boolean checkTakePhoto() {
        // Passes only when the list has at least DSIZE + 1 entries and every entry other than the
        // add cell has a server url or a local path. Example: DSIZE 5 with slot 2 never taken
        // returns false at that slot.
        boolean flag = false;
        int size = picLists.size();
        // The extra 1 makes room for the add cell, or for an added photo once the add cell has
        // been removed.
        if (size >= DSIZE + 1) {   //大于规定的数目
            for (int i = 0; i < size; i++) {
                EntityBean mEntityBean = picLists.get(i);
                String type = mEntityBean.getString("type");
                if (!TextUtils.equals(type, "-1")) {
                    String url = mEntityBean.getString("url");
                    if (TextUtils.isEmpty(url)) {
                        String imagePath = mEntityBean.getString("path");
                        if (TextUtils.isEmpty(imagePath))
                            return false;
                    }
                }
            }
            flag = true;
        }
        return flag;
    }

    @Override
    public void OnDestroy() {
        // The parent cleanup runs first, then regEvent(false) detaches every listener this view
        // added before its fields are cleared.
        super.OnDestroy();
        regEvent(false);
        if (unqualifylist != null) {
            unqualifylist = null;
        }

        if (isqualifylist != null) {
            isqualifylist = null;
        }

        if (picLists != null) {
            // Every local path in the list is deleted here, so photos taken in this view do not
            // stay on the device after it closes.
            for (int i = 0; i < picLists.size(); i++) {
                EntityBean mEntityBean = picLists.get(i);
                String path = mEntityBean.getString("path");
                CommontUtils.deleteFile(path);
            }

            picLists.clear();
            picLists = null;
        }

        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        picAdapter = null;
        if (mGridView != null) {
            mGridView.setAdapter(null);
            mGridView = null;
        }
        if (context instanceof MainActivity) {
            ((MainActivity) context).removeOnActivityReturnBitmap(this);
        }
        // Clearing myHandler makes upload callbacks that arrive later skip posting, and clearing
        // view makes any message already queued return early.
        myHandler = null;
        view = null;
    }

}

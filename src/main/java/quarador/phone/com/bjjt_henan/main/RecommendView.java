/*
 * Shows a share screen whose grid lists four targets and, on a tap, shares a fixed web link with
 * title, description and logo thumbnail through the Umeng social SDK. init inflates the layout,
 * fills the grid through showShareView and registers this view as an ILS message listener. A grid
 * tap checks storage write permission, maps the item's "id" to a SHARE_MEDIA value and calls
 * shareTo. The SDK reports back to umShareListener, which opens a progress dialog on start; that
 * dialog is closed on error or when message 299 arrives through onLSMsg.
 */
package quarador.phone.com.bjjt_henan.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.bjjt.util.UiUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.Adapter.ShareAdapter;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.Utils.RecycleBitmap;

public class RecommendView extends LFView implements ILSMsgListener {
    /**
     * Address of the web page that every share points to, whatever the target.
     */
    private static final String LOAD = "http://download.example/webmap/download";
    private Context context;
    private View view;
    private ImageView imageView;
    private List<EntityBean> shareLists;
    private GridView gridView;
    /**
     * Created on the first share start and reused for later shares.
     */
    private ProgressDialog umDialog;

    public RecommendView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        // With a null context nothing is inflated and view stays null, so getView returns null.
        if (context != null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_recommend, null);
            if (view != null) {
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText("推荐好友");
                view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeForm();
                        OnDestroy();
                    }
                });
                imageView = (ImageView) view.findViewById(R.id.recommend_iv_code);
                gridView = (GridView) view.findViewById(R.id.recommend_gv);
                showShareView();

                addILSMsgListener(this);
            }
        }
    }

    private void showShareView() {
        // The list is filled before the adapter receives it, so the grid shows the four entries on
        // its first layout.
        getShareData();
        ShareAdapter adapter = new ShareAdapter(context);
        gridView.setAdapter(adapter);
        adapter.setDataLists(shareLists);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without the write permission the tap is ignored and no share starts.
                if (PermissionHelper.checkPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    EntityBean bean = shareLists.get(i);
                    int id = bean.getInt("id");
                    // Grid position and id differ: the list holds ids 2, 1, 4, 3 in that order, so
                    // tapping position 0 reads id 2 and shares to SHARE_MEDIA.WEIXIN, while
                    // position 3 reads id 3 and shares to SHARE_MEDIA.QZONE.
                    switch (id) {
                        case 0:
                            shareTo(SHARE_MEDIA.SINA);
                            break;
                        case 1:
                            shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                            break;
                        case 2:
                            shareTo(SHARE_MEDIA.WEIXIN);
                            break;
                        case 3:
                            shareTo(SHARE_MEDIA.QZONE);
                            break;
                        case 4:
                            shareTo(SHARE_MEDIA.QQ);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    //分享到：
    private void shareTo(final SHARE_MEDIA media) {
        // The context must be an Activity or this cast throws; it is the same context given to the
        // constructor.
        ShareAction action = new ShareAction((Activity) context);
        action.setPlatform(media);
        UMWeb web = new UMWeb(LOAD);
        web.setTitle("交通事故快处快赔");
        web.setDescription("轻微交通事故手机处理，交警定责、保险报案、定责理赔全程最快5分钟！河南交警、保监会联合出品");
        web.setThumb(new UMImage(context, R.mipmap.logo09));
        action.withMedia(web);
        // Start, result, error and cancel of this share are reported to umShareListener below.
        action.setCallback(umShareListener);
        action.share();
    }

    private UMShareListener umShareListener = new UMShareListener() {//分享
        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (umDialog == null) {
                umDialog = new ProgressDialog(context);
            }
            SocializeUtils.safeShowDialog(umDialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Compares the platform constant's name, so a save to WEIXIN_FAVORITE shows a
            // different toast from an ordinary share.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                UiUtil.showToast(context, "收藏成功");
            } else {
                UiUtil.showToast(context, "分享成功");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The dialog opened in onStart is closed here before the failure toast is shown.
            SocializeUtils.safeCloseDialog(umDialog);
            UiUtil.showToast(context, "分享失败");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }

    };


    @Override
    public Object onLSMsg(int i, Object... objects) {
        // Only message code 299 is handled; every code gets null back.
        if (i == 299) {
            SocializeUtils.safeCloseDialog(umDialog);
        }
        return null;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void refresh() {

    }

    //微信、微信朋友圈、QQ好友、QQ空间
    private void getShareData() {
        // Later calls reuse the list by clearing it, so repeated calls never leave duplicate
        // entries.
        if (shareLists == null) {
            shareLists = new ArrayList<>();
        } else {
            shareLists.clear();
        }
        // Each entry holds the "id" that the grid click handler switches on, plus the "text" and
        // "resid" values handed to ShareAdapter with the list.
        EntityBean wxBean = new EntityBean();
        wxBean.set("id", 2);
        wxBean.set("text", "微信");
        wxBean.set("resid", R.mipmap.ico03);
        shareLists.add(wxBean);

        EntityBean wxfBean = new EntityBean();
        wxfBean.set("id", 1);
        wxfBean.set("text", "微信朋友圈");
        wxfBean.set("resid", R.mipmap.ico02);
        shareLists.add(wxfBean);

        EntityBean qqBean = new EntityBean();
        qqBean.set("id", 4);
        qqBean.set("text", "QQ好友");
        qqBean.set("resid", R.mipmap.ico05);
        shareLists.add(qqBean);

        EntityBean qqsBean = new EntityBean();
        qqsBean.set("id", 3);
        qqsBean.set("text", "QQ空间");
        qqsBean.set("resid", R.mipmap.ico04);
        shareLists.add(qqsBean);

    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // The code image is released first, while imageView is still referenced.
        RecycleBitmap.recycleImageView(imageView);
        if (shareLists != null) {
            shareLists.clear();
            shareLists = null;
        }
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView.setOnItemClickListener(null);
            gridView = null;
        }
        view = null;
        umShareListener = null;
        // Pairs with the addILSMsgListener call in init, so this view stops receiving messages
        // such as 299.
        removeILSMsgListener(this);
    }
}

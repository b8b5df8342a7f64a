/*
 * Drives an image-captcha field inside a supplied layout: it finds the captcha image and its
 * input, and tapping the image fetches a new captcha through ApiImpI.picCodeCreate. A reply whose
 * restate is "1" stores its data bean and loads that bean's img URL into the image. Any other
 * reply leaves no captcha, shows redes as a toast and displays the failure drawable. checkPicCode
 * accepts only when a captcha is held and the trimmed input is non-empty. Nothing is fetched at
 * construction, so loadPicCode must run, by call or tap, before validation can pass.
 */
package quarador.phone.com.bjjt_henan.Utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import quarador.phone.com.bjjt_henan.R;

public class VerifityHelper {
    private View view;
    private Context mContext;
    private EditText codeET;
    private ImageView picIV;
    private EntityBean picBean;
    private DisplayImageOptions imageOptions;
    public VerifityHelper(View view,Context context) {
        this.view = view;
        this.mContext=context;
        initViews();
    }

    public boolean checkPicCode(){
        boolean result=false;
        // Checked before the text, so a missing captcha is reported even when the user has typed
        // something.
        if(picBean==null){
            UiUtil.showToast(mContext,"请获取图片验证码");
        }else{
            String code=codeET.getText().toString().trim();
            if(TextUtils.isEmpty(code)){
                UiUtil.showToast(mContext,"请输入正确的图片验证码");
            }else{
                result=true;
            }
        }
        return result;
    }

    public EntityBean getPicBean(){
        return this.picBean;
    }

    public String getImgCode(){
        return  codeET.getText().toString().trim();
    }

    public void setTextSize(float size){
        // codeET stays null when the constructor got a null view; this is the only method that
        // checks for that.
        if(codeET!=null){
            codeET.setTextSize(size);
        }
    }

    public  void clear(){
        codeET.setText("");
    }

    private void initViews() {
        if (view != null) {
            picIV=(ImageView)view.findViewById(R.id.iv_getvalidcode);
            codeET=(EditText)view.findViewById(R.id.et_getvalidcode);
            codeET.setHint("图片验证码");
            codeET.setTextSize(18f);
            codeET.setHintTextColor(Color.parseColor("#999999"));
            picIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPicCode();
                }
            });
            // Shows the stub while loading and the failure image for an empty URL or a load error;
            // memory and disc caching may reuse a stored picture when a URL repeats.
            imageOptions = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.loadcode)
                    .showImageForEmptyUri(R.drawable.faletogetcode)
                    .showImageOnFail(R.drawable.faletogetcode)
                    .imageScaleType(ImageScaleType.NONE)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }
    }

    public void loadPicCode() {
        ApiImpI.getInstance(mContext.getApplicationContext()).picCodeCreate(new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                // An empty error shows no toast; either way the stored captcha and image are left
                // as they were.
                if(!TextUtils.isEmpty(error)){
                    UiUtil.showToast(mContext,error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                EntityBean bean=(EntityBean)result;
                String restate=bean.getString("restate");
                // Cleared first, so a rejected refresh invalidates the previous captcha and
                // checkPicCode fails until a later success.
                picBean=null;
                if(TextUtils.equals(restate,"1")){
                    picBean= bean.getBean("data");
                }else{
                    String reses=bean.getString("redes");
                    UiUtil.showToast(mContext,reses);
                }
                // Runs in both branches, so the image always matches picBean: the fetched picture
                // or the failure drawable.
                showCodePic();

            }
        });
    }
    private void showCodePic(){
        if(picBean==null){
            picIV.setImageResource(R.drawable.faletogetcode);
        }else{
            String url=picBean.getString("img");
            ImageLoader.getInstance().displayImage(url, picIV, imageOptions);
        }
    }
}

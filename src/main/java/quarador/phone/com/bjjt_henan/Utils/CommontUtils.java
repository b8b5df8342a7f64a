/*
 * Static helpers for an Android app that shrink, rotate, JPEG-encode and save photos, format and
 * parse date strings, map server codes to Chinese labels and weather icons, check user input
 * against regular expressions, drive the soft keyboard and password visibility, and store a
 * binding level derived from a server response. Most methods stand alone. bitmapNewWaH chains a
 * sampled decode, createPhotos, Util.fitBitmap, BitmaptoBytes and SavePicturetoSdcard. The static
 * dateSimple is shared by getNowTime. The static options field is built on the first getOptions
 * call and reused after that.
 */
package quarador.phone.com.bjjt_henan.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.Point;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.util.Util;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.FileUtils;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import quarador.phone.com.bjjt_henan.R;

public class CommontUtils
{
    /**
     * Pattern uses the 24-hour HH field; getTimeStr builds its own instance with the same pattern
     * instead of using this one.
     */
    public static SimpleDateFormat dateSimple=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Stays null until the first getOptions call and then holds the one shared instance.
     */
    private static DisplayImageOptions options;

    /**
     *    处理完成后将本地图片删除
     */
    public static void deleteFile(String path){
        // A null or empty path is ignored, and a missing file is skipped; the boolean result of
        // delete is discarded.
        if (!TextUtils.isEmpty(path)){
            File file=new File(path);
            if (file.exists()){
                file.delete();
            }
        }
    }
    /**
     * Encodes as JPEG at quality 80 and returns the raw bytes; bitmapNewWaH uses this before
     * saving to disk.
     */
    public  static byte[] BitmaptoBytes(Bitmap bm){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos.toByteArray();
    }
    /**
     * Encodes as JPEG at full quality 100, then hands the byte array to JSONSerializer and returns
     * its string form.
     */
    public static String Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos= new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        String base64code = JSONSerializer.getInstance().Serialize(bytes);
        return base64code;
    }

    public static String getNowTime() {
        String nowtime = null;
        try {
            // Any exception from formatting leaves nowtime null, so callers can receive null.
            nowtime = ""+dateSimple.format(new Date());
        } catch (Exception localException) {}
        return nowtime;
    }


    /*
    * 将时间字符串转换成时间戳
    * */
    public static long getTimeStr(String times) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A string that does not match the pattern makes parse throw, and that exception reaches
        // the caller; the result is milliseconds since the epoch, read in the default time zone.
        Date date = df.parse(times);
        long temp = date.getTime();
        return temp;
    }

//    校验字符串是否为 yyyy-MM-dd 格式的有效日期
    public static boolean isValidDate(String str) {
        boolean convertSuccess=true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // With lenient parsing off, out-of-range fields such as month 13 fail instead of
            // rolling into the next year; a null argument also throws and so yields false.
            format.setLenient(false);
            format.parse(str);
        } catch (Exception e) {
            convertSuccess=false;
        }
        return convertSuccess;
    }

    /**
     * 改变字符串中特殊字符颜色
     */
    public static CharSequence changeStrColor(String resultTV, String keyTV, Integer color) {
        String deleteText = resultTV;
        if (null != deleteText && keyTV != null) {
            // Only the first occurrence of keyTV is coloured. For "abcb" with key "b", mStart is 1
            // and mEnd is 2, so only the character at index 1 gets the span.
            int mStart = deleteText.indexOf(keyTV);
            int mEnd;
            if (mStart >= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(deleteText);
                mEnd = mStart + keyTV.length();
                // SPAN_EXCLUSIVE_INCLUSIVE means text later inserted right after the key also
                // takes the colour, while text inserted before it does not.
                builder.setSpan(new ForegroundColorSpan(color), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                return builder;
            }
        }
        // Reached when either argument is null or the key is absent, so the plain string comes
        // back unchanged.
        return resultTV;
    }

    public static String getDutyStr(String str_duty){
            // TextUtils.equals accepts null, so a null or unknown code falls through to 未知 instead
            // of throwing.
            return  (TextUtils.equals(str_duty,"0"))?"全责":
                ((TextUtils.equals(str_duty,"1"))?"无责":
                        ((TextUtils.equals(str_duty,"2"))?"同责":
                                ((TextUtils.equals(str_duty,"3"))?"主责":
                                        ((TextUtils.equals(str_duty,"4"))?"次责":"未知"))));
    }

    public static void setRatingBarHeight(Context context,RatingBar ratingBar,int id){
        // The whole resource is decoded only to read its pixel height, which becomes the
        // RatingBar's layout height; the bar must already have layout params.
        Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(),id);
        int hight=bitmap.getHeight();
        ViewGroup.LayoutParams params=ratingBar.getLayoutParams();
        params.height=hight;
        ratingBar.setLayoutParams(params);
    }

    /**
     * 软键盘控制
     */

    public static void hideSoftKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The context is cast to Activity to reach its window token, so passing any other kind
            // of Context throws ClassCastException.
            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void showSoftKeyBoard(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, 0);
        }
    }



    /**
     * 获得图片要展示的大小
     *
     * @param context
     * @param id
     * @param xx
     * @return
     */
    public static int[] getViewSize(Context context, int id, int xx) {
        // 拿到手机的分辨率
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float w_screen = dm.widthPixels;
        float h_screen = dm.heightPixels;
        // 拿到图片宽和高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 得到图片的信息添加参数 true, 但不去分配内存空间
        BitmapFactory.decodeResource(context.getResources(), id, options);
        float w_pic = options.outWidth;
        float h_pic = options.outHeight;
        // Target width is the screen width minus xx dp on each side. The height keeps the image's
        // aspect ratio. Example: a 1080 px screen with dip2Px(xx) = 48 gives w = 984; a 492×300
        // image gives f = 2 and h = 600.
        int w = (int) (w_screen - UiUtil.dip2Px(xx) * 2);
        float f = w / w_pic;
        int h = Math.round(h_pic * f);
        return new int[]{w, h};
    }

    /**
     * Read the bitmap
     */
    public static Bitmap readBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4, with no alpha channel; the purgeable and
        // input-shareable flags are set alongside it.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 设置EditText是否可见
     *
     * @param etPwd
     */
    public static void setSeePwd(EditText etPwd) {
        if (null != etPwd) {
            TransformationMethod method = etPwd.getTransformationMethod();
            // 是否是密码状态
            if (method instanceof PasswordTransformationMethod) {
                // A password field is switched to plain text; any other transformation is switched
                // to masked.
                etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Moves the cursor to the end so that further typing continues after the existing
            // text.
            etPwd.setSelection(etPwd.getText().toString().length());
        }
    }

    public static DisplayImageOptions getOptions() {
        // Not synchronized; it builds the options once and later calls return the same object.
        if (options == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // 设置加载的图片
            builder.showImageForEmptyUri(R.mipmap.download_fail1);
            // 当加载错误时
            builder.showImageOnFail(R.mipmap.download_fail);
            // 当加载的时候
            builder.showImageOnLoading(R.mipmap.reflash);
            // 是否使用内存缓存
            builder.cacheInMemory(true);
            // sd卡下载
            builder.cacheOnDisk(false);
            // 设置显示比例类型
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            // bitmap 设置为这个类型
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            options = builder.build();
        }
        return options;
    }
    /**
     * 根据当前时间计算过去或者未来某一天的时间戳
     * plusMonth是相差的天数
     * @return
     */
    public static long getDistanceDate(int plusMonth){
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // A negative count goes back in time. The zero additions below leave the time of day
        // unchanged, so the result is now plus plusMonth days, for example now minus seven days
        // for -7.
        c.add(Calendar.DATE, plusMonth);
        c.add(Calendar.HOUR_OF_DAY, 0);
        c.add(Calendar.MINUTE, 0);
        c.add(Calendar.SECOND, 0);
        return c.getTime().getTime();
    }


    /**
     获取车牌简称
     **/
    public static List<String> getCarnoShorts() {
        // Builds a new list of 31 plate prefixes on every call, with 豫 first, so a picker built
        // from it opens on that entry.
        List<String> carnoshorts=new ArrayList<>();
        carnoshorts.add("豫");
        carnoshorts.add("京");
        carnoshorts.add("津");
        carnoshorts.add("冀");
        carnoshorts.add("晋");
        carnoshorts.add("蒙");
        carnoshorts.add("辽");
        carnoshorts.add("吉");
        carnoshorts.add("黑");
        carnoshorts.add("沪");
        carnoshorts.add("苏");
        carnoshorts.add("浙");
        carnoshorts.add("皖");
        carnoshorts.add("闽");
        carnoshorts.add("赣");
        carnoshorts.add("鲁");
        carnoshorts.add("鄂");
        carnoshorts.add("湘");
        carnoshorts.add("粤");
        carnoshorts.add("桂");
        carnoshorts.add("琼");
        carnoshorts.add("渝");
        carnoshorts.add("川");
        carnoshorts.add("贵");
        carnoshorts.add("云");
        carnoshorts.add("藏");
        carnoshorts.add("陕");
        carnoshorts.add("甘");
        carnoshorts.add("青");
        carnoshorts.add("宁");
        carnoshorts.add("新");
        return carnoshorts;
    }

    /**
     * 计算两个坐标之间的距离，无法计算时返回 -1
     *
     * @return
     */
    public static double getDistance(LatLng paramLatLng1, LatLng paramLatLng2) {
        // Stays -1 when either coordinate is null or CoordUtil cannot convert it to a point.
        double d = -1.0D;
        if ((paramLatLng1 != null) && (paramLatLng2 != null)) {
            Point localPoint1 = CoordUtil.ll2point(paramLatLng1);
            Point localPoint2 = CoordUtil.ll2point(paramLatLng2);
            if ((localPoint1 != null) && (localPoint2 != null))
                d = CoordUtil.getDistance(localPoint1, localPoint2);
        }
        return d;

    }

    /**
     * 旋转图片
     *
     * @param bitmap
     * @return
     */
    public static Bitmap createPhotos(Bitmap bitmap) {
        // A null input is returned as null.
        if (bitmap == null) {
            return bitmap;
        } else {
            Matrix m = new Matrix();
            try {
                // Rotates 90° clockwise about the centre. createBitmap applies the matrix and
                // swaps the dimensions, so a 300×400 bitmap becomes 400×300, and the filter flag
                // smooths the result.
                m.setRotate(90, (float) (bitmap.getWidth() / 2),
                        (float) (bitmap.getHeight() / 2));
                Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                return bmp2;
            } catch (Exception e) {
                System.out.print("创建图片失败！" + e);
            }
            // After an exception the original, unrotated bitmap is returned.
            return bitmap;
        }
    }

    /**
     * 对图片进行压缩处理
     *
     * @param bImage
     * @return
     */
    public static String bitmapNewWaH(String bImage, Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        BitmapFactory.decodeFile(bImage, opts);
        // 原始宽高
        int imageWidth = opts.outWidth;
        int imageHigh = opts.outHeight;
        int aa = 640;
        // 设置取值宽高
        int size = 1;
        int dtImage = 0;
        if (imageHigh > imageWidth) {
            dtImage = imageHigh;
        } else {
            dtImage = imageWidth;
        }
        // Sample size is the longer side divided by 640, rounded. A 4000×3000 photo gives 6.25, so
        // 6, and decodes to about 666×500; an 800 px photo gives 1.25, so 1. Results below 1 are
        // clamped to 1.
        size = Math.round((float) dtImage / aa);
        if (size < 1) {
            size = 1;
        }
        opts.inSampleSize = size;
        opts.inJustDecodeBounds = false;
        opts.inTargetDensity = 1;
        Bitmap bitmap = BitmapFactory.decodeFile(bImage, opts);
        // A file that cannot be decoded yields null here, and then nothing is saved.
        if (bitmap == null) {
            return null;
        }
        int recbWidth = bitmap.getWidth();
        int recbHigh = bitmap.getHeight();
        Bitmap newbitmap=null;
        // Portrait results are rotated to landscape, so the saved image is wider than tall unless
        // rotation fails.
        if (recbHigh > recbWidth) {
            newbitmap = CommontUtils.createPhotos(bitmap);
        }
        else{
            newbitmap=bitmap;
        }
        // The image is fitted through Util.fitBitmap with 640, encoded as JPEG at quality 80, and
        // written to disk; the saved path, or null, is returned.
        newbitmap= Util.fitBitmap(newbitmap,640);
        byte[] bytes = CommontUtils.BitmaptoBytes(newbitmap);
        String sdcardPath = SavePicturetoSdcard(bytes, context);
        return sdcardPath;
    }
    /**
     * 将位图保存到本地
     */
    private static String SavePicturetoSdcard(byte[] bitmap, Context context) {
        File file;
        String imgpath=null;

        try {
            // A null or zero-length array skips writing, so null is returned.
            if (bitmap != null && !bitmap.equals("") && bitmap.length > 0) {
                String path = FileUtils.getDir("KCKP", context);
                // The file goes under the "KCKP" directory from FileUtils with a name from
                // dateformaterfilename; any exception is printed, and null is returned.
                file = new File(path, FileUtils.dateformaterfilename());
                FileUtils.writeFile(bitmap, file.getAbsolutePath(),false);
                imgpath=file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgpath;

    }

    //对字符串进行编码
    public  static String encodeUrlString(String url){
        String temp=null;
        try {
            // URLEncoder uses form encoding, which turns spaces into "+"; replacing "+" gives %20.
            // A literal "+" in the input was already encoded as %2B, so it is unaffected.
            temp=URLEncoder.encode(url, "UTF-8").replaceAll("\\+", "%20");
            temp=temp.replaceAll("%3A", ":").replaceAll("%2F", "/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  temp;
    }

    public static int getWeacherIcon(String weather) {
        // Checks run in order with prefix matching. "雷阵雨伴有冰雹" is tested before "雷阵雨", so the
        // longer phrase gets its own icon. Fog, dust and haze need an exact match, unmatched text
        // gets the unknown icon, and a null argument throws.
        if (weather.startsWith("晴"))
            return R.mipmap.wea_qingtian;
        else if (weather.startsWith("多云"))
            return R.mipmap.wea_duoyun;
        else if (weather.startsWith("阴"))
            return R.mipmap.wea_yintian;
        else if(weather.startsWith("雷阵雨伴有冰雹"))
            return R.mipmap.wea_yujiabingbao;
        else if (weather.startsWith("雷阵雨"))
            return R.mipmap.wea_leizhenyu;
        else if(weather.startsWith("雨夹雪"))
            return R.mipmap.wea_yujiaxue;
        else if(weather.startsWith("小雨")||weather.startsWith("阵雨"))
            return R.mipmap.wea_xiaoyu;
        else if(weather.startsWith("中雨"))
            return R.mipmap.wea_zhongyu;
        else if(weather.startsWith("大雨"))
            return R.mipmap.wea_dayu;
        else if(weather.startsWith("暴雨")||weather.startsWith("大暴雨"))
            return R.mipmap.wea_baoyu;
        else if(weather.startsWith("特大暴雨"))
            return R.mipmap.wea_tedabaoyu;
        else if(weather.startsWith("小雪")||weather.startsWith("阵雪"))
            return R.mipmap.wea_xiaoxue;
        else if(weather.startsWith("中雪"))
            return R.mipmap.wea_zhognxue;
        else if(weather.startsWith("大雪"))
            return R.mipmap.wea_daxue;
        else if(weather.startsWith("暴雪"))
            return R.mipmap.wea_dabaoxue;
        else if(TextUtils.equals(weather,"雾"))
            return R.mipmap.wea_wu;
        else if(TextUtils.equals(weather,"浮尘"))
            return R.mipmap.wea_fuchen;
        else if(TextUtils.equals(weather,"扬沙"))
            return R.mipmap.wea_shachen;
        else if(TextUtils.equals(weather,"沙尘暴"))
            return R.mipmap.wea_shachenbao;
        else if(TextUtils.equals(weather,"霾"))
            return R.mipmap.wea_wumai;
        else if(weather.startsWith("风"))
            return R.mipmap.wea_feng;
        else if(weather.startsWith("大风"))
            return R.mipmap.wea_dafeng;
        else if(weather.startsWith("飓风"))
            return R.mipmap.wea_jufeng;
        else
            return R.mipmap.wea_weizhi;
    }

    public static String getPeccancyStr(String broke_type) {
        // Codes "0" to "4" get specific labels; null or any other value gets the generic 违章行为.
        return TextUtils.equals(broke_type,"0")?"逆行":
                (TextUtils.equals(broke_type,"1")?"强行加塞":
                        (TextUtils.equals(broke_type,"2")?"骑压实线、导流线":
                                (TextUtils.equals(broke_type,"3")?"闯红灯":
                                        (TextUtils.equals(broke_type,"4")?"违章停车":"违章行为"))));
    }

    public static String getNotifyStr(int type){
        // Types 0 to 2 get specific titles, and any other value gets the generic 相关提醒.
        return type==0?"驾驶证期满换证提醒":(type==1?"车辆年险提醒":(type==2?"交强险保单提醒":"相关提醒"));
    }

    public static  String getNotifyInfo(int type){
        // Unlike getNotifyStr, an unknown type here yields an empty string.
        return type==0?"您的驾驶证即将期满，请尽快安排换证":(type==1?"已到年检时间，请尽快安排年检":(type==2?"交强险即将失效，请尽快安排续费":""));
    }

    public static String getImgTypeStr(String type){
        // "30" and every unlisted or null code map to the same 补充说明图片 label.
        return  TextUtils.equals(type,"31")?"车辆及禁停标志、标线":
                (TextUtils.equals(type,"32")?"车辆及地标性建筑":
                        (TextUtils.equals(type,"33")?"车牌号照片":
                                (TextUtils.equals(type,"34")?"驾驶证照片":
                                        (TextUtils.equals(type,"35")?"违章行为":
                                                (TextUtils.equals(type,"30")?"补充说明图片":"补充说明图片")))));
    }

    /**
     * Returns a new list on each call, and the numbering is part of each string.
     */
    public static List<String> getComplainTypes(){
        List<String> lists=new ArrayList<>();
        lists.add("1.交警审核事故照片用时过长");
        lists.add("2.交警未向我推荐快处快赔");
        lists.add("3.定损照片审核时间过长");
        lists.add("4.车损低于五千，保险公司没让我进行线上理赔");
        lists.add("5.其他");
        return lists;
    }

    public static boolean isChinaName(String name) {
        if (TextUtils.isEmpty(name)){
            return false;
        }else {
            // Two to sixteen characters, all in the CJK range U+4E00–U+9FA5; matches() requires
            // the whole string to fit, so mixed text fails.
            final String NAME="[\u4e00-\u9fa5]{2,16}";
            return Pattern.compile(NAME).matcher(name).matches();
        }
    }

    public static boolean isAccount(String name) {
        if (TextUtils.isEmpty(name)){
            return false;
        }else {
            // Six to ten letters or digits, and the lookahead rejects all digits. "abc123" and
            // "abcdef" pass; "123456" fails.
            final String NAME="^(?![0-9]+$)[0-9A-Za-z]{6,10}$";
            return Pattern.compile(NAME).matcher(name).matches();
        }
    }

    public static boolean isBank(String name) {
        if (TextUtils.isEmpty(name)){
            return false;
        }else {
            // Any non-empty run of ASCII digits passes; length is not checked.
            final String NAME="^[0-9]+$";
            return Pattern.compile(NAME).matcher(name).matches();
        }
    }
    public static boolean isPassword(String name) {
        if (TextUtils.isEmpty(name)){
            return false;
        }else {
            // Six to fifteen letters or digits. The two lookaheads reject all-digit and all-letter
            // strings, so "abc123" passes and "abcdef" fails.
            final String NAME="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,15}$";
            return Pattern.compile(NAME).matcher(name).matches();
        }
    }
    public static boolean isCarvin(String name) {
        if (TextUtils.isEmpty(name)){
            return false;
        }
        // Any non-empty string is accepted.
        return true;
    }
    public static boolean isEngine(String name) {

        if (TextUtils.isEmpty(name)){
            return false;
        }else {
        // Letters and digits only, with length 1 or more.
        final String ENGINE="^[a-zA-Z0-9]+$";
            return Pattern.compile(ENGINE).matcher(name).matches();
        }
    }

    //根据驾驶证信息和行驶证信息的完整程度，计算绑定状态(0~3)并保存到 binding_car
    public static void setBindData(String response_date) {
        int car_state;
        int irdrv_state;
        // The response is deserialized into an EntityBean; a missing "data" node leaves both parts
        // absent, which gives binding_car 0.
        EntityBean enDate = (EntityBean) JSONSerializer.getInstance().DeSerialize(response_date, EntityBean.class);
        EntityBean datas = enDate.getBean("data");
        EntityBean usebean = null;
        EntityBean[] usesjs = null;
        if (datas != null) {
            usebean = datas.getBean("use");
            usesjs = datas.getBeans("car");
        }
        if (usebean == null) {
            irdrv_state = 0;
        } else {
            // The driver state is 0 with no "use" node, 2 when card number, licence image and file
            // number are all non-empty, and 1 otherwise.
            String cardno = usebean.getString("cardno");
            String drivernoimg = usebean.getString("drivernoimg");
            String driverfileno = usebean.getString("driverfileno");
            if (!TextUtils.isEmpty(cardno) && !TextUtils.isEmpty(drivernoimg) && !TextUtils.isEmpty(driverfileno)) {
                irdrv_state = 2;
            } else {
                irdrv_state = 1;
            }
        }
        if (usesjs == null) {
            car_state = 0;
        } else {
            // Only the first entry of the car array is checked; it is complete, state 2, only when
            // all four fields are non-empty.
            EntityBean usesj = usesjs[0];
            String carno = usesj.getString("carno");
            String cartype = usesj.getString("cartype");
            String drivingnoimg = usesj.getString("drivingnoimg");
            String identificationnum = usesj.getString("identificationnum");
            if (!TextUtils.isEmpty(identificationnum)
                    && !TextUtils.isEmpty(drivingnoimg) && !TextUtils.isEmpty(cartype) && !TextUtils.isEmpty(carno)
                    ) {
                car_state = 2;
            } else {
                car_state = 1;
            }
        }
        // In effect, binding_car is 3 when both parts are complete, 2 when only the driver part is
        // complete, 1 when only the car part is complete, and 0 otherwise.
        if (irdrv_state == 0 && car_state == 0) {
            PrefUtils.setInt(BaseApplication.getContext(), "binding_car", 0);
        } else if (irdrv_state == 0 && car_state == 1) {
            PrefUtils.setInt(BaseApplication.getContext(), "binding_car", 0);
        } else if (irdrv_state == 0 && car_state == 2) {
            PrefUtils.setInt(BaseApplication.getContext(), "binding_car", 1);
        } else if (irdrv_state == 1 && car_state == 0) {
            PrefUtils.setInt(BaseApplication.getContext(), "binding_car", 0);
        } else if (irdrv_state == 1 && car_state == 1) {
            PrefUtils.setInt(BaseApplication.getContext(), "binding_car", 0);
        } else if (irdrv_state == 1 && car_state == 2) {
            PrefUtils.setInt(BaseApplication.getContext(), "binding_car", 1);
        } else if (irdrv_state == 2 && car_state == 0) {
            PrefUtils.setInt(BaseApplication.getContext(), "binding_car", 2);
        } else if (irdrv_state == 2 && car_state == 1) {
            PrefUtils.setInt(BaseApplication.getContext(), "binding_car", 2);
        } else {
            PrefUtils.setInt(BaseApplication.getContext(), "binding_car", 3);
        }
    }
}

/*
 * Each public method packs its arguments into an EntityBean with bean() and passes it to post()
 * together with a URLConstant method path. post() hands the request to LoadDataManagerCar and
 * adapts its listener to the RequestCallBack. The server address is looked up again by
 * getServerUrl() on every post(), so a new address in the application data applies from the next
 * request on. Photo files are turned into text by readImage() while the arguments are evaluated,
 * before post() starts. One shared instance is kept, built from the application context.
 */
package quarador.phone.com.bjjt_henan.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.FileUtils;

import java.io.File;

import quarador.phone.com.bjjt_henan.Constant.URLConstant;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.tinker.TinkerApplicationLike;
import quarador.phone.com.bjjt_henan.tinker.util.TinkerManager;

/**
 * The app's server calls: each one posts its arguments to its URLConstant path and answers with
 * the whole reply (an EntityBean with restate, redes and data) or with a message to show.
 */
public class ApiImpI {

    /**
     * post() passes the reply bean itself, typed as Object, to onSuccess, so callers cast it back
     * to EntityBean; onError always gets a ready-made text rather than an exception.
     */
    public interface RequestCallBack {
        void onSuccess(Object result);

        void onError(String error);
    }

    /**
     * Created on the first getInstance call and kept for as long as the class stays loaded.
     */
    private static ApiImpI instance;
    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep an Activity alive; it feeds LoadDataManagerCar and the fallback address string.
     */
    private Context context;

    private ApiImpI(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads making the first call at once cannot build two instances; only
     * the first call's context is used, and the context passed on any later call is ignored.
     */
    public static synchronized ApiImpI getInstance(Context context) {
        if (instance == null) {
            instance = new ApiImpI(context);
        }
        return instance;
    }

    /**
     * The server address the host set in the app data, or the configured one before that.
     */
    private String getServerUrl() {
        // getTinkerApplicationLike is typed as Object here; the instanceof test is also false for
        // null, which then falls through to the resource address.
        Object like = TinkerManager.getTinkerApplicationLike();
        if (like instanceof TinkerApplicationLike) {
            BaseApplication app = ((TinkerApplicationLike) like).getDataApp();
            // A null or empty address in the app data counts as unset.
            if (app != null && !TextUtils.isEmpty(app.getServerUrl())) {
                return app.getServerUrl();
            }
        }
        return context.getString(R.string.kckpServerUrl);
    }

    /**
     * Fills bean with alternating key/value arguments and returns it. A bean passed in is changed
     * in place, so the caller's object carries the added keys afterwards. Keys must be Strings,
     * otherwise the cast throws ClassCastException. An odd last argument has no value and is
     * skipped: with 5 arguments the loop runs for i = 0 and i = 2, then stops at i = 4 because 5 <
     * 5 is false.
     */
    private static EntityBean bean(EntityBean bean, Object... keyValues) {
        if (bean == null) {
            bean = new EntityBean();
        }
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            bean.set((String) keyValues[i], keyValues[i + 1]);
        }
        return bean;
    }

    private static String readImage(String path) {
        // A null or empty path gives null, so the request goes out with a null imageStr instead of
        // trying to read a file that isn't there.
        return TextUtils.isEmpty(path) ? null : FileUtils.File2byte(new File(path), true);
    }

    private void post(String method, EntityBean bean, final RequestCallBack callBack) {
        // The listener is created for each call; the address argument is read now, not stored when
        // the instance is built.
        LoadDataManagerCar.getInstance(context).callService(null, getServerUrl(), method, bean,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String taskId, String methodname, Object eb) {
                        // A null callback is allowed; the reply is then dropped silently.
                        if (callBack == null) {
                            return;
                        }
                        // Only an EntityBean counts as success; null or a reply of any other type
                        // is turned into the generic load-error text.
                        if (eb instanceof EntityBean) {
                            callBack.onSuccess(eb);
                        } else {
                            callBack.onError("数据加载有误，请稍后重试");
                        }
                    }

                    // Left empty: results are reported only from onSuccess and onError.
                    @Override
                    public void onFinished(String taskId, String methodname) {
                    }

                    @Override
                    public void onError(String taskId, String methodname, LoadDataManagerFather.ResultType type) {
                        if (callBack != null) {
                            // Only ResultType.NoNetWorks gets the no-network text; every other
                            // error type is reported with the timeout text, whatever its cause.
                            callBack.onError(type == LoadDataManagerFather.ResultType.NoNetWorks
                                    ? "无网络连接，请检查您的网络" : "连接超时，请检查网络后重试。");
                        }
                    }
                });
    }

    // ---------- login and account ----------

    public void login(String uid, String pwd, RequestCallBack callBack) {
        // Carries only uid and pwd, with no token.
        post(URLConstant.LOGIN, bean(null, "uid", uid, "pwd", pwd), callBack);
    }

    public void loginByPhone(String phone, String code, RequestCallBack callBack) {
        // Same shape as login, but with the phone number and a verification code instead of a
        // password.
        post(URLConstant.LOGIN_PHONE, bean(null, "phone", phone, "code", code), callBack);
    }

    public void registeredByPhone(String phone, String code, String longitude, String latitude, RequestCallBack callBack) {
        // The coordinates are strings built by the caller and are passed on unchanged.
        post(URLConstant.REGISTER_PHONE, bean(null, "phone", phone, "code", code,
                "longitude", longitude, "latitude", latitude), callBack);
    }

    public void isRegister(String phone, RequestCallBack callBack) {
        post(URLConstant.IS_REGISTER, bean(null, "phone", phone), callBack);
    }

    public void picCodeCreate(RequestCallBack callBack) {
        // bean(null) with no pairs sends an empty bean: this request has no parameters.
        post(URLConstant.CODECREATE, bean(null), callBack);
    }

    public void getValidCode(String phone, String imgCode, String imageId, RequestCallBack callBack) {
        // getPhoneCode below sends the same imgCode and imageId pair, but under newPhone instead
        // of phone.
        post(URLConstant.VALIDCODE, bean(null, "phone", phone, "imgCode", imgCode, "imageId", imageId), callBack);
    }

    public void getPhoneCode(String newPhone, String imgCode, String imageId, RequestCallBack callBack) {
        post(URLConstant.PHONECODE, bean(null, "newPhone", newPhone, "imgCode", imgCode, "imageId", imageId), callBack);
    }

    /**
     * ModifyPhoneView hands the user id first and the token fifth (its variable names are swapped).
     */
    public void modifyPhone(String uid, String oldPhone, String newPhone, String code, String token, String pwd, RequestCallBack callBack) {
        post(URLConstant.MODIFYPHONE, bean(null, "uid", uid, "oldPhone", oldPhone, "newPhone", newPhone,
                "code", code, "token", token, "pwd", pwd), callBack);
    }

    public void getAgreementCode(String phone, String type, RequestCallBack callBack) {
        post(URLConstant.KCKPAPPSENDVERCODE, bean(null, "phone", phone, "type", type), callBack);
    }

    // ---------- home, news and car services ----------

    public void bindState(String uid, String token, RequestCallBack callBack) {
        // Like most calls from here on, this carries the uid and token pair next to its own keys.
        post(URLConstant.QUERYBINDINGCARS, bean(null, "uid", uid, "token", token), callBack);
    }

    public void checkSign(String uid, String token, RequestCallBack callBack) {
        post(URLConstant.CHECK_SIGN, bean(null, "uid", uid, "token", token), callBack);
    }

    public void sign(String time, String uid, String token, RequestCallBack callBack) {
        // time is sent as text in whatever format the caller builds.
        post(URLConstant.SIGN, bean(null, "time", time, "uid", uid, "token", token), callBack);
    }

    public void insReport(String phone, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.INS_REPORT, bean(null, "phone", phone, "uid", uid, "token", token), callBack);
    }

    public void checkTime(String uid, String token, RequestCallBack callBack) {
        post(URLConstant.CHECKTIME, bean(null, "uid", uid, "token", token), callBack);
    }

    public void checkTimeIsWork(String uid, String token, String type, RequestCallBack callBack) {
        post(URLConstant.CHECK_TIMEISWORK, bean(null, "uid", uid, "token", token, "type", type), callBack);
    }

    public void searchNews(String uid, String token, String newsType, RequestCallBack callBack) {
        post(URLConstant.SEARCH_NEWS, bean(null, "uid", uid, "token", token, "newsType", newsType), callBack);
    }

    public void searchMoreNews(String uid, String token, String type, String lastId, String pageSize, RequestCallBack callBack) {
        // Paging keys lastId and pageSize arrive as strings already formatted by the caller,
        // unlike getCenterEvaluation, which converts ints.
        post(URLConstant.SEARCH_MORENEWS, bean(null, "uid", uid, "token", token, "type", type,
                "lastId", lastId, "pageSize", pageSize), callBack);
    }

    public void collectNews(String uid, String token, String id, RequestCallBack callBack) {
        post(URLConstant.COLLECT_NEWS, bean(null, "uid", uid, "token", token, "id", id), callBack);
    }

    public void checkCollect(String uid, String token, String id, RequestCallBack callBack) {
        post(URLConstant.CHECK_COLSTATE, bean(null, "uid", uid, "token", token, "id", id), callBack);
    }

    public void collectNewsList(String uid, String token, String lastId, String pageSize, RequestCallBack callBack) {
        post(URLConstant.NEWS_LIST, bean(null, "uid", uid, "token", token, "lastId", lastId, "pageSize", pageSize), callBack);
    }

    public void getWeather(String lon, String lat, String uid, String token, RequestCallBack callBack) {
        // Coordinates go under lon and lat here, while getSspAreaid and getAreaId use longitude
        // and latitude, and searchAccidents uses lat and lon; each method keeps its own spelling.
        post(URLConstant.GET_WEACHER, bean(null, "lon", lon, "lat", lat, "uid", uid, "token", token), callBack);
    }

    public void savePVInfo(String uid, String token, RequestCallBack callBack) {
        post(URLConstant.SAVE_PVINFO, bean(null, "uid", uid, "token", token), callBack);
    }

    public void getQicheDangAn(String phone, RequestCallBack callBack) {
        // The only method path built here: the method name is appended to the KCKPHNAPPREST
        // prefix.
        post(URLConstant.KCKPHNAPPREST + "getQicheDangAn", bean(null, "phone", phone), callBack);
    }

    public void driverCheck(String dayStr, RequestCallBack callBack) {
        // Sends dayStr alone, without uid or token; carWarranty and getOcrInfo likewise carry no
        // user keys.
        post(URLConstant.DRIVER_CHECK, bean(null, "dayStr", dayStr), callBack);
    }

    public void carInspect(String carno, String registertime, String cartype, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.CAR_INSPECT, bean(null, "carno", carno, "registertime", registertime,
                "cartype", cartype, "uid", uid, "token", token), callBack);
    }

    public void carWarranty(String insuredtime, RequestCallBack callBack) {
        post(URLConstant.CAR_WARRANTY, bean(null, "insuredtime", insuredtime), callBack);
    }

    public void searchPeccancy(String carno, String carCode, String engineno, String carType, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.SEARCH_PECCANCY, bean(null, "carno", carno, "carCode", carCode, "engineno", engineno,
                "carType", carType, "uid", uid, "token", token), callBack);
    }

    public void getSspAreaid(String longitude, String latitude, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.GET_AREAID, bean(null, "longitude", longitude, "latitude", latitude, "uid", uid, "token", token), callBack);
    }

    public void submitInfo(String appcaseno, String carno, String phone, String longitude, String latitude, String place,
                           String street, String carType, String areaid, String type, String uname, String uid,
                           String token, RequestCallBack callBack) {
        // All thirteen string arguments go under keys of the same name, in argument order.
        post(URLConstant.SUBMIT_INFO, bean(null, "appcaseno", appcaseno, "carno", carno, "phone", phone,
                "longitude", longitude, "latitude", latitude, "place", place, "street", street, "carType", carType,
                "areaid", areaid, "type", type, "uname", uname, "uid", uid, "token", token), callBack);
    }

    /**
     * The picture at filePath goes as Base64 text under imageStr.
     */
    public void submitcaseimg(String appcaseno, String longitude, String latitude, String address, String filePath,
                              int imgType, String date, String areaid, String shoottype, String uid, String token,
                              RequestCallBack callBack) {
        // readImage runs on the calling thread while the arguments are evaluated, so a large photo
        // is read before post() is reached; imgType is sent as its decimal text, for example 3
        // becomes "3".
        post(URLConstant.SUBMIT_CASEIMAGE, bean(null, "appcaseno", appcaseno, "longitude", longitude,
                "latitude", latitude, "address", address, "imageStr", readImage(filePath),
                "imgType", String.valueOf(imgType), "date", date, "areaid", areaid, "shoottype", shoottype,
                "uid", uid, "token", token), callBack);
    }

    public void searchCpsCenter(String centername, String uid, String token, String type, String longitude, String latitude, RequestCallBack callBack) {
        post(URLConstant.SEARCH_CPSCENTER, bean(null, "centername", centername, "uid", uid, "token", token,
                "type", type, "longitude", longitude, "latitude", latitude), callBack);
    }

    public void searchCpsCenterDetail(String centerid, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.GET_CENTERDETAILS, bean(null, "centerid", centerid, "uid", uid, "token", token), callBack);
    }

    public void sendServiceCenter(String appcaseno, String centerid, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.SEND_SERVICECENTER, bean(null, "appcaseno", appcaseno, "centerid", centerid, "uid", uid, "token", token), callBack);
    }

    public void bindServiceCenter(String appcaseno, String centerid, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.BIND_SERVICECENTER, bean(null, "appcaseno", appcaseno, "centerid", centerid, "uid", uid, "token", token), callBack);
    }

    public void getCenterEvaluation(String centerid, String uid, String token, int pagenum, int pageSize, RequestCallBack callBack) {
        // pagenum and pageSize are ints turned into decimal strings; for example, page 2 with 10
        // per page sends "2" and "10". getRedpackageList does the same.
        post(URLConstant.GET_CENTEREVALUATION, bean(null, "centerid", centerid, "uid", uid, "token", token,
                "pagenum", String.valueOf(pagenum), "pageSize", String.valueOf(pageSize)), callBack);
    }

    public void submitComplain(String name, String phone, String content, String types, String uid, String token, RequestCallBack callBack) {
        // types is passed through as a single string.
        post(URLConstant.COMPLAIN, bean(null, "name", name, "phone", phone, "content", content, "types", types,
                "uid", uid, "token", token), callBack);
    }

    public void searchCenters(String appcaseno, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.KCKPSEARCHCPSCENTER, bean(null, "appcaseno", appcaseno, "uid", uid, "token", token), callBack);
    }

    public void searchAccidents(String lat, String lon, String minutes, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.SEARCH_ACCIDENTS, bean(null, "lat", lat, "lon", lon, "minutes", minutes, "uid", uid, "token", token), callBack);
    }

    // ---------- personal centre ----------

    public void getRedpackageList(int pagenum, int pageSize, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.GET_PROPERTYLIST, bean(null, "pagenum", String.valueOf(pagenum),
                "pageSize", String.valueOf(pageSize), "uid", uid, "token", token), callBack);
    }

    public void getProperty(String uid, String token, RequestCallBack callBack) {
        post(URLConstant.GET_PROPERTY, bean(null, "uid", uid, "token", token), callBack);
    }

    public void getCarOwner(String carownername, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.KCKPAPPGETCAROWNER, bean(null, "carownername", carownername, "uid", uid, "token", token), callBack);
    }

    public void addDriverInfo(String uid, String token, String realName, String identityNum, String fileNum,
                              String imageStr, String day, RequestCallBack callBack) {
        // imageStr is taken as text the caller has already prepared; only submitcaseimg and
        // uploadFile read a file themselves.
        post(URLConstant.ADD_DRIVERINFO, bean(null, "uid", uid, "token", token, "realName", realName,
                "identityNum", identityNum, "fileNum", fileNum, "imageStr", imageStr, "day", day), callBack);
    }

    public void modifyDriverinfo(String cardId, String identityNum, String realName, String fileNum, String token,
                                 String imageStr, String day, RequestCallBack callBack) {
        // Identifies the record by cardId and sends token, but no uid.
        post(URLConstant.MODIFY_DRIVERINFO, bean(null, "cardId", cardId, "identityNum", identityNum,
                "realName", realName, "fileNum", fileNum, "token", token, "imageStr", imageStr, "day", day), callBack);
    }

    public void getOcrInfo(String imageStr, String type, RequestCallBack callBack) {
        // The image goes under imageStr as text prepared by the caller, with only type next to it.
        post(URLConstant.OCR_INFO, bean(null, "imageStr", imageStr, "type", type), callBack);
    }

    public void feedback(String uid, String token, String name, String phone, String content, RequestCallBack callBack) {
        post(URLConstant.FEED_BACK, bean(null, "uid", uid, "token", token, "name", name, "phone", phone,
                "content", content), callBack);
    }

    public void getAllSuggests(String uid, String token, RequestCallBack callBack) {
        post(URLConstant.GET_SUGGESTS, bean(null, "uid", uid, "token", token), callBack);
    }

    public void snapshotDetails(String appcaseno, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.SNAPSHOT_DETAILS, bean(null, "appcaseno", appcaseno, "uid", uid, "token", token), callBack);
    }

    public void searchSnapshot(String phone, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.SEARCH_SNAPSHOT, bean(null, "phone", phone, "uid", uid, "token", token), callBack);
    }

    /**
     * All insurers (data is their list).
     */
    public void searchCplist(String uid, String token, RequestCallBack callBack) {
        post(URLConstant.SEARCH_CPLIST, bean(null, "uid", uid, "token", token), callBack);
    }

    /**
     * All insurers plus those of the case's two cars (data is a bean).
     */
    public void searchCplist(String uid, String token, String casecarno, String appcaseno, RequestCallBack callBack) {
        // Uses the same path as the two-argument form; only the casecarno and appcaseno keys tell
        // the two requests apart.
        post(URLConstant.SEARCH_CPLIST, bean(null, "uid", uid, "token", token, "casecarno", casecarno,
                "appcaseno", appcaseno), callBack);
    }

    public void searchCpsNum(String uid, String token, String carno, String frameno, String appcaseno, RequestCallBack callBack) {
        // Besides uid and token, the car is given by carno and frameno, within the case appcaseno.
        post(URLConstant.SEARCH_CPSNUM, bean(null, "uid", uid, "token", token, "carno", carno,
                "frameno", frameno, "appcaseno", appcaseno), callBack);
    }

    /**
     * The insurer names and codes of insBean go along as keys of their own.
     */
    public void addAcccarhen(String carType, String carnum, String frameno, String engineno, String imageStr, String uid,
                             String token, String reTime, EntityBean insBean, String insDay, RequestCallBack callBack) {
        // When insBean is not null it receives these keys itself, so the caller's bean is modified
        // and still holds them after the call; a null insBean gives a fresh bean with only these
        // keys.
        post(URLConstant.ADD_ACCCARHEN, bean(insBean, "carType", carType, "carnum", carnum, "frameno", frameno,
                "engineno", engineno, "imageStr", imageStr, "uid", uid, "token", token, "reTime", reTime,
                "insDay", insDay), callBack);
    }

    public void modifyCar(String carId, String uid, String carnum, String frameno, String engineno, String carType,
                          String token, String imageStr, String insDay, String reTime, EntityBean insBean,
                          RequestCallBack callBack) {
        // Adds carId to the same car keys as addAcccarhen and merges them into insBean in the same
        // way.
        post(URLConstant.MODIFYCAR, bean(insBean, "carId", carId, "uid", uid, "carnum", carnum, "frameno", frameno,
                "engineno", engineno, "carType", carType, "token", token, "imageStr", imageStr, "insDay", insDay,
                "reTime", reTime), callBack);
    }

    public void deleteCar(String carId, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.DELETECAR, bean(null, "carId", carId, "uid", uid, "token", token), callBack);
    }

    // ---------- cases ----------

    public void accidentDetails(String casenumber, String phone, String uid, String token, RequestCallBack callBack) {
        // The case is named by casenumber here, where the other case calls use appcaseno.
        post(URLConstant.ACCIDENT_DETAILS, bean(null, "casenumber", casenumber, "phone", phone, "uid", uid, "token", token), callBack);
    }

    public void getPasImgUrl(String uid, String token, String appcaseno, String imgType, RequestCallBack callBack) {
        post(URLConstant.GET_PASIMGURL, bean(null, "uid", uid, "token", token, "appcaseno", appcaseno, "imgType", imgType), callBack);
    }

    public void searchAllCase(String uid, String phone, String caseType, String token, RequestCallBack callBack) {
        // caseType selects which cases are listed and is sent as given.
        post(URLConstant.ALLCASES, bean(null, "uid", uid, "phone", phone, "caseType", caseType, "token", token), callBack);
    }

    public void getAreaId(String longitude, String latitude, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.CHECKAREAID, bean(null, "longitude", longitude, "latitude", latitude, "uid", uid, "token", token), callBack);
    }

    public void checkImgIsOver(String uid, String token, String type, String appcaseno, RequestCallBack callBack) {
        // type and appcaseno are sent as given, together with the user pair.
        post(URLConstant.CHECK_IMGOVER, bean(null, "uid", uid, "token", token, "type", type, "appcaseno", appcaseno), callBack);
    }

    /**
     * The photo's bean (appcaseno, uid, token, image facts) goes with the type and, under imageStr,
     * the picture at path as Base64 text.
     */
    public void uploadFile(EntityBean bean, String type, String path, RequestCallBack callBack) {
        // The caller's bean is changed in place and keeps type and imageStr after the call; a null
        // bean gives a request with only these two keys.
        post(URLConstant.UPLOAD_FILE, bean(bean, "type", type, "imageStr", readImage(path)), callBack);
    }

    public void submitImageInfo(String appcaseno, String uid, String token, String imageInfo, RequestCallBack callBack) {
        // imageInfo is one string assembled by the caller.
        post(URLConstant.SUBMIT_IMAGEINFO, bean(null, "appcaseno", appcaseno, "uid", uid, "token", token,
                "imageInfo", imageInfo), callBack);
    }

    public void receiveCallBack(String msgId, String msgtype, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.RECEIVEMSG_CALLBACK, bean(null, "msgId", msgId, "msgtype", msgtype, "uid", uid, "token", token), callBack);
    }

    public void searchUnMsg(String appcaseno, String msgtype, String uid, String token, RequestCallBack callBack) {
        // msgtype selects which kind of unreceived message is queried for the case.
        post(URLConstant.SEARCH_UNRECEIVEMSG, bean(null, "appcaseno", appcaseno, "msgtype", msgtype, "uid", uid, "token", token), callBack);
    }

    public void telAlarm(String uid, String token, String appcaseno, RequestCallBack callBack) {
        post(URLConstant.TEL_ALARM, bean(null, "uid", uid, "token", token, "appcaseno", appcaseno), callBack);
    }

    public void giveupIsass(String appcaseno, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.GIVEUP_ISASS, bean(null, "appcaseno", appcaseno, "uid", uid, "token", token), callBack);
    }

    public void checkDriving(String uid, String token, String othercarno, String otherframeno, String name, RequestCallBack callBack) {
        post(URLConstant.CHECK_DRIVING, bean(null, "uid", uid, "token", token, "othercarno", othercarno,
                "otherframeno", otherframeno, "name", name), callBack);
    }

    public void saveCpstype(String appcaseno, String uid, String token, String type, RequestCallBack callBack) {
        // type is stored against the case given by appcaseno.
        post(URLConstant.SAVE_CPSTYPE, bean(null, "appcaseno", appcaseno, "uid", uid, "token", token, "type", type), callBack);
    }

    public void getCenterid(String appcaseno, String uid, String token, RequestCallBack callBack) {
        post(URLConstant.GET_SERVICECENTERID, bean(null, "appcaseno", appcaseno, "uid", uid, "token", token), callBack);
    }

    /**
     * The scores and review of bean go along as keys of their own.
     */
    public void submitEvaluation(String appcaseno, EntityBean bean, String isonline, String uid, String token, RequestCallBack callBack) {
        // bean is changed in place, as in uploadFile; a null bean sends only the four keys added
        // here.
        post(URLConstant.SUBMIT_CENTEREVALUATION, bean(bean, "appcaseno", appcaseno, "isonline", isonline,
                "uid", uid, "token", token), callBack);
    }
}

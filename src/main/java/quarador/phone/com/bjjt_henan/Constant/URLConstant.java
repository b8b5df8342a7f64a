/*
 * Holds the server host, a port and the relative REST endpoint paths the app calls. Each endpoint
 * is a compile-time constant built by concatenating a path prefix with an operation name. For
 * example, LOGIN resolves to "kckphnapprest/applogin". APPBASE and KCKPHNAPPREST hold the same
 * text, so the two groups below differ only in which constant they reference. Because every field
 * is a constant expression, the compiler inlines the values into classes that use them. Changing a
 * value therefore needs those classes recompiled, not just this one.
 */
package quarador.phone.com.bjjt_henan.Constant;

public class URLConstant {
    /**
     * A bare host name with no scheme or port; the port is kept separately in REC_PORT.
     */
    public static final String HOST="appserver.example";
    /**
     * Stored as a String, not an int, so it can be concatenated into an address without
     * conversion.
     */
    public static final String REC_PORT="9100";
    /**
     * Prefix for the second group of endpoints below; it must end with "/" because each operation
     * name is appended directly after it.
     */
    public static final String APPBASE = "kckphnapprest/";
    /**
     * Same text as APPBASE, so an endpoint built from either prefix gets the same path today.
     * Editing only one of them would move only the endpoints that reference it.
     */
    public static final String KCKPHNAPPREST="kckphnapprest/";
    /**
     * Resolves to "kckphnapprest/hnTelAlarmDirectly". Operation names are sent exactly as written,
     * including their mixed letter case.
     */
    public static final String TEL_ALARM = KCKPHNAPPREST+"hnTelAlarmDirectly"; // 电话报警
    public static final String LOGIN_PHONE = KCKPHNAPPREST+"apploginbyphone"; // 手机号码登录
    public static final String REGISTER_PHONE = KCKPHNAPPREST+"appregisteredhenbyphone"; // 手机注册
    public static final String INS_REPORT = KCKPHNAPPREST+"hnkckpfastinsreport";//快速报案
    public static final String SIGN = KCKPHNAPPREST+"hnkckpsignin";//签到
    public static final String SEARCH_PECCANCY = KCKPHNAPPREST+"hnkckpsearchillegalrecord";//查询违法记录
    public static final String GRAP_MONEY = KCKPHNAPPREST+"hnkckpgrapmoney";//绑定银行卡数据
    public static final String SEARCH_CPLIST = KCKPHNAPPREST+"kckpSearchCpList";//查询会员商家信息
    public static final String SAVE_PVINFO = KCKPHNAPPREST+"kckpsavejguserinfo";//存储门店商家信息
    public static final String SAVE_CPSTYPE = KCKPHNAPPREST+"saveCpstype";
    public static final String SEARCH_MORENEWS = KCKPHNAPPREST+"appsearchmorenews";//查询更新更多新闻资讯
    public static final String GET_PASIMGURL = KCKPHNAPPREST+"GetSucPassImgUrl";//获取定损图片
    //车机接口
    public static final String GET_PROPERTY = KCKPHNAPPREST+"hnkckpgetproperty";//获取车机重要属性信息
    /**
     * Differs from GET_PROPERTY only by the "list" suffix, giving
     * "kckphnapprest/hnkckpgetpropertylist".
     */
    public static final String GET_PROPERTYLIST = KCKPHNAPPREST+"hnkckpgetpropertylist";//获取车机重要属性集合
    public static final String CAR_INSPECT = KCKPHNAPPREST+"hnkckpcarinspection";//车辆年检
    public static final String CAR_WARRANTY = KCKPHNAPPREST+"hnkckpcarwarrantyAS";//保修预约
    public static final String GET_LOCATION = KCKPHNAPPREST+"hnkckpgetlocation";//平台与车机位置同步
    public static final String GET_WEACHER = KCKPHNAPPREST+"hnkckpgetweather";//查询城市天气信息
    /**
     * From here on, some constants are named after their path segment and carry no descriptive
     * comment; the resolved value, here "kckphnapprest/zdsubmitcaseimageinfor", is the authority.
     */
    public static final String ZDSUBMITCASEIMAGEINFOR= KCKPHNAPPREST+"zdsubmitcaseimageinfor";//报案并提交图片
    public static final String SUBMITCASEINFOR= KCKPHNAPPREST+"submitCaseInfor";
    public static final String SUBMITCASEINFORINSCOMPANY= KCKPHNAPPREST+"submitCaseInforInscompany";
    public static final String SENDINPUTBANKMSG= KCKPHNAPPREST+"sendInputBankMsg";

    /**
     * This group concatenates APPBASE, for example "kckphnapprest/applogin"; the result is
     * identical to using KCKPHNAPPREST.
     */
    public static final String LOGIN = APPBASE + "applogin";//登录
    public static final String VALIDCODE = APPBASE + "appgetvalidcode";//获取验证码
    public static final String COLLECT_NEWS = APPBASE + "appcollectnews";//收藏新闻
    public static final String DELETECAR = APPBASE + "appdeletecar";//删除车辆
    public static final String CODECREATE = APPBASE + "appcodecreater";//分享生成二维码
    public static final String BIND_SERVICECENTER = APPBASE + "kckpCasenoCenterid";//绑定服务站
    public static final String GET_SERVICECENTERID = APPBASE + "kckpCasenogetCenterid";//查询服务站
    public static final String MODIFYCAR = APPBASE + "appmodifyacccarhenfive";//修改车辆
    public static final String CHECKAREAID = APPBASE + "checkAreaidIsHN";//地区是否是河南
    public static final String CHECKTIME = APPBASE + "checkTimeIsTrue";
    /**
     * The only path without the shared prefix. Its trailing "/" means whatever follows is appended
     * directly after it.
     */
    public static final String CHECKVERSION = "appgetversion/lbcp_getAppVersion/";//版本更新
    public static final String SEARCH_UNRECEIVEMSG = APPBASE + "zdsearchunreceivemsg";//查询未接收过的消息
    public static final String RECEIVEMSG_CALLBACK = APPBASE + "zdreceivermsgcallback";//消息接收调用
    public static final String SEARCH_NEWS = APPBASE + "appsearchnews";//查询周边新闻资讯
    public static final String MODIFYPHONE = APPBASE + "appmodifyphone";//修改手机号码NewPhone
    public static final String NEWS_LIST = APPBASE + "appcollectnewslist";//新闻列表
    public static final String APPGETCODEVALUE = APPBASE + "appGetCodeValue";//获取代码值
    public static final String IS_REGISTER = APPBASE + "hnkckpisregister";
    public static final String CHECK_SIGN = APPBASE + "hnkckpissignin";
    public static final String ACCIDENT_DETAILS = APPBASE + "kckpAccidentDetails";
    public static final String CHECK_CARVALID = APPBASE + "CheckAllCarValid";
    public static final String PHONECODE = APPBASE + "appgetmodfiyphonecode";
    public static final String FEED_BACK = APPBASE + "kckpServiceSuggestion";//反馈
    public static final String COMPLAIN = APPBASE + "kckpServicecomplaint";//投诉
    public static final String SEARCH_ACCIDENTS = APPBASE + "hnkckpsearchaccidents";//事故记录
    public static final String SNAPSHOT_DETAILS = APPBASE + "kckpsspaccidentdetails";//事故详情
    public static final String SUBMIT_INFO = APPBASE + "sspsubmitCaseInfor";
    public static final String SUBMIT_IMAGEINFO = APPBASE + "submitCpsImageinfor";//定损单图片提交
    public static final String DRIVER_CHECK = APPBASE + "hnkckpdrivercheck";//驾驶证检测
    public static final String CHECK_COLSTATE = APPBASE + "appcheckcolstate";//查询收藏状态
    public static final String ADD_ACCCARHEN = APPBASE + "appaddacccarhenfive";//添加车辆
    public static final String CHECK_DRIVING = APPBASE + "CheckDrivingVaild";//检测驾驶证是否过期
    public static final String CHECK_TIMEISWORK = APPBASE + "checkTimeIsWork";
    /**
     * Resolves to "kckphnapprest/hnkckpSearchCpsCenter", a different path from KCKPSEARCHCPSCENTER
     * ("kckphnapprest/kckpSearchCpsCenter") despite the similar names.
     */
    public static final String SEARCH_CPSCENTER = APPBASE + "hnkckpSearchCpsCenter";
    public static final String SUBMIT_CASEIMAGE = APPBASE + "sspsubmitcaseimageinfor";
    public static final String GET_SUGGESTS = APPBASE + "appGetAllSuggetlist";//一键拨号列表
    /**
     * Switches back to KCKPHNAPPREST for the rest of the class; the resulting prefix is the same.
     */
    public static final String ALLCASES = KCKPHNAPPREST + "kckpSearchAllCase";//事件查询
    public static final String SEARCH_SNAPSHOT = KCKPHNAPPREST + "kckpsspSearchAllCase";//事故快照
    public static final String QUERYBINDINGCARS = KCKPHNAPPREST + "kckpAppBindState";//查询已绑定车辆
    public static final String GIVEUP_ISASS = KCKPHNAPPREST + "kckpGiveupIsass";//未认证时放弃，清单车辆车牌号和VIN
    public static final String GIVEUP_CPS = KCKPHNAPPREST + "kckpGiveupCps";//放弃认证的服务商
    public static final String SEARCH_CPSS = KCKPHNAPPREST + "kckpSearchCps";
    public static final String SEND_SERVICECENTER = KCKPHNAPPREST + "kckpSendMsgtoCpsCenter";
    public static final String SEARCH_CPSNUM = KCKPHNAPPREST + "kckpSearchCpsNum";// 查询服务站个数
    public static final String GET_CENTEREVALUATION = KCKPHNAPPREST + "kckpgetEvaluation";// 获取评价
    public static final String SUBMIT_CENTEREVALUATION = KCKPHNAPPREST + "submitCpsCenterEvaluation";// 提交评价
    public static final String GET_CENTERDETAILS = KCKPHNAPPREST + "kckpgetCpsCenterEvaluation";//商家评价获取
    public static final String KCKPDISAGREE = KCKPHNAPPREST + "kckpDisagree";
    public static final String KCKPSERVICEEVALUATION = KCKPHNAPPREST + "kckpServiceEvaluation";// 评价
    public static final String KCKPAGREEDS = KCKPHNAPPREST + "kckpAgreeds";//同意定损单
    public static final String KCKPUPLOADPHOTOS = KCKPHNAPPREST + "kckpUploadPhotos";
    public static final String KCKPCREATEAPPCASENO = KCKPHNAPPREST + "kckpCreateAppCaseNo";
    public static final String KCKPSEARCHCPSCENTER = KCKPHNAPPREST + "kckpSearchCpsCenter";
    public static final String KCKPSEARCHCARS = KCKPHNAPPREST + "kckpSearchCars";
    public static final String KCKPCREATERESPONIMG = KCKPHNAPPREST + "kckpCreateResponImg";//服务商还原图
    public static final String KCKPAPPGETCAROWNER = KCKPHNAPPREST + "kckpAppgetCarOwner";//获取车主详细信息
    public static final String GET_AREAID = KCKPHNAPPREST + "sspappgetareaid";
    public static final String KCKPSAVEBANKCARDINFO = KCKPHNAPPREST + "kckpSaveBankCardInfo";
    /**
     * The constant name and its path segment differ: this resolves to
     * "kckphnapprest/webreceivedatafsdx", which is what the server receives.
     */
    public static final String KCKPAPPSENDVERCODE = KCKPHNAPPREST + "webreceivedatafsdx";
    public static final String UPLOAD_FILE = KCKPHNAPPREST + "hnkckpgetuploadfile";//上传头像
    public static final String OCR_INFO = KCKPHNAPPREST + "getOcrInfo";//图像识别
    /**
     * Like most entries here, the value ends without a slash, so it is a complete relative path
     * rather than a prefix.
     */
    public static final String CHECK_IMGOVER= KCKPHNAPPREST + "UpdateImgIsover";
    public static final String ADD_DRIVERINFO = KCKPHNAPPREST + "appcaradddrivercardinfo";// 驾驶员添加
    public static final String MODIFY_DRIVERINFO = KCKPHNAPPREST + "appcarmodifydriverinfotwo";// 驾驶员修改
}

/*
 * Names shared string keys and integer message codes, such as request and callback codes, as
 * compile-time constants for use across the app.
 */
package quarador.phone.com.bjjt_henan.Constant;

public class MsgConstant {
    public static final String TRAFFIC_NOTICE = "traffic_notice";
    public static final String HISTORY_CASE = "history_case";
    public static final String BINDING_CAR = "binding_car";
    public static final String USER_TOKEN = "user_token";
    public static final String LOGIN_PHONE = "login_phone";

    public static final int NEED_TYPE = 399;//选择类型
    public static final int FINSHTAKEPHOTO = 0x1101;//拍照完成返回
    public static final int PERMISSION = 0xe9;//权限回调
    public static final int RESUME = 0x12b;//界面返回恢复
}

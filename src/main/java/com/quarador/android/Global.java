/*
 * Holds process-wide app settings and session state (login, server and update addresses, version
 * info, app identifiers, display options, a code-value cache) on one shared Global object reached
 * through getInstance. Callers fill the fields through setters after startup and read them
 * anywhere through the getters. onCreate makes the shared object exist as soon as the application
 * starts. clean resets only the service client, while onDistory wipes most fields and drops the
 * shared reference, so the next getInstance call builds a fresh object.
 */
package com.quarador.android;

import android.app.Application;

import com.quarador.LEAP.BO.Extend.leapcodevalue;
import com.quarador.LEAP.Base.Service.LEAPServiceClient;

import java.util.Hashtable;

public class Global extends Application {

    private static Global _instance = null;

    private boolean _isdebugger = true;// 是否调试模式 true：是 false：否

    private LEAPServiceClient _client = null;

    private String userflag = null;
    private String pwd = null;

    private String serverUrl = null;
    private String updateUrl = null;

    private String versionName = "V1.0";
    private int versionCode = -1;

    private String leapAppName = "BAOA";//配置中该app所在的节点
    private String appCode = null;
    private String appId = null;
    private String appValue = null;
    private String appArea = null;
    private String systemName = null;

    private int fontType = 0;//界面字体大小

    private String welcomeString = null;

    private String sharedPreferencesName = "baoaInfo";
    private int msgTask = 0;

    /**
     * Cache of code-value arrays keyed by string; it starts as null and is created on first use by
     * getCodeValue, and onDistory sets it back to null.
     */
    private Hashtable<String, leapcodevalue[]> _codeValue = null;
    private String _serviceName = "leap";
    private boolean isHaveNet = true;

    @Override
    public void onCreate() {
        super.onCreate();

        // Called only for its side effect of creating the shared instance; the returned object is
        // not kept here.
        getInstance();

    }

    public boolean isDebugger() {
        return _isdebugger;
    }

    public void setDebugger(boolean isdebug) {
        _isdebugger = isdebug;
    }

    public boolean isHaveNet() {
        return isHaveNet;
    }

    public void setHaveNet(boolean isHaveNet) {
        this.isHaveNet = isHaveNet;
    }

    /**
     * Never returns null: after onDistory clears the cache, the next call hands back a new empty
     * table. Hashtable throws on null keys or values, so callers must not store either.
     */
    public Hashtable<String, leapcodevalue[]> getCodeValue() {
        if (_codeValue == null)
            _codeValue = new Hashtable<String, leapcodevalue[]>();
        return _codeValue;
    }

    public void setMsgTask(int msgtask) {
        msgTask = msgtask;
    }

    public int getMsgTask() {
        return msgTask;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setSPName(String spname) {
        sharedPreferencesName = spname;
    }

    public String getSPName() {
        return sharedPreferencesName;
    }

    public void setWelcomeString(String str) {
        welcomeString = str;
    }

    public String getWelcomeString() {
        return welcomeString;
    }

    public void setLeapAppName(String appname) {
        leapAppName = appname;
    }

    public String getLeapAppName() {
        return leapAppName;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fonttype) {
        fontType = fonttype;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppValue() {
        return appValue;
    }

    public void setAppValue(String appValue) {
        this.appValue = appValue;
    }

    public String getAppArea() {
        return appArea;
    }

    public void setAppArea(String appArea) {
        this.appArea = appArea;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Makes a non-empty address end in exactly one trailing slash, so callers can append paths
     * directly; for example "host/api" is stored as "host/api/", and "host/api/" is stored
     * unchanged. A null or empty value is stored as given, with no slash added.
     */
    public void setServerUrl(String serverUrl) {
        if (serverUrl != null && !"".equals(serverUrl)) {
            if (serverUrl.lastIndexOf("/") != (serverUrl.length() - 1)) {
                serverUrl = serverUrl + "/";
            }
        }
        this.serverUrl = serverUrl;
    }

    public String getUserflag() {
        return userflag;
    }

    public void setUserflag(String userflag) {
        this.userflag = userflag;
    }

    /**
     * Double-checked locking: the check outside the lock skips synchronization once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static Global getInstance() {

        if (_instance == null) {
            synchronized (Global.class) {
                if (_instance == null) {
                    _instance = new Global();
                }
            }
        }
        return _instance;
    }

    /**
     * Resets only the service connection, both here and in FrameworkManager; login, addresses and
     * the cache stay in place.
     */
    public void clean() {

        _client = null;
        FrameworkManager.getInstance().restClient();
    }

    /**
     * After this call, the next getInstance returns a new object with the field initializer
     * values, such as versionName "V1.0" and versionCode -1. Any reference taken earlier still
     * points to this cleared object.
     */
    public void onDistory() {

        _codeValue = null;
        _client = null;

        userflag = null;

        serverUrl = null;
        updateUrl = null;
        versionName = null;

        appCode = null;
        appId = null;
        appValue = null;

        _instance = null;

    }
}

/*
 * Holds app-wide state in one object: static main-thread handles (context, thread, thread id,
 * looper, handler) shared across all instances, plus per-instance server addresses, location
 * strings, token, login data and the kckp name/pass pair. Nothing is filled in here, so callers
 * must run the static setters before any static getter is used. The instance fields are plain
 * get/set pairs. getKckpRequestBean is the one method that builds a value, packing kckpName and
 * kckpPass into a new EntityBean.
 */
package com.quarador.bjjt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.Address;
import com.quarador.LEAP.Base.Objects.EntityBean;

public class BaseApplication
{
    /**
     * Static, so every BaseApplication instance sees the same main-thread context, thread, looper
     * and handler; each stays null until its setter runs.
     */
    private static Context mContext;
    private static Thread mMainThread;
    /**
     * Holds 0, not null, until setmMainTreadId is called, so a 0 read here means it was never set.
     */
    private static long mMainTreadId;
    private static Looper mMainLooper;
    private static Handler mHandler;

    private String serverUrl;//服务器地址
    private String updateUrl;//版本更新地址
    /**
     * No getter or setter checks or converts this value; it is stored and returned as given.
     */
    private String areaid;
    /**
     * Longitude, latitude and address are kept as Strings exactly as set; no numeric parsing or
     * range check happens here.
     */
    private String longitude;//经度
    private String latitude;//纬度
    private String address;//经纬度转换地址
    private String baseServerUrl;
    private String wxServerUrl;
    private String token;
    private String kckpName;
    private String kckpPass;
    /**
     * Whole EntityBean reference is stored as passed, so later changes made to that bean by the
     * caller are visible through getLoginInfo.
     */
    private EntityBean loginInfo;
    private String cityName;
    private String defaultCityCode;

    public String getDefaultCityCode()
    {
        return defaultCityCode;
    }

    public void setDefaultCityCode(final String defaultCityCode)
    {
        this.defaultCityCode = defaultCityCode;
    }

    public String getCityName()
    {
        return cityName;
    }

    public void setCityName(final String cityName)
    {
        this.cityName = cityName;
    }

    public String getKckpName()
    {
        return kckpName;
    }

    public void setKckpName(String kckpName)
    {
        this.kckpName = kckpName;
    }

    public String getKckpPass()
    {
        return kckpPass;
    }

    public void setKckpPass(String kckpPass)
    {
        this.kckpPass = kckpPass;
    }

    public EntityBean getLoginInfo()
    {
        return loginInfo;
    }

    public void setLoginInfo(EntityBean loginInfo)
    {
        this.loginInfo = loginInfo;
    }


    public String getBaseServerUrl()
    {
        return baseServerUrl;
    }

    public void setBaseServerUrl(String baseServerUrl)
    {
        this.baseServerUrl = baseServerUrl;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getWxServerUrl()
    {
        return wxServerUrl;
    }

    public void setWxServerUrl(String wxServerUrl)
    {
        this.wxServerUrl = wxServerUrl;
    }

    /**
     * Kept separately from the address String field; the two are set independently and nothing
     * here keeps them in step.
     */
    private Address Addressbean;

    /**
     * getContext returns this same static field, so either getter gives an identical result.
     */
    public static Context getmContext()
    {
        return mContext;
    }

    public static Thread getmMainThread()
    {
        return mMainThread;
    }

    /**
     * getMainTreadId reads the same field.
     */
    public static long getmMainTreadId()
    {
        return mMainTreadId;
    }

    public static Looper getmMainLooper()
    {
        return mMainLooper;
    }

    public static Handler getmHandler()
    {
        return mHandler;
    }

    public String getServerUrl()
    {
        return serverUrl;
    }

    public String getUpdateUrl()
    {
        return updateUrl;
    }

    public String getAreaid()
    {
        return areaid;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public String getAddress()
    {
        return address;
    }

    /**
     * Static setters overwrite the shared value for every instance; a later call replaces an
     * earlier one.
     */
    public  static void setmContext(Context context)
    {
        mContext = context;
    }

    public  static void setmMainThread(Thread mainThread)
    {
        mMainThread = mainThread;
    }

    public  static void setmMainTreadId(long mainTreadId)
    {
        mMainTreadId = mainTreadId;
    }

    public  static void setmMainLooper(Looper mainLooper)
    {
        mMainLooper = mainLooper;
    }

    public static void setmHandler(Handler handler)
    {
        mHandler = handler;
    }

    public void setServerUrl(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    public void setUpdateUrl(String updateUrl)
    {
        this.updateUrl = updateUrl;
    }

    public void setAreaid(String areaid)
    {
        this.areaid = areaid;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public Address getAddressbean()
    {
        return Addressbean;
    }

    public void setAddressbean(Address addressbean)
    {
        Addressbean = addressbean;
    }

    /**
     * Alias of getmHandler; both return the single static mHandler.
     */
    public static Handler getHandler()
    {
        return mHandler;
    }

    public static Context getContext()
    {
        return mContext;
    }

    public static Thread getMainThread()
    {
        return mMainThread;
    }

    public static long getMainTreadId()
    {
        return mMainTreadId;
    }

    /**
     * Same static looper that getmMainLooper returns.
     */
    public static Looper getMainThreadLooper()
    {
        return mMainLooper;
    }

    /**
     * A new EntityBean is created on each call, so callers can change the result without touching
     * this object's fields. The bean is built from kckpName and kckpPass as they stand at call
     * time. If either field has not been set, its null value is passed to set for that key.
     */
    public EntityBean getKckpRequestBean()
    {
        EntityBean kckpBean = new EntityBean();
        kckpBean.set("username",kckpName);
        kckpBean.set("password",kckpPass);
        return kckpBean;
    }
}

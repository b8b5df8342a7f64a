/*
 * Plain holder of share parameters, which the share module fills by parsing JSON text with
 * fastjson.
 */
package com.quarador.qqandweixin.module;

public class ShareBean {
    public String shareUrl;
    public String shareLogo;
    public String appName;
    public String shareDesc;
    public String qqAppId;
    public String wxAppId;
    public String shareImageUrl;
    public String shareTitle;
}

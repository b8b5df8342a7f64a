// Stand-in for the Umeng share SDK (not served; a share service): the share targets the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间"), SINA("新浪微博");

    private final String title;

    SHARE_MEDIA(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

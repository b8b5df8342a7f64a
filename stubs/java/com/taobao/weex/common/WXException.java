// Stand-in for the Weex SDK (not served; a JS engine and renderer).
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}

// Stand-in for the Weex SDK (not served; a JS engine and renderer): the debug switches it reads on reload.
package com.taobao.weex;

public class WXEnvironment {
    public static boolean sDebugServerConnectable = false;
    public static boolean sRemoteDebugMode = false;
    public static String sRemoteDebugProxyUrl = "";
}

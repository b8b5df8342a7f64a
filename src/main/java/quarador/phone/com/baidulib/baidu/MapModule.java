package quarador.phone.com.baidulib.baidu;

import com.taobao.weex.common.WXModule;

/**
 * 地图模块，以 "MapModule" 注册到 Weex
 */
public class MapModule extends WXModule {
}

package com.quarador.kckpicomet;

import com.taobao.weex.common.WXModule;

/**
 * Weex module "KckpIcometModule", registered by MyApplication.
 */
public class KckpIcometModule extends WXModule {
}

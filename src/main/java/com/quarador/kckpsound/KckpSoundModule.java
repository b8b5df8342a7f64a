package com.quarador.kckpsound;

import com.taobao.weex.common.WXModule;

/**
 * Weex module "KckpSoundModule", registered by MyApplication.
 */
public class KckpSoundModule extends WXModule {
}

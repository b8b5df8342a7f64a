package com.quarador.kckppicture;

import com.taobao.weex.common.WXModule;

/**
 * Weex module "KckpTakePictureModule", registered by MyApplication.
 */
public class KckpTakePictureModule extends WXModule {
}

// Stand-in for the Weex SDK (not served; a JS engine and renderer): the answer a module hands back to JS.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}

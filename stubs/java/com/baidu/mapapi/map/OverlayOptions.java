// Stand-in for the Baidu Map SDK (not served).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay create();
}

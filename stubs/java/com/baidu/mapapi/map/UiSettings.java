// Stand-in for the Baidu Map SDK (not served): the map draws nothing, so this only keeps the flag.
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}

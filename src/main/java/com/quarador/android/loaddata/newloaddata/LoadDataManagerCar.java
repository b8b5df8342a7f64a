/*
 * Keeps one lazily created instance per process; later calls return it whatever context they pass,
 * since only the first call's context is stored.
 */
package com.quarador.android.loaddata.newloaddata;

import android.content.Context;

/**
 * LoadDataManagerFather as one shared instance.
 */
public class LoadDataManagerCar extends LoadDataManagerFather {

    private static LoadDataManagerCar instance;

    private LoadDataManagerCar(Context context) {
        super(context);
    }

    public static synchronized LoadDataManagerCar getInstance(Context context) {
        if (instance == null)
            instance = new LoadDataManagerCar(context);
        return instance;
    }
}

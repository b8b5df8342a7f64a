/*
 * Keeps one lazily created instance per process; the context of the first call, reduced to its
 * application context by the parent constructor, is the one kept.
 */
package com.quarador.android.loaddata.newloaddata;

import android.content.Context;

/**
 * LoadDataManagerFather as one shared instance.
 */
public class LoadDataManager4 extends LoadDataManagerFather {

    private static LoadDataManager4 instance;

    private LoadDataManager4(Context context) {
        super(context);
    }

    public static synchronized LoadDataManager4 getInstance(Context context) {
        if (instance == null)
            instance = new LoadDataManager4(context);
        return instance;
    }
}

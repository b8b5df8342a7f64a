// Stand-in for internals of the Tencent QQ open SDK (not served): level checks and the free space of
// external storage, as f.java asks for them.
package com.tencent.open.a;

import android.os.Environment;

public class d {
    public static final class a {
        /** Whether level is among the levels in mask. */
        public static boolean a(int mask, int level) {
            return (mask & level) == level;
        }
    }

    public static final class b {
        /** External storage, or null when none is mounted. */
        public static c b() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            return new c(Environment.getExternalStorageDirectory().getUsableSpace());
        }
    }

    public static final class c {
        private final long usable;

        c(long usable) {
            this.usable = usable;
        }

        /** Usable bytes. */
        public long c() {
            return usable;
        }
    }
}

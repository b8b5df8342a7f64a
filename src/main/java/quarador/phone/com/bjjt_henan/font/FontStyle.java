/*
 * Picks a Typeface from the global font type setting: type 1 returns the kaiTi field, type 2
 * returns the Song face, and the Song face is loaded from assets on first request and then cached.
 */
package quarador.phone.com.bjjt_henan.font;

import android.content.Context;
import android.graphics.Typeface;

import com.quarador.android.Global;

/**
 * 系统字体管理类
 */
public class FontStyle {

    /** 楷体 */
    private Typeface kaiTi = null;
    /** 宋体 */
    private Typeface songTi = null;
    /** 与该字体样式关联的上下文 */
    private Context context; // 上下文对象

    public FontStyle(Context context) {
        this.context = context;
    }

    public Typeface getKaiTiSytleInstance() {
        return kaiTi;
    }

    public Typeface getTypeface(){
        // Any font type other than 1 or 2 reaches the final return null, so callers must handle a
        // null Typeface.
        int fonttype = Global.getInstance().getFontType();
        switch (fonttype) {
            // 楷体 
            case 1:
                return getKaiTiSytleInstance();

            // 宋体
            case 2:
                return getSongTiSytleInstance();
        }
        return null;
    }

    public Typeface getSongTiSytleInstance() {
        // The Song face is loaded lazily, so the first call reads the asset through the stored
        // context and later calls reuse the same instance.
        if (songTi == null)
            songTi = Typeface.createFromAsset(context.getAssets(),
                    "fonts/ZHONGSONG.TTF");
        return songTi;
    }
}

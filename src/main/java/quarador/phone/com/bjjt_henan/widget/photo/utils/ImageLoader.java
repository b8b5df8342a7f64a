/*
 * Shows local picture files in ImageViews. It answers from an LRU memory cache when it can.
 * Otherwise it queues a decode task that scales the picture down to about the view's width. The
 * tasks share one list, which a fixed thread pool drains, and each finished bitmap is cached and
 * posted to the main thread. The view's tag remembers the path it last asked for, so a late result
 * never overwrites a newer request.
 */
package quarador.phone.com.bjjt_henan.widget.photo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local pictures into ImageViews as thumbnails sized to the view, on a few threads, with a
 * memory cache. LIFO serves the latest request first, so the rows on screen load before the ones
 * scrolled past.
 */
public class ImageLoader {
    public enum Type {
        FIFO, LIFO
    }

    /**
     * One shared loader. getInstance ignores its arguments once the first call has created it.
     */
    private static ImageLoader instance;
    private final LruCache<String, Bitmap> cache;
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private final ExecutorService pool;
    private final Type type;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        this.type = type;
        pool = Executors.newFixedThreadPool(threadCount);
        // The cache holds up to an eighth of the VM's maximum heap, measured in bytes, since
        // sizeOf counts each bitmap's row bytes times its height.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        // The tag marks the path this view wants now, and the result posted below checks against
        // it.
        imageView.setTag(path);
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Clears the picture the view showed before, such as a recycled list row's old image,
        // while the new one loads.
        imageView.setImageBitmap(null);
        int width = imageView.getWidth();
        if (width <= 0) {
            // A view that has not been laid out yet reports width 0, so a third of the screen is
            // used instead: 360 on a 1080-pixel screen.
            width = imageView.getResources().getDisplayMetrics().widthPixels / 3;
        }
        final int reqSize = width;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = decode(path, reqSize);
                // A failed decode caches nothing and leaves the view empty.
                if (bm == null) {
                    return;
                }
                cache.put(path, bm);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Draws only if the view still wants this path. The bitmap stays cached
                        // for later either way.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bm);
                        }
                    }
                });
            }
        };
        synchronized (tasks) {
            if (type == Type.LIFO) {
                // LIFO puts new tasks at the head, so the next poll takes the newest request.
                tasks.addFirst(task);
            } else {
                tasks.addLast(task);
            }
        }
        // Each call submits exactly one runner that polls one task. This keeps the runner count
        // equal to the task count, so every queued task runs once, in list order rather than
        // submission order.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next;
                synchronized (tasks) {
                    next = tasks.poll();
                }
                if (next != null) {
                    next.run();
                }
            }
        });
    }

    private static Bitmap decode(String path, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves while both halved sides still reach reqSize. For 4000x3000 and 360, the sample
        // goes 2, 4, 8 and stops, since 4000/16 is 250, so the picture decodes at 500x375.
        while (options.outWidth / (sample * 2) >= reqSize && options.outHeight / (sample * 2) >= reqSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

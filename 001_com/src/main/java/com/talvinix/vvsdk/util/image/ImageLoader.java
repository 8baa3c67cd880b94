package com.talvinix.vvsdk.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.IoUtils;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载: 后台线程下载解码, 主线程显示, 内存缓存
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** ImageView当前要显示的url, 列表复用时丢弃过期的结果 */
    private final Map<ImageView, String> pendingViews = new WeakHashMap<>();

    public interface ImageLoadCallback {
        void onSuccess();

        void onFailure();
    }

    private ImageLoader() {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public static ImageLoader instance() {
        return getInstance();
    }

    /**
     * 显示网络图片
     *
     * @param placeholder 占位图: drawable资源id(Integer), drawable名称(String) 或 null
     */
    public void displayImage(String url, ImageView imageView, Object placeholder) {
        show(url, imageView, placeholder, false);
    }

    public void display(String url, ImageView imageView, Object placeholder) {
        show(url, imageView, placeholder, false);
    }

    public void loadImage(String url, ImageView imageView, Object placeholder) {
        show(url, imageView, placeholder, false);
    }

    /**
     * 显示圆形裁剪的网络图片
     */
    public void loadCircle(String url, ImageView imageView, int placeholder) {
        show(url, imageView, placeholder, true);
    }

    /**
     * 预加载到内存缓存
     */
    public void load(Context context, String url) {
        downloadImage(context, url, null);
    }

    /**
     * 同步加载指定尺寸的图片, 失败时使用默认图(需在后台线程调用)
     */
    public Bitmap load(Context context, String url, int width, int height, int defaultResId) {
        Bitmap bitmap = getBitmap(url);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
        }
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 下载图片到内存缓存, 在主线程回调结果
     */
    public void downloadImage(Context context, final String url, final ImageLoadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = getBitmap(url) != null;
                if (callback == null) {
                    return;
                }
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    private void show(final String url, final ImageView imageView, Object placeholder, final boolean circle) {
        if (imageView == null) {
            return;
        }
        synchronized (pendingViews) {
            pendingViews.put(imageView, url);
        }
        Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(circle ? toCircle(cached) : cached);
            return;
        }
        int placeholderId = getPlaceholderId(placeholder);
        if (placeholderId != 0) {
            imageView.setImageResource(placeholderId);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                if (bitmap == null) {
                    return;
                }
                final Bitmap result = circle ? toCircle(bitmap) : bitmap;
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pendingViews) {
                            if (!url.equals(pendingViews.get(imageView))) {
                                return;
                            }
                        }
                        imageView.setImageBitmap(result);
                    }
                });
            }
        });
    }

    private int getPlaceholderId(Object placeholder) {
        if (placeholder instanceof Integer) {
            return (Integer) placeholder;
        }
        if (placeholder instanceof String) {
            return ResourceUtil.getDrawableId((String) placeholder);
        }
        return 0;
    }

    /**
     * 先取内存缓存, 没有时下载并解码
     */
    private Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            byte[] data = IoUtils.readAll(in);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            DebugLog.logError("图片加载失败:" + url + " " + e.getMessage());
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}

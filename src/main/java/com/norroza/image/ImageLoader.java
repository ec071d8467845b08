/*
 * Loads local image files into ImageViews asynchronously through one shared instance with an
 * in-memory LRU cache. displayImage tags the view with the path and either posts a cached bitmap
 * straight to a result handler or queues a decoding task. A background looper thread hands queued
 * tasks to a fixed thread pool. A semaphore sized to the pool holds that thread back until a
 * worker finishes, so waiting tasks stay queued and are picked in FIFO or LIFO order. Each decoded
 * bitmap is sampled to the view's size, cached, and applied, rotated if needed, only while the
 * view's tag still matches.
 */
package com.norroza.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.util.image.ImageFileUtil;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ImageLoader {
    /**
     * 判断加载图片的类型，类比队列，LIFO 逻辑上先进后出，所谓FIFO 逻辑上先进先出
     */
    public enum LoadType {
        
        FIFO, LIFO;
    }

    /**
     * Keyed by file path; the capacity is in bytes, because sizeOf returns each bitmap's byte
     * count.
     */
    private LruCache<String, Bitmap> memoryCache;

    private ExecutorService threadPool;

    private int threadCount = 1;

    private LoadType queueType = LoadType.LIFO;

    /**
     * Pending decode tasks; only touched inside the synchronized addTask and takeTask.
     */
    private LinkedList<Runnable> taskQueue;

    private Thread pollingThread;

    /**
     * Permits equal the pool size; the polling thread takes one per dispatched task and each task
     * returns one when it is done.
     */
    private volatile Semaphore poolSemaphore;

    private Handler pollHandler;

    /**
     * Created lazily by the first displayImage call, so it is bound to that thread's looper and
     * delivers every LoadResult there.
     */
    private Handler imageHandler;

    /**
     * Released once by the polling thread after pollHandler exists; addTask waits on it if the
     * handler is not built yet.
     */
    private volatile Semaphore handlerReady = new Semaphore(0);

    private static ImageLoader instance;

    private ImageLoader(int threadCount, LoadType type) {
        init(threadCount, type);
    }

    /**
     * 单例获得该实例对象
     */
    public static ImageLoader getInstance() {
        // The first call creates the loader with one thread and LIFO order; getInstance(int,
        // LoadType) called after that returns this same object and ignores its arguments.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(1, LoadType.LIFO);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化相关资源参数
     */
    private void init(int threadCount, LoadType type) {

        // 后台轮询线程
        pollingThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                pollHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        // One message arrives per added task, and each message takes exactly one
                        // task from the queue.
                        threadPool.execute(takeTask());

                        try {
                            // Blocks the polling thread once all permits are out, so later
                            // messages wait and their tasks stay queued; with LIFO the newest
                            // queued path is decoded first when a worker frees up.
                            poolSemaphore.acquire();
                        }
                        catch (InterruptedException e) {
                        }
                    }
                };

                handlerReady.release();
                Looper.loop();
            }

        };
        pollingThread.start();

        // 获取应用程序最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Allows an eighth of the heap limit, e.g. 32 MB when maxMemory reports 256 MB.
        int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {

                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {

                return value.getRowBytes() * value.getHeight();
            }
        };

        threadPool = Executors.newFixedThreadPool(threadCount);
        poolSemaphore = new Semaphore(threadCount);
        taskQueue = new LinkedList<Runnable>();

        queueType = type == null ? LoadType.LIFO : type;
    }

    /**
     * 供外界使用此方法来显示图片
     */
    public void displayImage(final String url, final ImageView imageView) {

        // The tag records the latest path asked for this view; a result for an older path, such as
        // after a list row is reused, fails the tag check and is dropped.
        imageView.setTag(url);

        if (imageHandler == null)
            imageHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    LoadResult result = (LoadResult) msg.obj;
                    ImageView iv = result.imageView;
                    Bitmap bitmap = result.bitmap;
                    String path = result.url;
                    if (iv.getTag().toString().equals(path)) {
                        int degree = ImageFileUtil.readPictureDegree(path);
                        iv.setImageBitmap(degree == 0 ? bitmap : ImageFileUtil.rotateBitmap(bitmap, degree, false));
                    }
                }
            };

        // 根据path从缓存去获取bitmap
        Bitmap bitmap = getBitmapFromCache(url);

        if (bitmap != null) {
            LoadResult result = new LoadResult();
            result.bitmap = bitmap;
            result.imageView = imageView;
            result.url = url;

            Message msg = Message.obtain();
            msg.obj = result;

            // A cached bitmap also goes through the handler, so the same tag check and rotation
            // apply to it.
            imageHandler.sendMessage(msg);

        }
        else {
            addTask(new Runnable() {
                @Override
                public void run() {
                    ImageSize imageSize = getImageSize(imageView);
                    int newW = imageSize.width;
                    int newH = imageSize.height;

                    Bitmap bimp = decodeSampledBitmap(url, newW, newH);

                    addBitmapToCache(url, bimp);

                    LoadResult result = new LoadResult();
                    // Reads back from the cache rather than using bimp, since addBitmapToCache
                    // keeps any bitmap already stored for this path.
                    result.bitmap = getBitmapFromCache(url);
                    result.imageView = imageView;
                    result.url = url;

                    Message msg = Message.obtain();
                    msg.obj = result;

                    imageHandler.sendMessage(msg);

                    poolSemaphore.release();
                }
            });
        }
    }

    /**
     * 加载结果类 异步加载图片完成之后以此类的异步消息对象送出
     */
    private class LoadResult {
        Bitmap bitmap;

        ImageView imageView;

        String url;
    }

    /**
     * 添加一个任务
     */
    private synchronized void addTask(Runnable runnable) {
        // The instance lock is held while waiting, so only the first caller blocks; it consumes
        // the single permit and later calls find a non-null handler.
        try {
            // 请求信号量，防止pollHandler为null
            if (pollHandler == null)
                handlerReady.acquire();
        }
        catch (InterruptedException e) {
        }
        taskQueue.add(runnable);
        // 通知轮询线程
        pollHandler.sendEmptyMessage(0x110);
    }

    /**
     * 取一个任务
     */
    private synchronized Runnable takeTask() {
        Runnable task = null;
        if (queueType == LoadType.FIFO) {
            task = taskQueue.removeFirst(); // 最先被添加到的任务
        }
        else if (queueType == LoadType.LIFO) {
            task = taskQueue.removeLast(); // 最后被添加到的任务
        }
        return task;
    }

    /**
     * 按指定线程数和队列类型获得单例
     */
    public static ImageLoader getInstance(int threadCount, LoadType type) {
        // Same double-checked creation as getInstance(); only the thread count and order of the
        // call that creates the instance take effect.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(threadCount, type);
                }

            }
        }
        return instance;
    }

    private class ImageSize {
        int width;

        int height;
    }

    /**
     * 根据ImageView返回大小获取
     */
    private ImageSize getImageSize(ImageView imageView) {
        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        // Each dimension falls back step by step: the measured size unless WRAP_CONTENT, then the
        // layout value, then the ImageView's max size, then the screen size. An unmeasured view
        // with WRAP_CONTENT width and no max width ends up with the screen width.
        int width = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView.getWidth(); // 获取imageview的实际宽度
        if (width <= 0)
            width = lp.width; // 获取imageview在layout中声明的宽度
        if (width <= 0)
            width = getFieldValue(imageView, "mMaxWidth"); // 检查最大值
        if (width <= 0)
            width = displayMetrics.widthPixels;

        int height = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView.getHeight(); // 获取imageview的实际高度
        if (height <= 0)
            height = lp.height; // 获取imageview在layout中声明的高度
        if (height <= 0)
            height = getFieldValue(imageView, "mMaxHeight"); // 检查最大值
        if (height <= 0)
            height = displayMetrics.heightPixels;

        imageSize.width = width;
        imageSize.height = height;
        return imageSize;

    }

    /**
     * 从lrucache里获取bitmap
     */
    private Bitmap getBitmapFromCache(String path) {

        return memoryCache.get(path);
    }

    /**
     * 往内存缓存添加bitmap
     */
    private void addBitmapToCache(String path, Bitmap bitmap) {
        if (getBitmapFromCache(path) == null) {
            if (bitmap != null)
                memoryCache.put(path, bitmap); // 往内存缓存添加bitmap
        }
    }

    /**
     * 计算inSampleSize
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int width = options.outWidth; // 获取图片原始的宽
        int height = options.outHeight;// 获取图片原始的高
        int inSampleSize = 1;
        // Shrinks only when both sides exceed the request, using the larger rounded ratio: a
        // 4000x3000 image for a 1080x1920 view gives max(round 3.70, round 1.56) = max(4, 2) = 4;
        // a 4000x1000 image for the same view stays at 1.
        if (width > reqWidth && height > reqHeight) {
            inSampleSize = Math.max(Math.round((float) width / (float) reqWidth),
                    Math.round((float) height / (float) reqHeight));
        }

        return inSampleSize;
    }

    /**
     * 根据目标layout的大小，来动态获取相应的bitmap sample
     */
    private Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只读取原图尺寸以计算inSampleSize
        // With inJustDecodeBounds set, this call fills outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.decodeFile(pathName, options);

        int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inSampleSize = inSampleSize; // 计算并为其赋值
        options.inJustDecodeBounds = false; // 重新设置该描述，并加载缩放后图片
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);

        return bitmap;
    }

    /**
     * 通过反射获取ImageView的字段值
     */
    private static int getFieldValue(Object object, String fieldName) {
        // Reads a private ImageView field by reflection; returns 0 when it is missing,
        // inaccessible or not strictly between 0 and Integer.MAX_VALUE, so an unset maximum counts
        // as none.
        int value = 0; // 获取失败或值无效时返回0
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldVal = (Integer) field.get(object);
            if ((fieldVal > 0) && (fieldVal < Integer.MAX_VALUE)) {
                value = fieldVal;
                Log.e("TAG", value + "");
            }
        }
        catch (Exception e) {
        }
        return value;
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // Only empties the memory cache; queued tasks and threads keep running.
        if (memoryCache != null) {
            memoryCache.evictAll();
        }

    }

}

/*
 * Collects static helpers for a reader app: wake-lock handling, pruning old cache files, building
 * fixed-size and center-cropped bitmap thumbnails, choosing a storage directory, deriving local
 * icon paths from book ids and icon URLs, loading cover images through a URL-to-file cache table,
 * date and time formatting, network and device checks, and small string helpers. Storage paths
 * flow from getSavePath, which picks external storage or falls back to the app cache directory,
 * through initCreateBasePath to getIconPath. loadImage and setBookIconLocalPath name files the
 * same way, so a path set on a BookInfo matches the file a download saves. Static state is shared
 * across calls: one wake lock, the canvas, paint and rectangles used by createBitmapThumbnail,
 * icon dimensions read once, and one date formatter.
 */
package com.fennelin.reader.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennelin.ReaderApplication;
import com.fennelin.database.DataManager;
import com.fennelin.model.BookInfo;
import com.fennelin.net.BaseResult;
import com.fennelin.net.INetListener;
import com.fennelin.net.NetManager;
import com.fennelin.reader.R;
import com.fennelin.reader.network.LoadImageAsynTask;
import com.fennelin.tools.MyLogger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils
{

    /**
     * Only isEmulator writes to this logger.
     */
    private static MyLogger logger            = MyLogger.getLogger(Utils.class.getName());
    /**
     * getFormatDate reuses this one instance on every call, and SimpleDateFormat is not
     * synchronized, so those calls should stay on one thread.
     */
    private static SimpleDateFormat sdf                      = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Holds at most one lock at a time: acquireWakeLock replaces it and releaseWakeLock frees it
     * if it is held.
     */
    private static         PowerManager.WakeLock mWakeLock;

    /** Maximum pixels size for created bitmap. */
    private static final int MAX_NUM_PIXELS_THUMBNAIL = 512 * 384;
    /**
     * Pixel budget passed as maxNumOfPixels; when it is UNCONSTRAINED, computeInitialSampleSize
     * returns 1.
     */
    private static final int MAX_NUM_PIXELS_MICRO_THUMBNAIL = 128 * 128;
    private static final int UNCONSTRAINED = -1;

    /** Options used internally. */
    private static final int OPTIONS_NONE = 0x0;
    /**
     * Bit flags meant to be ORed together; transform tests each one with a bitwise AND, and
     * OPTIONS_RECYCLE_INPUT is the public one callers may pass.
     */
    private static final int OPTIONS_SCALE_UP = 0x1;

    private static final String TAG = "ThumbnailUtils";

    public static final int TARGET_SIZE_MICRO_THUMBNAIL = 96;
    public static final int TARGET_SIZE_MINI_THUMBNAIL = 320;
    public static final int OPTIONS_RECYCLE_INPUT = 0x2;
    /**
     * The value -1 means not yet loaded; the first createBitmapThumbnail call reads both sizes
     * from resources and later calls keep them.
     */
    private static int sIconWidth = -1;
    private static int sIconHeight = -1;

    /**
     * This paint, the two rectangles and sCanvas are reused and changed by every
     * createBitmapThumbnail call, so calls must not overlap across threads.
     */
    private static final Paint sPaint = new Paint();
    private static final Rect sBounds = new Rect();
    private static final Rect sOldBounds = new Rect();
    private static Canvas sCanvas = new Canvas();

    static
    {
        // The draw filter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG on every draw through
        // sCanvas, so scaled icons are filtered and not dithered.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * 获得唤醒锁（先释放已持有的锁）
     * 
     * @param context
     * @return void
     */
    public static void acquireWakeLock(Context context)
    {
        // Releasing first means a second acquire never leaves an earlier lock held with no
        // reference left to release it.
        releaseWakeLock();
        
        // FULL_WAKE_LOCK keeps the screen on at full brightness, and acquire() with no timeout
        // holds it until releaseWakeLock is called.
        mWakeLock = ((PowerManager)context
            .getSystemService(Context.POWER_SERVICE)).
            newWakeLock(PowerManager.FULL_WAKE_LOCK,
            "baidu.reader");
        mWakeLock.acquire();
    }

    /**
     * 清除某文件夹下多余的缓存文件
     * 
     * @param dir
     *        文件夹目录
     * @param endModified
     *        最后修改时间小于此时间的文件将被删除
     * @return 删除的文件个数
     */
    public static int clearCacheFolder(File dir, long endModified)
    {
        // Counts only files whose delete succeeded, including those in nested directories.
        int deletedFiles = 0;
        if (dir != null)
        {
            if (dir.isDirectory())
            {
                File[] files = dir.listFiles();
                for (File childFile : files)
                {
                    // Recursion removes old files inside subdirectories but never the
                    // subdirectories themselves; for example, old a.txt plus old sub/b.txt returns
                    // 2 and sub stays.
                    if (childFile.isDirectory())
                    {
                        deletedFiles += clearCacheFolder(childFile, endModified);
                    }
                    else
                    {
                        if (childFile.lastModified() < endModified)
                        {
                            boolean deleted = childFile.delete();
                            if (deleted)
                            {
                                deletedFiles++;
                            }
                        }
                    }
                }
            }
            else
            {
                // If dir is a plain file, it is treated as a single cache entry and deleted when
                // it is older than endModified.
                if (dir.lastModified() < endModified)
                {
                    boolean deleted = dir.delete();
                    if (deleted)
                    {
                        deletedFiles++;
                    }
                }
            }
        }
        return deletedFiles;
    }

    /**
     * Swallows any Throwable, so cleanup never throws out of the decoding path.
     */
    private static void closeSilently(ParcelFileDescriptor c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (Throwable t)
            {
                // do nothing
            }
        }
    }

    /*
     * Rounds the initial sample size: values up to 8 become 1 or 2, larger
     * values are rounded up to a multiple of 8.
     */
    private static int computeSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
    {
        // Worked example: an initial size of 5 becomes 2, and an initial size of 13 becomes (13 +
        // 7) / 8 * 8 = 16. For values of 8 or less, the shift runs at most once, so the result is
        // 1 or 2.
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8)
        {
            roundedSize = 1;
            if (roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        }
        else
        {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /*
     * Initial sample size derived from maxNumOfPixels; 1 when it is
     * UNCONSTRAINED.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels)
    {
        // Uses the bounds from a prior inJustDecodeBounds decode: a 2048x1536 image with a 512*384
        // budget gives 3145728 / 196608 = 16, sqrt 4, ceil 4.
        double w = options.outWidth;
        double h = options.outHeight;

        return (maxNumOfPixels == UNCONSTRAINED) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
    }

    /**
     * 把bitmap调整为统一尺寸。
     * 
     * @return Bitmap
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap, Context contx)
    {
        // Both contx and bitmap must be non-null, because the source size is read before any null
        // check.
        Resources res = contx.getResources();
        // Icon size is read only on the first call, so later resource changes do not update it.
        if (sIconWidth == -1)
        {
            sIconWidth = (int)res.getDimension(R.dimen.book_icon_size_width);
            sIconHeight = (int)res.getDimension(R.dimen.book_icon_size_height);
        }

        // The target rectangle inside the icon is read from dimens on every call.
        int iconLeft = (int)res.getDimension(R.dimen.book_icon_left);
        int iconTop = (int)res.getDimension(R.dimen.book_icon_top);
        int iconRight = (int)res.getDimension(R.dimen.book_icon_right);
        int iconBottom = (int)res.getDimension(R.dimen.book_icon_bottom);

        int width = sIconWidth;
        int height = sIconHeight;

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Bitmap targetBitmap = null;

        // If the icon size resolves to zero or less, the source is returned as-is and is not
        // recycled.
        if (width > 0 && height > 0)
        {
            float scale = sourceWidth / sourceHeight;
            if (sourceWidth > sourceHeight)
            {
                int scaledWidth = (int)(width / scale);
            }
            else if (sourceHeight > sourceWidth)
            {
                int scaledHeight = (int)(height * scale);
            }
            // ARGB_4444 uses half the memory of ARGB_8888, at lower color depth.
            targetBitmap = Bitmap.createBitmap(sIconWidth, sIconHeight,
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = sCanvas;
            Paint paint = sPaint;
            // setBitmap points the shared canvas at the new icon bitmap before drawing.
            canvas.setBitmap(targetBitmap);
            paint.setDither(false);
            paint.setFilterBitmap(true);
            // The whole source is stretched into sBounds without keeping its aspect ratio; pixels
            // outside that rectangle stay transparent.
            sBounds.set(iconLeft, iconTop, iconRight, iconBottom);
            sOldBounds.set(0, 0, sourceWidth, sourceHeight);
            canvas.drawBitmap(bitmap, sOldBounds, sBounds, paint);

            // In this branch the input bitmap is recycled, so callers must not use it after the
            // call.
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();

        }
        else
        {
            targetBitmap = bitmap;
        }

        return targetBitmap;
    }

    /**
     * Builds a new formatter per call, so unlike getFormatDate no formatter state is shared; it
     * uses the default time zone.
     */
    public static String dateToString(long timeMillis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return shortDateFormat.format(cal.getTime());
    }

    /**
     * 创建bitmap缩略图
     * 
     * @param bitmap
     *        - bitmap 对象
     * @param width
     *        - 缩略图宽度
     * @param height
     *        - 缩略图高度
     * @return Bitmap - 生成的缩略图
     */
    public static Bitmap extractThumbnail(Bitmap bitmap, int width, int height)
    {
        // Passes no recycle flag, so the caller keeps ownership of the input bitmap.
        return extractThumbnail(bitmap, width, height, OPTIONS_NONE);
    }

    /**
     * 创建bitmap缩略图
     * 
     * @param source
     *        - bitmap 对象
     * @param width
     *        - 缩略图宽度
     * @param height
     *        - 缩略图高度
     * @param options
     *        - OPTIONS_RECYCLE_INPUT or OPTIONS_NONE or OPTIONS_SCALE_UP
     * @return Bitmap - 生成的缩略图
     */
    public static Bitmap extractThumbnail(Bitmap source, int width, int height, int options)
    {
        // A null source yields null. Any other source gets its final scale from transform, which
        // either overwrites this matrix's scale or drops the matrix, so the output depends only on
        // the target size.
        if (source == null)
            return null;
        float scale;
        if (source.getWidth() < source.getHeight())
        {
            scale = width / source.getWidth();
        }
        else
        {
            scale = height / source.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // OPTIONS_SCALE_UP is always added, so transform never takes its letterbox branch, and
        // small images are enlarged to fill the target.
        return transform(matrix, source, width, height, OPTIONS_SCALE_UP
                | options);
    }

    private static Bitmap transform(Matrix matrix, Bitmap source, int width, int height, int options)
    {
        boolean scaleUp = (options & OPTIONS_SCALE_UP) != 0;
        boolean recycle = (options & OPTIONS_RECYCLE_INPUT) != 0;

        int deltaX = source.getWidth() - width;
        int deltaY = source.getHeight() - height;
        // The letterbox path applies only when scale-up is off and the source is smaller than the
        // target on at least one side.
        if (!scaleUp && (deltaX < 0 || deltaY < 0))
        {
            /**
             * In this case the bitmap is smaller, at least in one dimension,
             * than the target. Transform it by placing as much of the image as
             * possible into the target and leaving the top/bottom or left/right
             * (or both(!)) margins empty.
             */

            Bitmap b2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(b2);

            // Example: an 80x200 source into 100x100 gives deltaX -20, clamped to 0, and deltaY
            // 100, halved to 50. So src is (0,50,80,150) and dst is (10,0,90,100): the image is
            // centered horizontally and cropped to its middle vertically.
            int deltaXHalf = Math.max(0, deltaX / 2);
            int deltaYHalf = Math.max(0, deltaY / 2);
            Rect src = new Rect(deltaXHalf, deltaYHalf, deltaXHalf +
                    Math.min(width, source.getWidth()), deltaYHalf +
                    Math.min(height, source.getHeight()));
            int dstX = (width - src.width()) / 2;
            int dstY = (height - src.height()) / 2;
            Rect dst = new Rect(dstX, dstY, width - dstX, height - dstY);
            c.drawBitmap(source, src, dst, null);
            // This branch always returns a new bitmap, so the source is freed only when the caller
            // asked for it.
            if (recycle)
            {
                source.recycle();
            }
            return b2;
        }
        float bitmapWidthF = source.getWidth();
        float bitmapHeightF = source.getHeight();

        // This is a center crop: the scale makes the side that is smaller relative to the target
        // match it exactly, and the other side overflows and is trimmed below.
        float bitmapAspect = bitmapWidthF / bitmapHeightF;
        float viewAspect = (float)width / height;

        // Example: a 400x200 source into 100x100 has aspect 2 against 1, so scale = 100 / 200 =
        // 0.5. That gives 200x100, dx1 = 100, and a crop starting at x = 50.
        if (bitmapAspect > viewAspect)
        {
            float scale = height / bitmapHeightF;
            // Scales from 0.9 to 1 skip resampling, and the original is cropped directly; at 0.95
            // the matrix becomes null and b1 is the source.
            if (scale < .9F || scale > 1F)
            {
                matrix.setScale(scale, scale);
            }
            else
            {
                matrix = null;
            }
        }
        else
        {
            float scale = width / bitmapWidthF;
            if (scale < .9F || scale > 1F)
            {
                matrix.setScale(scale, scale);
            }
            else
            {
                matrix = null;
            }
        }

        // Construct a bitmap using the scaleAndCrop path
        Bitmap b1;
        if (matrix != null)
        {
            // The true argument turns on bilinear filtering for the scaled copy.
            b1 = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), matrix, true);
        }
        else
        {
            b1 = source;
        }

        // Once a scaled copy exists, the source is no longer needed and is freed if the caller
        // asked.
        if (recycle && b1 != source)
        {
            source.recycle();
        }

        // Halving these margins centers the crop, and Math.max keeps the offsets non-negative.
        int dx1 = Math.max(0, b1.getWidth() - width);
        int dy1 = Math.max(0, b1.getHeight() - height);

        // createBitmap may hand back b1 itself when the region covers the whole bitmap, which is
        // why b2 is compared with b1 below.
        Bitmap b2 = Bitmap.createBitmap(
                b1, dx1 / 2, dy1 / 2, width, height);

        if (b2 != b1)
        {
            // b1 is freed if it is an intermediate scaled copy, or if it is the source and
            // recycling was requested.
            if (recycle || b1 != source)
            {
                b1.recycle();
            }
        }

        return b2;
    }

    /**
     * 取出已分配的本地堆内存大小
     * 
     * @param isKb
     *        未使用
     * @return 已分配的本地堆大小（字节）
     */
    public static long getAppNativeHeapAllocatedSize(boolean isKb)
    {
        // The result is in bytes for the whole process's native heap, whatever the flag says.
        return Debug.getNativeHeapAllocatedSize();
    }

    private static Bitmap getBitmap(String path)
    {
        // BitmapFactory returns null when the file is missing or cannot be decoded, and callers
        // pass that null straight to the view.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 计算应用存储目录是否有足够空间
     * 
     * @param path
     *        应用存储目录
     * @param needSize
     *        需要的存储大小，单位kb
     * @return boolean
     */
    public static boolean isAvaiableSpace(String path, int needSize, Context cx)
    {
        boolean flag = false;
        // StatFs throws IllegalArgumentException for a path it cannot stat, and this method does
        // not catch it.
        StatFs stat = new StatFs(path);
        long blockCount = stat.getBlockCount();// 获得扇区的总数
        long blockSize = stat.getBlockSize(); // 获得一个扇区的大小
        long availableCount = stat.getAvailableBlocks(); // 获得可用的扇区数量

        long totalSize = (blockSize * blockCount) / 1024 / 1024;
        long totalAvaiableSize = (blockSize * availableCount) / 1024 / 1024;

        /* 计算剩余空间 kb 单位 */
        long remainSize = (availableCount * blockSize) / 1024;
        // The test is in KB and strict: 30 free blocks of 4096 bytes give 120 KB, which is enough
        // for needSize 100 but not for 120.
        if (remainSize > needSize)
        {
            flag = true;
        }

        return flag;
    }

    private static File getCarcheDir(Context context, int needSize)
    {
        // A low-space toast is only a warning, since the cache directory is returned either way.
        // Toast.show needs a thread with a Looper.
        if (!Utils.isAvaiableSpace(context.getCacheDir().getPath(), needSize, context))
        {
            Toast.makeText(context, "sd已满，图片无法展现，请清理内存", Toast.LENGTH_SHORT).show();
        }

        return context.getCacheDir();
    }

    public static String getDate(long milliseconds, DateFormat format)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        return format.format(cal.getTime());
    }

    /**
     * 将date格式化
     * 
     * @param d
     * @return
     */
    public static final String getFormatDate(Date d)
    {
        return sdf.format(d);
    }

    /**
     * The file name is the given oid with .jpg appended, inside the icon directory.
     */
    private static String getIconPath(Context context, String oid)
    {
        String savePath = initCreateBasePath(context);
        return savePath + File.separator + oid + ".jpg";
    }

    /**
     * The int only selects the overload that uses the big directory; its value is not read.
     */
    private static String getIconPath(Context context, String oid, int big)
    {
        String savePath = initCreateBasePath(context, big);
        return savePath + File.separator + oid + ".jpg";
    }

    /**
     * 创建并返回图标存储目录
     * 
     * @return
     */
    public static String initCreateBasePath(Context context)
    {
        // getSavePath with 0 asks for the 100 KB default. The directory is created on demand, so
        // the returned path exists once mkdirs succeeds.
        File file = new File(getSavePath(context, 0)
                + "/fennelinReader/icon");
        if (!file.exists())
        {
            file.mkdirs();
        }
        return file.getPath();
    }

    public static String initCreateBasePath(Context context, int big)
    {
        // This path sits beside the icon directory under the same base.
        File file = new File(getSavePath(context, 0)
                + "/fennelinReader/big");
        if (!file.exists())
        {
            file.mkdirs();
        }
        return file.getPath();
    }

    public static String getSavePath(Context context, int needSize)
    {
        // A value of 0 means the 100 KB default.
        if (needSize == 0)
        {
            needSize = 100;
        }
        File file = null;
        // External storage is used only when it is mounted, writable and has more than needSize KB
        // free. Every other case falls back to the app cache directory.
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            // 判断是否有sd卡可以写
            if (Environment.getExternalStorageDirectory().canWrite())
            {
                String path = Environment.getExternalStorageDirectory().getPath();
                if (Utils.isAvaiableSpace(path, needSize, context))
                {
                    file = Environment.getExternalStorageDirectory();
                }
                else
                {
                    file = getCarcheDir(context, needSize);
                }
            }
            else
            {
                file = getCarcheDir(context, needSize);
            }
        }
        else
        {
            file = getCarcheDir(context, needSize);;
        }
        // Returns the directory path without a trailing separator; callers append their own.
        return file.toString();

    }

    public static DateFormat getSystemDateFormat(Context context)
    {
        // Follows the user's locale and system date settings.
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static DateFormat getSystemTimeFormat(Context context)
    {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    /**
     * Uses Android's pattern letters on epoch milliseconds in the default time zone.
     */
    public static String getTime(long milliseconds, String dataformat)
    {
        // 毫秒单位
        return android.text.format.DateFormat.format(dataformat, milliseconds).toString();
    }

    public static String getTime(long milliseconds, DateFormat format)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);

        return format.format(cal.getTime());
    }

    /**
     * 获取系统当前时间
     * 
     * @param context
     * @param isDate
     * @return String 系统时间
     */
    public static String getTimeString(Context context, boolean isDate)
    {

        // Both parameters are ignored; the result is always the current local time as HH:mm.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static boolean isEmulator(Context context)
    {
        // getDeviceId requires the READ_PHONE_STATE permission.
        String imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
        logger.d("Utils isEmulator imei=" + imei);
        // Treats the device as an emulator when it reports no device id or the fixed placeholder
        // id compared here.
        return imei == null || imei.equals("000000000000000");
    }

    public static boolean isExternalStorageAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 异步加载图片
     * 
     * @param bookid
     * @param url
     * @param imageView
     */
    public static void loadImage(final String bookid, final String url, final ImageView imageView,
                                 Context context)
    {
        // Paths are built from the application context; the context parameter is not read.
        final Context cxt = ReaderApplication.instance().getApplicationContext();
        // An empty URL sets the placeholder as the view background and returns without starting a
        // load.
        if (url == null || url == "" || "".equals(url))
        {
            imageView.setBackgroundResource(R.drawable.bg_common_book);
            return;
        }

        // The cache file name is the book id plus the last URL segment with its final extension
        // removed. For example, book b1 and …/covers/abc.png give icon/b1abc.jpg.
        final String path = getIconPath(cxt,
                bookid + url.substring(url.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", ""));
        // 先判断缓存里有没有

        final String cache = DataManager.getImageCacheDbHandler().getCacheFile(url);
        if (cache != null && !"".equals(cache))
        {
            // Decodes on the calling thread; if the cached file no longer decodes, a null bitmap
            // clears the image.
            Bitmap bitmap = getBitmap(cache);
            imageView.setImageBitmap(bitmap);
        }
        else
        {
            // The placeholder stays visible until the task reports a result.
            imageView.setImageResource(R.drawable.bg_common_book);
            new LoadImageAsynTask(new LoadImageAsynTask.LoadImageAsynTaskCallback()
            {

                public void beforeLoadImage()
                {
                    imageView.setImageResource(R.drawable.bg_common_book);
                }

                // On success, the bitmap is shown first, then saved to path, and only after the
                // save succeeds is the URL recorded. A failed save therefore never leaves a cache
                // entry pointing at the file.
                public void afterLoadImage(Bitmap bitmap)
                {

                    if (bitmap != null)
                    {

                        imageView.setImageBitmap(bitmap);
                        // 下载完成后把图片保存起来
                        try
                        {
                            if (path != null)
                            {
                                Utils.saveBitmap(bitmap, path);
                                // 把该图片记录到图片缓存里
                                DataManager.getImageCacheDbHandler().addCacheFile(url, path);
                            }
                        }
                        catch (Exception e)
                        {
                            // 保存失败时显示默认图片
                            imageView.setImageResource(R.drawable.bg_common_book);
                        }

                    }
                    else
                    {
                        // 加载失败
                        imageView.setImageResource(R.drawable.bg_common_book);
                    }

                }
            }).execute(url);
        }

    }

    /**
     * Downloads straight into path through NetManager. On completion the file is decoded and the
     * URL recorded; on either error callback the placeholder is shown.
     */
    private static void requestLoadImage(final String bookid, final String url,
                                         final String path, final ImageView imageView)
    {
        NetManager.getHttpConnect().sendDownLoadRequest(url, path, new INetListener()
        {

            public void onDownLoadProgressCurSize(long curSize, long totalSize, int requestId)
            {
            }

            public void onDownLoadStatus(DownLoadStatus status, int requestId)
            {
                if (status == DownLoadStatus.EDlsDownLoadComplete)
                {
                    Bitmap bitmap = getBitmap(path);
                    DataManager.getImageCacheDbHandler().addCacheFile(url, path);
                    imageView.setImageBitmap(bitmap);
                }
                else if (status == DownLoadStatus.EDlsDownLoadErr)
                {
                    imageView.setImageResource(R.drawable.bg_common_book);
                }

            }

            public void onNetResponse(int tag, BaseResult result, int requestId)
            {
            }

            public void onNetResponseErr(int tag, int requestId, int errCode, String errMsg)
            {
                imageView.setImageResource(R.drawable.bg_common_book);
            }

        });
    }

    /**
     * bitmap存储到本地
     * 
     * @throws IOException
     */
    public static void saveBitmap(Bitmap bm, String filePath) throws IOException
    {
        // PNG is lossless, so Bitmap.compress ignores the quality value of 70.
        File myCaptureFile = new File(filePath);
        FileOutputStream fos;

        try
        {
            fos = new FileOutputStream(myCaptureFile);
            // The inner finally closes the stream even if compress throws.
            try
            {
                if (bm.compress(Bitmap.CompressFormat.PNG, 70, fos))
                {
                    fos.flush();
                }
            }
            finally
            {
                fos.close();
            }
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    /**
     * 创建bitmap对象，进行缩放
     * 
     * @param width
     * @param height
     * @param uri
     * @param cr
     * @param descriptor - 非空时才进行解码
     * @param options 解码选项，可为null
     * @return Bitmap 生成后的bitmap对象
     */
    private static Bitmap makeBitmap(int width, int height, Uri uri, ContentResolver cr,
            ParcelFileDescriptor descriptor, BitmapFactory.Options options)
    {
        Bitmap result = null;
        // The passed descriptor only decides whether decoding happens; the data is read from a new
        // descriptor opened on uri through cr.
        if (descriptor != null)
        {
            ParcelFileDescriptor input = makeInputStream(uri, cr);
            if (input != null)
            {
                if (null == options)
                    options = new BitmapFactory.Options();
                FileDescriptor fs = input.getFileDescriptor();
                options.inSampleSize = 1;
                // First pass: with inJustDecodeBounds set, only outWidth and outHeight are filled,
                // so the sample size can be chosen before any pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fs, null, options);
                if (!options.mCancel && options.outWidth != -1 && options.outHeight == -1)
                {
                    closeSilently(input);
                }
                // height is passed as the pixel budget, so the sample size becomes
                // ceil(sqrt(outWidth*outHeight/height)), rounded by computeSampleSize.
                options.inSampleSize = computeSampleSize(
                        options, width, height);
                // Second pass: decodes the real pixels at the chosen sample size in full ARGB_8888
                // color.
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                result = BitmapFactory.decodeFileDescriptor(
                        fs, null, options);
                closeSilently(input);
            }
        }
        return result;
    }

    private static ParcelFileDescriptor makeInputStream(final Uri uri, final ContentResolver cr)
    {
        ParcelFileDescriptor input = null;
        try
        {
            // openFileDescriptor throws FileNotFoundException, an IOException, when the uri cannot
            // be opened. It is caught here, so callers get null.
            input = cr.openFileDescriptor(uri, "r");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * 查看当前手机的屏幕
     * 
     * @param activity
     * @return void
     */
    public static void printSystemDisplayParam(Activity activity)
    {
        DisplayMetrics dm = new DisplayMetrics();
        int densityDpi = 0;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
        switch (densityDpi)
        {
            default:
                return;
        }
    }

    /**
     * 释放唤醒锁
     */
    public static void releaseWakeLock()
    {
        // Checking isHeld avoids the RuntimeException that release() throws on a reference-counted
        // lock that is not held.
        if (mWakeLock != null && mWakeLock.isHeld())
        {
            mWakeLock.release();
        }
    }

    /**
     * 确定是否有wifi可用
     */
    public static boolean isWiFiActive(Context context)
    {
        boolean isActivity = false;
        ConnectivityManager connectivity = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
        {
            isActivity = false;
        }
        else
        {
            // The first network whose type name is WIFI and which is connected makes the result
            // true; a null info array gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if ((info[i].getTypeName().equals("WIFI")) && (info[i].isConnected()))
                    {
                        isActivity = true;
                        break;
                    }
                }
            }

        }
        return isActivity;
    }

    public static String mCurrentLocalPath = "";

    /**
     * 生成一个用于显示进度条的布局，放到各界面布局
     * 
     * @param context
     * @return
     */
    public static View showProgress(Context context)
    {
        // Inflating with a null parent means the layout params of common_progress's root apply
        // only once the caller adds the view to a parent.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.common_progress, null);
        view.setVisibility(View.VISIBLE);

        return view;
    }

    public static void setBigBookIconLocalPath(BookInfo bookInfo)
    {
        final Context cxt = ReaderApplication.instance().getApplicationContext();

        String oid = bookInfo.getBookId();
        String iconurl = bookInfo.getBookicon();

        if (iconurl == null || "".equals(iconurl))
        {
            return;
        }

        String iconurlBig = iconurl.substring(0, iconurl.lastIndexOf("/"));
        String imageName = iconurl.substring(iconurl.lastIndexOf("/") + 1, iconurl.length());
        iconurlBig = iconurlBig + "/big/" + imageName;

        // The file goes in the big directory, named from the original URL exactly as loadImage
        // names icons.
        String iconPath = getIconPath(cxt,
                oid + iconurl.substring(iconurl.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", ""), 0);

        // 只有是wifi才加载大图标
        if (Utils.isWiFiActive(cxt))
        {
            bookInfo.setBookicon(iconurlBig);
        }
        bookInfo.setIconLocalPath(iconPath);

    }

    /**
     * 查找本地路径，设置bookInfo的iconLocalpath值
     * 
     * @param bookInfo
     * @return void
     */
    public static void setBookIconLocalPath(Context context, BookInfo bookInfo)
    {
        // The context parameter is not read; the application context builds the path.
        final Context cxt = ReaderApplication.instance().getApplicationContext();

        String oid = bookInfo.getBookId();
        String iconurl = bookInfo.getBookicon();

        if (iconurl == null || iconurl == "" || "".equals(iconurl))
        {
            return;
        }

        // This uses the same naming as loadImage, so this path matches the file loadImage saves
        // for the same book id and icon URL.
        String path = getIconPath(cxt,
                oid + iconurl.substring(iconurl.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", ""));

        bookInfo.setIconLocalPath(path);

    }

    /**
     * 给SpannableString的指定区间添加点击span
     * 
     * @param context
     * @param sp - 需要进行IntentSpan 的SpannableString
     * @param firstIndex - 开始字符串的index
     * @param endIndex - 结束字符串的index
     * @return
     */
    public static void textAddLink(Context context, SpannableString sp, int firstIndex,
            int endIndex)
    {
        String chooseContent = sp.toString().substring(firstIndex + 1, endIndex);
        // The span covers firstIndex up to endIndex exclusive on both edges, so text inserted at
        // either boundary is not linked.
        sp.setSpan(new IntentSpan(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            }
        }), firstIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static boolean isEmpty(String str)
    {
        // "".equals(null) is false, so reaching the null check last cannot throw; only null and
        // empty strings count as empty.
        return str == "" || "".equals(str) || str == null;
    }

    public static boolean isEmpty(Object str)
    {
        // A non-String object never equals "", so only null or an empty String returns true.
        return str == "" || "".equals(str) || str == null;
    }


    /**
     * 是否是小米的手机设备
     * 
     * @return
     */
    public static boolean isXiaomiPhone()
    {

        String brand = Build.BRAND;
        // Build.BRAND is lowercased first, so the brand check ignores case.
        if (ConstantUtil.XIAOMI_BRAND.equals(brand.toLowerCase()))
        {
            return true;
        }
        return false;
    }

    /**
     * 将列表中非空的字符串拼接起来，末尾追加concatStr
     * 
     * @param strs 需要拼接的字符串列表
     * @param concatStr 追加在末尾的字符串
     * @return
     */
    public static String joinStr(List<String> strs, String concatStr)
    {
        StringBuilder output = new StringBuilder();
        // A null list, a null concatStr or an empty list all give an empty string.
        if (strs == null || concatStr == null || strs.size() == 0)
        {
            return "";
        }

        String last = strs.get(0);

        // Non-empty items are joined with no separator, and concatStr is added once at the end.
        // For example, ["a", null, "", "b"] with "," gives "ab,", while ["", null] gives "".
        for (String str : strs)
        {
            if (!(str == null || "".equals(str)))
            {
                output.append(str);
            }
        }

        if (output.length() > 0)
        {
            output.append(concatStr);
        }

        return output.toString();
    }

    /**
     * 反转字符串
     * 
     * @param str
     * @return
     */
    public static String revertStr(String str)
    {
        String src = "";
        if (str == null || str.length() <= 0)
        {
            return src;
        }

        // Walks from the last char to the first, so "abc" becomes "cba". Each += copies the
        // string, and surrogate pairs are reversed char by char.
        int length = str.length() - 1;

        for (int i = length; i >= 0; i--)
        {
            src += str.charAt(i);
        }

        return src;
    }

    /**
     * 数字串，使用某字符串分割按该顺序位置加下划线
     * 
     * @param src
     * @param split
     * @return
     */
    public static String joinStrWithUnderline(String src, String split)
    {
        if (src == null)
        {
            return src;
        }

        if (split == null)
        {
            return src;
        }

        // split treats its argument as a regex, so "." or "|" act as metacharacters. Trailing
        // empty parts are dropped: "1-2-" with "-" gives "1_2".
        String[] datas = src.split(split);

        // The array is empty only when src is all separators, such as "--" with "-", and then src
        // is returned unchanged.
        if (datas.length > 0)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < datas.length; i++)
            {
                if (sb.length() > 0)
                {
                    sb.append('_');
                }
                sb.append(datas[i]);
            }
            src = sb.toString();
        }
        return src;
    }

    /**
     * 等待框
     * 
     * @param context
     * @return ProgressDialog
     */
    public static ProgressDialog showLoadingDialog(Context context)
    {

        // ProgressDialog.show already puts the dialog on screen with an empty title.
        ProgressDialog progressDialog = ProgressDialog.show(context, "", "正在加载，请稍后...");
        // Back-press cancels it, and the listener does nothing, so cancelling only closes the
        // dialog; the caller dismisses it when loading ends.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

            @Override
            public void onCancel(DialogInterface dialog)
            {
            }
            });
        progressDialog.show();

        return progressDialog;

    }
 

    
}

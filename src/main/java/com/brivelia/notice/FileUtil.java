/*
 * Collects static helpers for the app's on-disk caches, bitmaps and file downloads. Text is cached
 * as one file per key under the JSON folder of the app cache directory, and thumbnails are stored
 * as JPEGs under the bitmap folder. Both folder paths come from mkdirs, which creates the folder
 * on demand. Downloads run on a new thread per call and report back through OnFileDownListenear.
 * downLoadApk routes into downLoadFile with a temp folder picked by setupFinalRootDir, which
 * prefers external storage and falls back to the cache directory. Most streams are closed through
 * closeIO, which swallows close errors.
 */
package com.brivelia.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brivelia.so.parser.tool;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;

public class FileUtil {
    private static final String TEMP_DIR = "temp";
    private static final String ROOT_NAME = "VST";
    public static boolean isUseSdCard = false;
    public static final String BITCACHE = "/vst_thum/";
    public static final String JSONCACHE = "/json_data/";

    /**
     * 文件缓存 文件名=params 内容= json data
     */
    public static void WriteJson2File(String params, String json, Context ctx) {
        // An empty key or empty text writes nothing and leaves any existing file for that key
        // untouched.
        if (json == null || TextUtils.isEmpty(json) || TextUtils.isEmpty(params)) {
            return;
        }
        FileOutputStream fileOut = null;
        try {
            // Any failure here, including this exception, is only printed, so callers get no
            // signal that the write did not happen.
            String tmpdir = mkdirs(ctx, JSONCACHE);
            if (TextUtils.isEmpty(tmpdir)) {
                throw new IllegalAccessException(
                        "sdcard and cache not exist");
            }
            // The key is used verbatim as the file name, so the same key always maps to the same
            // file and a later write replaces the earlier one.
            File file = new File(tmpdir + params);
            if (file.exists()) {
                file.delete();
            }
            fileOut = new FileOutputStream(file);
            // getBytes encodes with the platform default charset, and ReadFile2Json decodes with
            // ByteArrayOutputStream.toString, which also uses the default charset, so the two stay
            // symmetric.
            fileOut.write(json.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeIO(fileOut);
        }
    }

    /**
     * Returns null when the folder path is empty, when no file exists for the key, or when a read
     * fails, because json is only assigned after the loop finishes.
     */
    public static String ReadFile2Json(String params, Context ctx) {
        String json = null;
        String tmpdir = mkdirs(ctx, JSONCACHE);
        if (TextUtils.isEmpty(tmpdir)) {
            return json;
        }
        File file = new File(tmpdir + params);
        if (!file.exists()) {
            return json;
        }
        FileInputStream fio = null;
        try {
            fio = new FileInputStream(file);
            // Reads in 1024-byte chunks and holds the whole file in memory; for example, a
            // 2500-byte file takes three reads of 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len = 0;
            while ((len = fio.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, len);
            }
            json = bos.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeIO(fio);
        }
        return json;
    }

    public static String mkdirs(Context ctx) {
        return mkdirs(ctx, BITCACHE);
    }

    /**
     * Builds the path by plain string concatenation, so cachePath must start and end with a slash,
     * as BITCACHE and JSONCACHE do, for callers that append a file name. The path is returned even
     * if mkdirs fails.
     */
    public static String mkdirs(Context ctx, String cachePath) {
        String cacheDir = ctx.getCacheDir().getAbsolutePath();
        String tmpdir = cacheDir + cachePath;
        File f = new File(tmpdir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return tmpdir;
    }

    /**
     * Multiplies free blocks by block size as longs; for example, 1000 blocks of 4096 bytes gives
     * 4096000. It measures external storage no matter which folder the caches use.
     */
    public static long getAvailableStore() {
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return availableBlocks * blockSize;
    }


    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves memory
        // at the cost of the alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        FileUtil.closeIO(is);
        return bitmap;
    }

    /**
     * Decodes the resource the same way as the two-argument overload, then hands the full-size
     * bitmap to scaleBitmap.
     */
    public static Bitmap readBitMap(Context context, int resId, int width, int height) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        FileUtil.closeIO(is);
        return scaleBitmap(bitmap, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Matrix m = new Matrix();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A non-positive target leaves that axis unchanged; for example, a 100x50 source with
        // width 200 and height 0 gives sx 2.0 and sy 1, producing a 200x50 bitmap.
        float sx = width <= 0 ? 1 : (float) width / w;
        float sy = height <= 0 ? 1 : (float) height / h;
        m.postScale(sx, sy); // 长和宽放大缩小的比例
        // The true flag turns on bilinear filtering while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }

    /**
     * Empties a directory tree depth-first by deleting files only; subdirectories are recursed
     * into but not deleted, so the folder structure remains. Exceptions are printed.
     */
    public static void deleteAll(File f) {
        try {
            File[] files = f.listFiles();
            if (f == null) {
                return;
            }
            if (f.listFiles().length == 0) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteAll(file);
                } else {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums file lengths recursively, and a null or empty directory yields 0. Passing a plain file
     * makes listFiles return null, and the resulting exception is caught, so the result is 0.
     */
    public static long getFileSize(File f) {
        long size = 0;
        try {
            if (f != null && f.listFiles().length > 0) {
                File flist[] = f.listFiles();
                for (File file : flist) {
                    if (file.isDirectory()) {
                        size += getFileSize(file);
                    } else {
                        size = size + file.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#0.00");
        String fileSizeString = "";
        // The thresholds are 1024^2 and 1024^3, and anything under 1 MiB is shown in K: 0 gives
        // 0.00K, 1536 gives 1.50K and 3145728 gives 3.00M.
        if (fileS < 1048576) {
            fileSizeString = df.format(fileS / 1024.0) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format(fileS / 1048576.0) + "M";
        } else {
            fileSizeString = df.format(fileS / 1073741824.0) + "G";
        }
        return fileSizeString;
    }

    public static String getCacheInfo(Context ctx) {
        String path = getBitmapCachePath(ctx);
        if (TextUtils.isEmpty(path)) {
            return "0.00M";
        }
        File cachedFileDir = new File(path);
        // Reports only the thumbnail folder; the JSON cache is not counted.
        return formatFileSize(getFileSize(cachedFileDir));
    }

    public static String getBitmapCachePath(Context ctx) {
        return ctx.getApplicationContext().getCacheDir()
                .getAbsolutePath()
                + BITCACHE;
    }


    /**
     * Recycles the bitmap behind a view's background, then clears the background with resource 0
     * so the view no longer draws the recycled bitmap. That bitmap must not be shown anywhere
     * else.
     */
    public static void BitmapRecycle(View v) {
        if (v != null) {
            Drawable resultDrawable = v.getBackground();
            if (resultDrawable != null && resultDrawable instanceof BitmapDrawable) {
                BitmapDrawable resultBitmapDrawable = (BitmapDrawable) resultDrawable;
                if (resultBitmapDrawable != null) {
                    Bitmap bm = resultBitmapDrawable.getBitmap();
                    if (bm != null) {
                        Log.i("zip", "recycle");
                        bm.recycle();
                    }
                }
            }
            v.setBackgroundResource(0);
        }
    }

    public static void saveBitmapToSdcard(Context ctx, Bitmap bitmap, String name) {
        String cacheDir = mkdirs(ctx, BITCACHE);
        File file = new File(cacheDir + name);
        FileOutputStream fileOut = null;
        try {
            file.createNewFile();
            fileOut = new FileOutputStream(file);
            // Saves as JPEG at quality 50, so any transparency is lost; name is appended to the
            // folder path as given.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOut);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // This stream is flushed and closed by hand here rather than through closeIO.
            if (fileOut != null) {
                try {
                    fileOut.flush();
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getJsonCachePath(Context ctx) {
        return ctx.getApplicationContext().getCacheDir()
                .getAbsolutePath()
                + JSONCACHE;
    }

    /**
     * These callbacks come from downLoadFile and run on its download thread, not on the UI thread.
     */
    public interface OnFileDownListenear {
        public void onStart();

        public void onProgress(long current, long maxSize);

        /**
         * Receives either the HTTP status code as text or an exception message, which may be null.
         */
        public void onError(String errorInfo);

        public void onComplete();
    }

    public static void downLoadApk(final Context ctx, String url,
                                   final String fileName, final OnFileDownListenear listener) {
        // Swaps one host name for another, then passes the URL through cdnDownload before
        // downloading into the temp folder.
        url = url.replace("origin.host.example", "mirror.host.example");
        url = tool.get().cdnDownload(url);
        downLoadFile(ctx, url, getTempDir(ctx), fileName, listener);
    }

    /**
     * Resolves a temp subfolder under setupFinalRootDir and creates it if needed; the path is
     * returned even if creation fails.
     */
    public static String getTempDir(Context context) {
        File file = new File(FileUtil.setupFinalRootDir(context), TEMP_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static void modifyFile(File file) {
        modifyFile(file.getAbsolutePath());
    }

    public static void modifyFile(String path) {
        try {
            // Runs chmod as a separate process and waits for it to finish; -R applies the mode to
            // everything below a directory, and any failure is silently ignored.
            String command = "chmod -R 755 " + path;
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            process.waitFor();
            process.destroy();
        } catch (Exception e) {
        }

    }

    /**
     * Tries a folder on external storage first. If storage is not mounted or the folder cannot be
     * made, it falls back to the app cache directory and throws IllegalArgumentException only if
     * that is missing too. Whichever folder is chosen is chmodded to 755.
     */
    public static String setupFinalRootDir(Context context) {
        File Dir;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File sdCardDir = Environment.getExternalStorageDirectory();
            Dir = new File(sdCardDir, ROOT_NAME);
            if (!Dir.exists()) {
                Dir.mkdirs();
            }
            if (Dir.exists()) {
                modifyFile(Dir);
                return Dir.getAbsolutePath();
            }

        }

        Dir = context.getCacheDir();
        if (!Dir.exists()) {
            Dir.mkdirs();
        }
        if (!Dir.exists()) {
            throw new java.lang.IllegalArgumentException("您的设备不支持缓存目录的创建，会影响你的使用体验！！！");
        }
        modifyFile(Dir);
        return Dir.getAbsolutePath();

    }

    public static void downLoadFile(final Context ctx, final String url,
                                    final String dir, final String fileName,
                                    final OnFileDownListenear listener) {
        // A missing context, url or file name returns at once without calling the listener, so
        // onStart is never fired.
        if (ctx == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return;
        }
        new Thread() {
            public void run() {
                // The connect timeout is 10000 ms, and the default retry handler retries failed
                // requests up to its default count.
                DefaultHttpClient dhc = new DefaultHttpClient();
                dhc.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                dhc.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler());

                HttpGet hg = new HttpGet(url);
                InputStream in = null;
                FileOutputStream fileOutputStream = null;
                HttpResponse hr = null;
                File path = new File(dir, fileName);
                if (listener != null) {
                    listener.onStart();
                }
                try {
                    hr = dhc.execute(hg);
                    int code = hr.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        HttpEntity he = hr.getEntity();
                        // getContentLength is -1 when the server sends no length, and that value
                        // is passed on as maxSize to onProgress.
                        long maxSize = he.getContentLength();
                        in = he.getContent();
                        fileOutputStream = new FileOutputStream(path);
                        byte[] buffer = new byte[10 * 1024];
                        int readSize = 0;
                        int count = 0;
                        while ((count = in.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, count);
                            // Progress is reported after every chunk of up to 10 KiB; for example,
                            // a 25 KiB body gives calls at 10240, 20480 and 25600.
                            readSize += count;
                            if (listener != null) {
                                listener.onProgress(readSize,
                                        maxSize);
                            }
                        }
                        if (listener != null) {
                            listener.onComplete();
                        }
                    } else if (listener != null) {
                        // A non-200 response writes no file and reports the code as text; for
                        // example, 404 is sent as "404".
                        listener.onError(String.valueOf(code));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                } finally {
                    FileUtil.closeIO(fileOutputStream);
                    FileUtil.closeIO(in);

                    // Aborting the request and shutting down the client releases the connection
                    // whether or not the body was read in full.
                    hg.abort();
                    dhc.getConnectionManager().shutdown();
                }
            }
        }.start();

    }

    /**
     * Null is ignored and close errors are printed, so callers can pass streams that were never
     * opened.
     */
    public static void closeIO(Closeable ioStream) {
        if (ioStream != null) {
            try {
                ioStream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    public static void downLoadApk(final Context ctx, String url,
                                   final String fileName) {
        downLoadApk(ctx, url, fileName, null);
    }

    /**
     * Installs only when the md5 computed for the file matches MD5, ignoring case; a mismatch
     * returns silently with no callback.
     */
    public static void installApk(Context ctx, File path, String MD5) {
        try {

            String fileMd5 = tool.get().md5(path);
            if (!fileMd5.equalsIgnoreCase(MD5)) {
                return;
            }
            // Mode 755 makes the file readable by other users, which lets the installer, running
            // as a separate process, open it.
            String command = "chmod -R 755 " + path.getAbsolutePath();
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            process.waitFor();
            process.destroy();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + path.getPath()),
                    "application/vnd.android.package-archive");
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

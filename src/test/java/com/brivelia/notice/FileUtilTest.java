/*
 * Exercises FileUtil under Robolectric after App.start: the named JSON cache, bitmap scaling and
 * the cache size text, and APK download with listener events followed by an md5-checked install.
 * Listener calls are recorded as strings in a list so each test can compare the exact event order.
 */
package com.brivelia.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivelia.App;
import com.brivelia.so.parser.tool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FileUtil: the JSON cache, cache size text, bitmaps, downloads and the md5-checked install. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        App.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void jsonCacheRoundTrip() {
        // over 1 KB, with a three-byte character across the 1024-byte mark
        String json = "{\"a\":\"" + "新闻联播".repeat(100) + "\"}";
        FileUtil.WriteJson2File("list", json, ctx);
        assertEquals(json, FileUtil.ReadFile2Json("list", ctx));
        // Writing an empty string leaves the earlier content in place, so the same JSON reads
        // back.
        FileUtil.WriteJson2File("list", "", ctx);
        assertEquals(json, FileUtil.ReadFile2Json("list", ctx));
        // A name never written reads as null, not an empty string.
        assertNull(FileUtil.ReadFile2Json("none", ctx));
    }

    @Test
    public void bitmapsAndCacheSizeText() {
        Bitmap scaled = FileUtil.scaleBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 20, 10);
        assertEquals(20, scaled.getWidth());
        assertEquals(10, scaled.getHeight());
        // A target width of 0 leaves the 20 px width unchanged.
        assertEquals(20, FileUtil.scaleBitmap(scaled, 0, 5).getWidth());
        FileUtil.saveBitmapToSdcard(ctx, scaled, "a.jpg");
        File saved = new File(FileUtil.getBitmapCachePath(ctx), "a.jpg");
        assertTrue(saved.length() > 0);
        // With one saved file, the cache text equals that file's formatted size.
        assertEquals(FileUtil.formatFileSize(saved.length()), FileUtil.getCacheInfo(ctx));
        FileUtil.deleteAll(new File(FileUtil.getBitmapCachePath(ctx)));
        assertFalse(saved.exists());
        // An empty cache still prints two decimals with the K unit.
        assertEquals("0.00K", FileUtil.getCacheInfo(ctx));
        assertEquals("1.00K", FileUtil.formatFileSize(1024));
        // 1572864 is 1.5 x 1048576 and 2147483648 is 2 x 1024^3, so units step by 1024.
        assertEquals("1.50M", FileUtil.formatFileSize(1572864));
        assertEquals("2.00G", FileUtil.formatFileSize(2147483648L));
    }

    @Test
    public void downloadApkAndInstallWithMd5Check() throws Exception {
        byte[] body = {5, 6, 7};
        App.serve("down.service.example/app/b.apk", body);
        List<String> events = new ArrayList<String>();
        FileUtil.downLoadApk(ctx, "http://down.service.example/app/b.apk", "b.apk", listener(events));
        App.waitFor(() -> events.contains("complete"));
        // A three-byte body gives a single progress event, 3 of 3, between start and complete.
        assertEquals("[start, 3/3, complete]", events.toString());
        File apk = new File(FileUtil.getTempDir(ctx), "b.apk");
        // downLoadApk saves under the temp folder by the given name.
        assertTrue(apk.getParent().endsWith("temp"));
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        // A mismatching md5 starts no install activity.
        FileUtil.installApk(ctx, apk, "0123456789abcdef0123456789abcdef");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The uppercase digest is accepted, so the comparison ignores case.
        FileUtil.installApk(ctx, apk, tool.get().md5(apk).toUpperCase());
        assertEquals("file://" + apk.getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Install leaves the APK without write permission for others.
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        events.clear();
        FileUtil.downLoadApk(ctx, "http://down.service.example/app/none.apk", "d.apk", listener(events));
        // Two events are awaited because a failed download sends start and then error with no
        // progress.
        App.waitFor(() -> events.size() == 2);
        // A 404 reply is reported as its status code in the error text.
        assertEquals("[start, error 404]", events.toString());
        events.clear();
        // A loopback address on port 9 is expected to refuse the connection; only the error prefix
        // is checked because the message varies.
        FileUtil.downLoadFile(ctx, "http://127.0.0.1:9/b.apk", FileUtil.getTempDir(ctx), "c.apk", listener(events));
        App.waitFor(() -> events.size() == 2);
        assertEquals("start", events.get(0));
        assertTrue(events.get(1).startsWith("error"));
    }

    /**
     * Turns each callback into a string in the order received: start, current/max, error plus its
     * text, complete.
     */
    private static FileUtil.OnFileDownListenear listener(List<String> events) {
        return new FileUtil.OnFileDownListenear() {
            public void onStart() {
                events.add("start");
            }

            public void onProgress(long current, long max) {
                events.add(current + "/" + max);
            }

            public void onError(String errorInfo) {
                events.add("error " + errorInfo);
            }

            public void onComplete() {
                events.add("complete");
            }
        };
    }
}

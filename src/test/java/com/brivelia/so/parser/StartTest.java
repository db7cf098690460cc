/*
 * Checks the side effects of App.start() in one pass: the area lookup, moving to the next port
 * when 8050 is taken, downloading and installing the newer app, and removing temp.jar from the
 * cache directory. Some results may arrive after start returns, so they are polled with waitFor.
 */
package com.brivelia.so.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brivelia.App;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startFindsAreaStepsPastTakenPortAndInstallsNewerApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        App.serve("ip.taobao.com/service/getIpInfo.php",
                "{\"code\":0,\"data\":{\"ip\":\"198.51.100.7\",\"country\":\"中国\",\"region\":\"贵州\",\"city\":\"贵阳\",\"isp\":\"电信\"}}");
        App.serve("203.0.113.16/app/apk/xiaoweizhibo-2.2.9.apk", "apk");
        File tmp = new File(app.getCacheDir(), "temp.jar");
        tmp.createNewFile();
        ServerSocket taken = new ServerSocket(8050, 1, InetAddress.getByName("127.0.0.1"));
        App.start();
        taken.close();
        App.waitFor(() -> "198.51.100.7".equals(SoMananger.getUserIP()));
        assertTrue(tool.stime < 0); // the stand-in's Date header, whole seconds, is behind the device clock
        // The area text is country, region, city and isp joined with no separator.
        assertEquals("中国贵州贵阳电信", SoMananger.get_AreaText());
        assertEquals("贵阳", SoMananger.getUserArea().getString("city"));
        assertEquals(1, SoMananger.verCode);
        assertEquals("91vst_live", SoMananger.vst_channel);
        assertEquals(8051, SoMananger.getVstPort());
        App.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at a file named xiaoweizhibo.apk, without the version that
        // appears in the served name.
        assertTrue(install.getData().getPath().endsWith("xiaoweizhibo.apk"));
        assertFalse(tmp.exists());
        // The last step polled for is count_date being set to today's yyyyMMdd.
        App.waitFor(() -> tool.get().getDate(2).equals(tool.getString("count_date")));
    }
}

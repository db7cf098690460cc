/*
 * Exercises the SoMananger calls an app makes after App.start(): the remote config read by init,
 * upgrade checks filtered by device model, the exit-screen app recommendation, the message handler
 * that launches activities, and the region rules. Each response comes from App.serve for a host
 * path, so each assertion pins how one served body is parsed. The handler test reads launched
 * activities through the ShadowApplication kept in host. smallCalls changes tool.stime and sets it
 * back to 0 so later time checks use the device clock.
 */
package com.brivelia.so.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.brivelia.App;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The app-facing calls once the library has started: config, upgrade, exit recommendation, messages, rules. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private static final String UPDATE = "api.config.service.example/api3.0/update/%s/%s/2.json";
    private static final String FOREVER = "\"start\":0,\"end\":4102444800";
    /**
     * Shadow of the test application, captured in setUp; next() pulls started activities from it.
     */
    private ShadowApplication host;

    @Before
    public void setUp() throws Exception {
        App.start();
        host = shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initReadsBarStartUiAdsAndExitApp() throws Exception {
        // With no config served yet, init reports false and the start-screen image is still the
        // default one, wrapped in the local web server's /download route on webPort.
        assertFalse(App.app.init());
        assertEquals("http://127.0.0.1:" + SoMananger.webPort + "/download?url=http://down.service.example/app/start/xy007.jpg",
                SoMananger.getStartUI_Uri());
        // The config holds a bar logo, one start entry and three ads: vid 10000 has the FOREVER
        // window, vid 2 has a window ending at 1, and vid 3 has ctype 1 with a package and
        // channel, which feeds the exit recommendation.
        App.serve("live.service.example/config.json", "{\"bar\":{\"logo\":\"http://img.example/bar.png\"},"
                + "\"start\":[{\"vid\":7,\"logo\":\"http://img.example/start.jpg\"," + FOREVER + "}],"
                + "\"ads\":[{\"vid\":10000,\"ctype\":0," + FOREVER + "},{\"vid\":2,\"ctype\":0,\"start\":0,\"end\":1},"
                + "{\"vid\":3,\"ctype\":1,\"pkname\":\"com.example.tv\",\"chid\":5," + FOREVER + "}]}");
        assertTrue(App.app.init());
        assertEquals("http://img.example/bar.png", SoMananger.channelBar_Logo(null));
        assertEquals(7, SoMananger.startUI_VID());
        assertEquals("http://img.example/start.jpg", SoMananger.getStartUI_Uri());
        // Only the ad whose window is open is returned; vid 2, whose window ends at 1, comes back
        // null.
        assertNotNull(SoMananger.channel_ads(10000));
        assertNull(SoMananger.channel_ads(2));
        // getExitTop returns the ctype 1 entry as JSON, with chid 5 given back as channelVid in
        // string form.
        JSONObject exit = new JSONObject(SoMananger.getExitTop());
        assertEquals("com.example.tv", exit.getString("pkname"));
        assertEquals("5", exit.getString("channelVid"));
    }

    @Test
    public void upgradeOffersNewerVersion() throws Exception {
        // The live app reads the path built from LIVE_APP_UUID and channel 91vst_live; model and
        // block set to "0" put no device limit on the offer.
        App.serve(String.format(UPDATE, "LIVE_APP_UUID", "91vst_live"), upgrade("0", "0"));
        Bundle up = SoMananger.getUpgrade_JSON("91vst");
        // verCode arrives as the string "95" but is read back as an int, and url comes back as a
        // one-element string array.
        assertEquals(95, up.getInt("vercode"));
        assertEquals("2.3.0", up.getString("vername"));
        assertEquals("http://down.service.example/x.apk", up.getStringArray("url")[0]);
        assertTrue(up.getBoolean("must"));
        // The classic flavour of net.myvst.v2 is expected to read the VOD_CLASSIC_APP_UUID path
        // with channel 91vst, the only path served for it.
        App.serve(String.format(UPDATE, "VOD_CLASSIC_APP_UUID", "91vst"), upgrade("0", "0"));
        assertNotNull(SoMananger.update("net.myvst.v2", "91vst_v1", "classic"));
    }

    @Test
    public void upgradeFollowsModelAndBlockLists() throws Exception {
        String path = String.format(UPDATE, "LIVE_APP_UUID", "91vst_live");
        // A model list naming this device's Build.MODEL offers the upgrade even for the channel
        // argument "Unknown"; a list without it gives null.
        App.serve(path, upgrade("X1," + Build.MODEL, "0"));
        assertNotNull(SoMananger.getUpgrade_JSON("Unknown"));
        App.serve(path, upgrade("X1", "0"));
        assertNull(SoMananger.getUpgrade_JSON("91vst"));
        // A block list naming this device suppresses the upgrade for both channel arguments tried,
        // including "skyworth".
        App.serve(path, upgrade("0", "X1," + Build.MODEL));
        assertNull(SoMananger.getUpgrade_JSON("91vst"));
        assertNull(SoMananger.getUpgrade_JSON("skyworth"));
    }

    /**
     * Builds the update response; model and block are comma-separated model lists, and "0", as
     * used here, leaves the upgrade unrestricted.
     */
    private static String upgrade(String model, String block) {
        return "{\"data\":{\"verCode\":\"95\",\"version\":\"2.3.0\",\"must\":true,\"url\":\"http://down.service.example/x.apk\","
                + "\"model\":\"" + model + "\",\"block\":\"" + block + "\"}}";
    }

    @Test
    public void exitRecommendsFirstAppNotInstalled() throws Exception {
        // With nothing installed the first recommendation is com.hd.zhibo, its url routed through
        // the local download route.
        JSONObject app = new JSONObject(SoMananger.getExitTopApp());
        assertEquals("com.hd.zhibo", app.getString("pkName"));
        assertTrue(app.getString("url").startsWith("http://127.0.0.1:" + SoMananger.webPort + "/download?url=http://"));
        // Installing each recommended package moves the pick to the next one in order, ending at
        // net.myvst.v2.
        install("com.hd.zhibo", 19);
        assertEquals("com.duole.tvos.appstore", new JSONObject(SoMananger.getExitTopApp()).getString("pkName"));
        install("com.duole.tvos.appstore", 4030);
        assertEquals("net.myvst.v2", new JSONObject(SoMananger.getExitTopApp()).getString("pkName"));
        assertTrue(SoMananger.isExitShow());
        // No top-app list is held before topapp.action is served; getTopAppList then returns the
        // served body unchanged.
        assertFalse(SoMananger.isTopAppList());
        App.serve("api.ott.example/api3.0/topapp.action", "{\"data\":[]}");
        assertEquals("{\"data\":[]}", SoMananger.getTopAppList());
    }

    /**
     * Registers a package with the given version code in Robolectric's package manager so
     * SoMananger sees it as installed.
     */
    private static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(SoMananger.CTX.getPackageManager()).installPackage(info);
    }

    @Test
    public void handleOpensMediaInstallsUninstallsAndCloses() throws Exception {
        send(5185, "http://v.example/a.mp4");
        Intent open = next();
        assertEquals("http://v.example/a.mp4", open.getDataString());
        assertEquals("video/*", open.getType());
        assertEquals(SoMananger.PN, open.getPackage());
        send(5186, "http://v.example/list");
        Intent list = next();
        assertEquals("vst://myvst.v2/mediaplayer/vod", list.getDataString());
        assertEquals("http://v.example/list", list.getStringExtra("apiUrl"));
        // Code 5174 installs a local apk; the file is written under caDir first so the intent
        // carries a real path with the package-archive type.
        File apk = new File(SoMananger.caDir, "local.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        send(5174, apk.getPath());
        Intent install = next();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // Code 5555 asks to uninstall SoMananger.PN; code 6000 shuts down, and MeServer and the
        // web port are polled because the shutdown may finish after send returns.
        send(5555, null);
        Intent delete = next();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + SoMananger.PN, delete.getDataString());
        send(6000, null);
        App.waitFor(() -> SoMananger.MeServer == null);
        App.waitFor(() -> !tool.get().checkPort(SoMananger.webPort));
    }

    /**
     * Posts a message to SoMananger.Handle; obj is the address or path that the what code acts on.
     */
    private static void send(int what, Object obj) {
        SoMananger.Handle.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Waits for the handler to start an activity, then consumes it so the next call sees the
     * following one.
     */
    private Intent next() throws Exception {
        App.waitFor(() -> host.peekNextStartedActivity() != null);
        return host.getNextStartedActivity();
    }

    @Test
    public void smallCalls() throws Exception {
        // The toast is posted to the main looper, so it only shows after idle() runs the queued
        // work.
        SoMananger.open_Toast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(SoMananger.webPort, SoMananger.getVstPort());
        // tool.stime is an offset on the clock: one hour here shifts currentTimeMillis by 3600000,
        // checked within 1000 ms, and resetting it to 0 keeps the other checks on the device
        // clock.
        tool.stime = 3600000;
        assertEquals(System.currentTimeMillis() + 3600000, SoMananger.currentTimeMillis(), 1000);
        tool.stime = 0;
        assertEquals(0, SoMananger.playType());
        assertEquals(-1, SoMananger.getLivePlayID());
        assertFalse(SoMananger.is_userLive());
        assertTrue(SoMananger.is_xingyunP2P() && SoMananger.is_screen());
    }

    @Test
    public void regionRules() {
        // The area text (Zhejiang, Hangzhou, Telecom) decides which site rules pass; the sites
        // text has one site per line in name=places form.
        SoMananger.areaText = "中国浙江杭州电信";
        String sites = "cctv=*\nbtv=北京, 天津\nzjtv=上海,浙江\nplain";
        // cctv (*), zjtv (lists 浙江) and plain (no rule) pass, while btv, limited to Beijing and
        // Tianjin, is dropped; with user u1 and level " 99 " the result is "*" regardless of the
        // list, as it is for an empty list.
        assertEquals("cctv,zjtv,plain", SoMananger.check_playLink(sites, "", ""));
        assertEquals("*", SoMananger.check_playLink(sites, "u1", " 99 "));
        assertEquals("*", SoMananger.check_playLink("", "", ""));
        // When no site passes, check_playLink gives null.
        assertNull(SoMananger.check_playLink("btv=北京", "u1", "1"));
        // checkPerm is false when the area names a listed place (杭州 here) and no user is given; it
        // is true when no place matches, true for level 99, and true when the area text is empty.
        assertFalse(SoMananger.checkPerm("北京|杭州", "", ""));
        assertTrue(SoMananger.checkPerm("北京；上海", "u1", "1"));
        assertTrue(SoMananger.checkPerm("杭州", "u1", "99"));
        SoMananger.areaText = "";
        assertTrue(SoMananger.checkPerm("杭州", "", ""));
        assertEquals("*", SoMananger.check_playLink(sites, "", ""));
    }
}

package com.brivelia.so.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivelia.App;
import com.drarilin.android.ForceTV;
import com.lantazo.venus.IMediaCacheCallback;
import com.lantazo.venus.MediaCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live addresses through the two P2P engines' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class P2PTest {
    private static final String VENUS_SO = "http://sdkdownload.galaxyclouds.cn/so/libVenusServer.so";

    @Before
    public void setUp() throws Exception {
        App.start();
        App.plugins();
        File venus = App.serve("sdkdownload.galaxyclouds.cn/so/libVenusServer.so", "venus server");
        App.serve("sdkdownload.galaxyclouds.cn/update/com.brivelia.live/android/so_version.xml",
                "<downloadURL>" + VENUS_SO + "</downloadURL><md5Value>" + tool.get().md5(venus) + "</md5Value>");
    }

    @Test
    public void liveAddressThroughEnginesWithAdBroadcasts() throws Exception {
        assertTrue(SoMananger.getPlayURL("p2p://203.0.113.5:9000/cctv1.ts").matches("http://127\\.0\\.0\\.1:\\d+/cctv1\\.ts"));
        assertEquals("http://h.example/live/1", SoMananger.getPlayURL("venus://h.example/live/1?protocol=http", 0, 1));
        assertEquals("http://h.example/a.m3u8", SoMananger.getPlayURL("http://h.example/a.m3u8$HD"));
        assertEquals("", SoMananger.getPlayURL(null));
        App.serve("live.service.example/config.json", "{\"start\":[],\"ads\":[{\"vid\":10000,\"ctype\":0,\"start\":0,\"end\":4102444800}]}");
        assertTrue(App.app.init());
        // For vid 10000 the address is returned unchanged, and a HideADReceiver broadcast is sent,
        // then a ShowADReceiver broadcast carrying the ad image in src.
        assertEquals("rtmp://h.example/live/2", SoMananger.getLiveUrl("10000", "rtmp://h.example/live/2"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.brivelia.live.reserve.HideADReceiver", sent.get(0).getAction());
        assertEquals("com.brivelia.live.reserve.ShowADReceiver", sent.get(1).getAction());
        assertEquals("http://down.service.example/tv/20170405001.png", sent.get(1).getStringExtra("src"));
        // Another channel adds one more broadcast, making three.
        SoMananger.getLiveUrl("10001", "rtmp://h.example/live/2");
        assertEquals(3, sent.size());
    }

    @Test
    public void forceTvLinkPartsAndQuery() throws Exception {
        // The query after the file name is dropped, and the returned address answers "ok" over
        // HTTP.
        String p2p = ForceTV.get().getUrl("p2p://203.0.113.5:9000/cctv1.flv?k=v");
        assertTrue(p2p, p2p.matches("http://127\\.0\\.0\\.1:\\d+/cctv1\\.flv"));
        assertEquals("ok", tool.get().httpGet(p2p));
        // A link without an extension gets .ts and loses &server=x; the id=...&server=... form
        // resolves to the same local host and port.
        assertEquals(p2p.replace("cctv1.flv", "cctv3.ts"), ForceTV.get().getUrl("p2p://203.0.113.5/cctv3&server=x"));
        assertEquals(p2p.replace("cctv1", "cctv2"), ForceTV.get().getUrl("id=cctv2.flv&server=203.0.113.5"));
        ForceTV.stopPlay();
    }

    @Test
    public void venusPlaysTheSourceAndCallsBack() throws Exception {
        // play keeps the host and path, switches venus to rtmp and drops the query.
        assertEquals("rtmp://h.example/live/9", MediaCache.get().play("venus://h.example/live/9?k=1"));
        assertTrue(MediaCache.get().venus_showInfo(1).startsWith("handle 1: "));
        MediaCache.venus_freeze(1, 30);
        MediaCache.stop();
        List<String> events = new ArrayList<String>();
        // Only event code 1 reaches onVenusStart; the code-2 event is not passed on, so one entry
        // is recorded.
        MediaCache.get().setCallback(new IMediaCacheCallback() {
            @Override
            public void onVenusStart(int what, int extra1, float extra2, String extra3) {
                events.add(what + "," + extra1 + "," + extra2 + "," + extra3);
            }
        });
        MediaCache.get().onP2PEngineEvent(1, 2, 0.5f, "x");
        MediaCache.get().onP2PEngineEvent(2, 2, 0.5f, "y");
        assertEquals("[1,2,0.5,x]", events.toString());
        // The Venus library is expected on disk in the app's libs directory after these calls.
        assertFalse(tool.get().md5(new File(SoMananger.CTX.getDir("libs", 0), "libVenusServer.so")).isEmpty());
    }
}

/*
 * Checks the address rewriting and list building SoMananger does for playback: time-shift queries,
 * back-play lists per source scheme, pulling a video out of a page, Baidu netdisk playlists and
 * links, the local download route and the channel list. Back-play results are JSON strings of the
 * form {"play":[{dur,url}...]}, and NONE is that form with no entries. setUp serves one page
 * holding a .tsx link and a video tag, so the page parser's pick can be checked. at() builds fixed
 * times on one day for the cntv file numbers.
 */
package com.brivelia.so.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brivelia.App;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Time-shift, back-play lists, page parsing, Baidu netdisk, downloads through the app, the channel list. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    private static final String NONE = "{\"play\":[]}";
    private static final String PAGE = "http://page.example/v/1.html";
    private static final String VIDEO = "http://cdn.example/v/1.mp4?k=2";
    /**
     * Base URL of the local web server on webPort, the prefix expected on proxied addresses.
     */
    private String local;

    @Before
    public void setUp() throws Exception {
        App.start();
        local = "http://127.0.0.1:" + SoMananger.webPort;
        App.serve("page.example/v/1.html", "<a href=\"http://cdn.example/v/1.tsx\"></a><video src='" + VIDEO + "'></video>");
    }

    /**
     * One play entry with duration "0", the shape used for single-address results.
     */
    private static String entry(String url) {
        return "{\"dur\":\"0\",\"url\":\"" + url + "\"}";
    }

    @Test
    public void timeShiftJoinsItsQuery() {
        // stime must be 0 so the shift is measured from the device clock: a userTime 60000 ms back
        // gives timeshift=-60, in seconds.
        tool.stime = 0;
        long userTime = System.currentTimeMillis() - 60000;
        // The $HD tag is cut; timeshift joins an existing query with & or starts one with ?, the
        // rtmp address uses & even without a query, and the lunbo host takes playTime with the raw
        // millisecond value instead.
        assertEquals("http://h.example/live.m3u8?a=1&timeshift=-60", SoMananger.getTimePlayUrl("http://h.example/live.m3u8?a=1$HD", userTime));
        assertEquals("http://h.example/live.m3u8?timeshift=-60", SoMananger.getTimePlayUrl("http://h.example/live.m3u8", userTime));
        assertEquals("rtmp://h.example/live&timeshift=-60", SoMananger.getTimePlayUrl("rtmp://h.example/live", userTime));
        assertEquals("http://live.service.example/lunbo/1.m3u8?playTime=" + userTime,
                SoMananger.getTimePlayUrl("http://live.service.example/lunbo/1.m3u8", userTime));
        // Addresses already on the local server and empty input come back unchanged.
        assertEquals(local + "/a.m3u8", SoMananger.getTimePlayUrl(local + "/a.m3u8", userTime));
        assertEquals("", SoMananger.getTimePlayUrl("", userTime));
    }

    @Test
    public void backPlayListsForEachSource() throws Exception {
        // pplive and bestv map to local m3u8 routes that carry st and et unchanged.
        assertEquals("{\"play\":[" + entry(local + "/live/pptv.m3u8?vid=7d45721fa54140cb8ea8820d3061d4c0&st=1&et=2") + "]}",
                SoMananger.getTvbackUrl("10001", "pplive://cctv13", 1, 2));
        assertEquals("{\"play\":[" + entry(local + "/live/bestv.m3u8?vid=dfws&st=1&et=2") + "]}",
                SoMananger.getTVBack("bestv://dfws", 1, 2));
        // For ppyun the served variant list is read and the last stream wins: its host and its
        // file name without extension become host and vid.
        App.serve("player.pptvyun.com/svc/m3u8player/pl/abc.m3u8",
                "#EXTM3U\n#EXT-X-STREAM-INF\nhttp://a.example/low/v1.m3u8\n#EXT-X-STREAM-INF\nhttp://b.example/high/v2.m3u8?k=1\n");
        assertEquals("{\"play\":[" + entry(local + "/live/pptv.m3u8?host=b.example&vid=v2&st=1&et=2") + "]}",
                SoMananger.getTVBack("ppyun://abc", 1, 2));
        // cntv splits the range into five-minute files numbered from 001 each hour: 10:37 falls in
        // 35–39, file 008, and 10:49 falls in 45–49, file 010, so files 008 to 010 are listed,
        // each with dur 300.
        String cntv = SoMananger.getTVBack("cntv://cctv1", at(10, 37), at(10, 49));
        assertEquals("{\"play\":[{\"dur\":\"300\",\"url\":\"http://vod.cntv.lxdns.com/flash/live_back/nettv_cctv1/cctv1-2017-05-01-10-008.mp4\"},"
                + "{\"dur\":\"300\",\"url\":\"http://vod.cntv.lxdns.com/flash/live_back/nettv_cctv1/cctv1-2017-05-01-10-009.mp4\"},"
                + "{\"dur\":\"300\",\"url\":\"http://vod.cntv.lxdns.com/flash/live_back/nettv_cctv1/cctv1-2017-05-01-10-010.mp4\"}]}", cntv);
        // Any other http address is parsed as a page; the string argument on the next line is
        // expected to give the same list as PAGE.
        assertEquals("{\"play\":[" + entry(VIDEO) + "]}", SoMananger.getTVBack(PAGE, 0, 0));
        assertEquals(SoMananger.getTVBack(PAGE, 0, 0), SoMananger.getTVBack("aHR0cDovL3BhZ2UuZXhhbXBsZS92LzEuaHRtbA==", 0, 0));
    }

    @Test
    public void backPlayRules() throws Exception {
        // An unknown pplive channel, an unserved ppyun list, an empty argument and a zero-length
        // cntv range all give NONE.
        assertEquals(NONE, SoMananger.getTVBack("pplive://nosuch", 1, 2));
        assertEquals(NONE, SoMananger.getTVBack("cntv://cctv1", at(10, 0), at(10, 0)));
        assertEquals(NONE, SoMananger.getTVBack("ppyun://none", 1, 2));
        assertEquals(NONE, SoMananger.getTVBack("", 1, 2));
        // A /vlive/tvback/ address is treated as cntv, with the file name as the channel; 10:59 to
        // 11:00 yields only file 012, so a range ending exactly on the hour adds no file for the
        // new hour.
        String first = SoMananger.getTVBack("http://h.example/vlive/tvback/cctv2.m3u8", at(10, 0), at(10, 1));
        assertEquals("{\"play\":[{\"dur\":\"300\",\"url\":\"http://vod.cntv.lxdns.com/flash/live_back/nettv_cctv2/cctv2-2017-05-01-10-001.mp4\"}]}", first);
        assertEquals(first.replace("-001", "-012"), SoMananger.getTVBack("cntv://cctv2", at(10, 59), at(11, 0)));
    }

    /**
     * clear() zeroes the seconds and milliseconds, so the result lands exactly on the minute in
     * the default time zone.
     */
    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2017, Calendar.MAY, 1, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void pageParseFindsTheVideo() {
        // The video tag's src is chosen over the .tsx link; a page with no video gives "" from
        // both getPlay_JSON and getQxdUrl, while a direct .m3u8 address comes back as is.
        assertEquals("{\"play\":[" + entry(VIDEO) + "]}", SoMananger.getPlay_JSON(PAGE));
        assertEquals("", SoMananger.getPlay_JSON("http://page.example/none.html"));
        assertEquals(VIDEO, SoMananger.getQxdUrl(PAGE));
        assertEquals("http://x.example/a.m3u8", SoMananger.getQxdUrl("http://x.example/a.m3u8"));
        assertEquals("", SoMananger.getQxdUrl("http://page.example/none.html"));
    }

    @Test
    public void baiduNetdiskPlaylistAndDownload() throws Exception {
        // The playlist body is returned verbatim, and the share page's dlink has its escaped
        // slashes restored.
        App.serve("pcs.baidu.com/rest/2.0/pcs/file", "#EXTM3U\n#EXTINF:10,\nhttp://d.example/1.ts\n");
        assertEquals("#EXTM3U\n#EXTINF:10,\nhttp://d.example/1.ts\n", SoMananger.getBaidu_yunpan("/movies/a b.mp4", "BDUSS=x"));
        App.serve("pan.baidu.com/s/1abc", "{\"dlink\":\"http:\\/\\/d.pcs.baidu.com\\/file\\/x?fid=1\"}");
        assertEquals("http://d.pcs.baidu.com/file/x?fid=1", SoMananger.baiduPlayerDownUrl("http://pan.baidu.com/s/1abc"));
        // An error_code body or an unserved share gives "".
        App.serve("pcs.baidu.com/rest/2.0/pcs/file", "{\"error_code\":31066}");
        assertEquals("", SoMananger.getBaidu_yunpan("/movies/a.mp4", "BDUSS=x"));
        assertEquals("", SoMananger.baiduPlayerDownUrl("http://pan.baidu.com/s/none"));
    }

    @Test
    public void downloadThroughTheApp() throws Exception {
        byte[] apk = {1, 2, 3, 4};
        App.serve("down.service.example/app/a.apk", apk);
        // getCDNUrl wraps the remote address in the local /download route, and reading that route
        // streams the exact served bytes.
        String cdn = SoMananger.getCDNUrl("http://down.service.example/app/a.apk");
        assertEquals(local + "/download?url=http://down.service.example/app/a.apk", cdn);
        try (InputStream in = new URL(cdn).openStream()) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        assertEquals(cdn, SoMananger.getTopAppDownUrl("http://down.service.example/app/a.apk"));
        // Local addresses are not wrapped; a missing upstream file and an unknown pptv vid both
        // answer 404.
        assertEquals(local + "/x", SoMananger.getCDNUrl(local + "/x"));
        assertEquals(404, code(SoMananger.getCDNUrl("http://down.service.example/none.apk")));
        assertEquals(404, code(local + "/live/pptv.m3u8?vid=1"));
    }

    /**
     * Opens a connection only to read the HTTP status.
     */
    private static int code(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void channelListOfThisChannel() throws Exception {
        // tvList reads this channel's list, 91vst_live, and returns the body as is; the body "not
        // found" gives "".
        App.serve("live.service.example/custom/91vst_live.json", "[{\"vid\":1}]");
        assertEquals("[{\"vid\":1}]", SoMananger.tvList());
        App.serve("live.service.example/custom/91vst_live.json", "not found");
        assertEquals("", SoMananger.tvList());
    }
}

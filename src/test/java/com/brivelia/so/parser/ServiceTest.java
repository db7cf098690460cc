/*
 * Covers the service lookups: the daily EPG as JSON or as a downloadable SQLite file, source
 * labels for play links, tool's date, cut, match and file-name helpers, weather merged from two
 * sites, and game live lists joined from two feeds. Each test serves the bodies it needs with
 * App.serve and checks the parsed result. EPG paths use tool.get().getDate(2), the yyyyMMdd form,
 * so they follow the current day.
 */
package com.brivelia.so.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.brivelia.App;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EPG, source text, weather and game lives. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private static final String EPG = "{\"epg\":[{\"title\":\"news\"}]}";

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    @Test
    public void epgOfTheDayAndSpareDatabase() throws Exception {
        String today = tool.get().getDate(2);
        App.serve("live.service.example/epg/10001/" + today + ".json", EPG);
        assertEquals(EPG, SoMananger.getEPG_JSON("10001"));
        // A real SQLite file is built under caDir and its bytes are served, so openEPG must
        // download it and open it as a database.
        File made = new File(SoMananger.caDir, "made.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(made, null);
        db.execSQL("create table epg(title text)");
        db.execSQL("insert into epg values('news')");
        db.close();
        App.serve("live.service.example/epg/" + today + ".db", Files.readAllBytes(made.toPath()));
        SQLiteDatabase epg = SoMananger.openEPG(today);
        Cursor c = epg.rawQuery("select title from epg", null);
        c.moveToFirst();
        assertEquals("news", c.getString(0));
        c.close();
        epg.close();
        // A date with nothing served and a six-digit date both give null.
        assertNull(SoMananger.openEPG("20170301"));
        assertNull(SoMananger.openEPG("201703"));
    }

    @Test
    public void epgChecksChannelDateAndBody() throws Exception {
        App.serve("live.service.example/epg/1001/20170301.json", EPG);
        App.serve("live.service.example/epg/10001/20170220.json", EPG);
        App.serve("live.service.example/epg/10002/20170301.json", "<html>");
        // Each of these gives null: channel 1001, date 20170220 on channel 10001, a seven-digit
        // date, and an HTML body.
        assertNull(SoMananger.getEPG_JSON("1001", "1", "20170301"));
        assertNull(SoMananger.getEPG_JSON("10001", "1", "20170220"));
        assertNull(SoMananger.getEPG_JSON("10001", "1", "2017030"));
        assertNull(SoMananger.getEPG_JSON("10002", "1", "20170301"));
    }

    @Test
    public void playLinkNamesTheSource() {
        // letv proxy addresses name the letv player page, with the stream id taken from the file
        // name; pan.baidu.com links lose their query, letv cloud links lose their 32-character id,
        // and anything else gets a plain source prefix.
        String le = "http://www.letv.com/shtml/channel/tuiguang/player.html?ark=100&cid=4&streamid=";
        assertEquals("直播来源： " + le + "cctv5", SoMananger.getPlayLink("http://h.example/proxy/letv/cctv5.m3u8"));
        assertEquals("来源于百度网盘：http://pan.baidu.com/s/1abc", SoMananger.getPlayLink("http://pan.baidu.com/s/1abc?pwd=x"));
        String id = "0123456789abcdef0123456789abcdef";
        assertEquals("来源于乐视网盘：http://cloud.letv.com/s", SoMananger.getPlayLink("http://cloud.letv.com/s/" + id));
        assertEquals("播放来源：rtmp://x.example/live", SoMananger.getPlayLink("rtmp://x.example/live"));
    }

    @Test
    public void textRulesTheParsersRestOn() {
        // With stime at 0, tool's dates follow the device clock: getDate(2) is yyyyMMdd, 7 is the
        // hour, and 12 is the hour and minute.
        tool.stime = 0;
        String day = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        assertEquals(day.substring(0, 8), tool.get().getDate(2));
        assertEquals(day.substring(8, 10), tool.get().getDate(7));
        assertEquals(day.substring(8), tool.get().getDate(12));
        // cut gives the text between the markers, and "" when either marker is missing.
        assertEquals("b", tool.get().cut("<a>b</a>", "<a>", "</a>"));
        assertEquals("", tool.get().cut("<a>b", "<a>", "</a>"));
        assertEquals("", tool.get().cut("b</a>", "<a>", "</a>"));
        // match returns the requested group, and "" when the pattern does not match.
        assertEquals("2", tool.get().match("x1y2", "x(\\d)y(\\d)", 2));
        assertEquals("", tool.get().match("xy", "x(\\d)"));
        // gFileName takes the last path segment before the query, so the dotted directory and the
        // slash in ?x=/y do not count; false drops the extension and true keeps it.
        assertEquals("cctv5", tool.get().gFileName("http://h.example/a.b/cctv5.m3u8?x=/y", false));
        assertEquals("cctv5.m3u8", tool.get().gFileName("http://h.example/cctv5.m3u8", true));
    }

    @Test
    public void weatherWithPm25() throws Exception {
        // The 360 reply is JSONP wrapped in renderData(...); district is the area whose code
        // equals the first argument, here the second of two entries.
        App.serve("tq.360.cn/api/weatherquery/querys", "renderData({\"area\":[[\"朝阳\",\"101010300\"],[\"北京\",\"101010100\"]],"
                + "\"pm25\":{\"aqi\":50,\"pm25\":30,\"quality\":\"优\"},"
                + "\"realtime\":{\"wind\":{\"direct\":\"北风\",\"power\":\"3级\"},\"weather\":{\"humidity\":\"40\",\"img\":\"1\",\"info\":\"多云\",\"temperature\":\"5\"}},"
                + "\"weather\":[{\"info\":{\"night\":[\"0\",\"晴\",\"-3\"],\"day\":[\"1\",\"多云\",\"8\"]}}]});");
        App.serve("www.pm25.com/city/cityCheck", "{\"areapy\":\"beijing\"}");
        App.serve("www.pm25.com/beijing.html", "<p>击败了全国30%的城市，目前城市排名100</p>");
        Bundle w = SoMananger.getWeatherAPI("101010100", "1011");
        assertEquals("北京", w.getString("district"));
        assertEquals("5", w.getString("temp"));
        // temp1 comes from the night entry and temp2 from the day entry; img1 is the day icon code
        // prefixed with d, wind direction and power are joined with a space, and humidity gets a %
        // sign.
        assertEquals("-3", w.getString("temp1"));
        assertEquals("8", w.getString("temp2"));
        assertEquals("d1", w.getString("img1"));
        assertEquals("北风 3级", w.getString("direct"));
        assertEquals("40%", w.getString("humidity"));
        assertEquals("http://img.service.example/vst/weather/img/yun.jpg", w.getString("background"));
        assertEquals("50", w.getString("pm_aqi"));
        // pm_text comes from the pm25.com page found through cityCheck's areapy, with a space
        // inserted after 全国; the one-argument call gives no pm_text.
        assertEquals("击败了全国 30%的城市，目前城市排名100", w.getString("pm_text"));
        assertNull(SoMananger.getWeatherAPI("101010100").getString("pm_text"));
    }

    @Test
    public void gameLivesJoinZhanqiAndServerLists() throws Exception {
        String server = "{\"code\":0,\"data\":{\"channel\":[{\"name\":\"server\"}]}}";
        App.serve("cdn.portal.example/api/gamehot.action", server);
        App.serve("www.zhanqi.tv/api/static/live.index/banner.json", "{\"code\":0,\"data\":[{\"title\":\"T\",\"spic\":\"p.jpg\","
                + "\"gameName\":\"LOL\",\"room\":{\"gender\":\"2\",\"nickname\":\"N\",\"status\":\"4\",\"url\":\"/r1\",\"online\":\"12\"}}]}");
        // The zhanqi banner entry comes first and the server's channel after it; gender "2"
        // becomes sex 1, status "4" becomes state 0, the room path is joined to the site host, and
        // online becomes a number.
        JSONObject hot = new JSONObject(SoMananger.getGamesHotLive_JSON("yhdj", "0", "1"));
        assertEquals(10360001, hot.getInt("code"));
        JSONArray channels = hot.getJSONObject("data").getJSONArray("channel");
        assertEquals(2, channels.length());
        JSONObject zhanqi = channels.getJSONObject(0);
        assertEquals(1, zhanqi.getInt("sex"));
        assertEquals(0, zhanqi.getInt("state"));
        assertEquals("http://www.zhanqi.tv/r1", zhanqi.getString("url"));
        assertEquals(12, zhanqi.getInt("online"));
        assertEquals("server", channels.getJSONObject(1).getString("name"));
        // With YHDJ and "1" the server body comes back unchanged, with no zhanqi entry added.
        assertEquals(server, SoMananger.getGamesHotLive_JSON("YHDJ", "1", "1"));
    }
}

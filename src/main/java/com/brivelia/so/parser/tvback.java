/*
 * Turns a channel uri plus a start and end time into a JSON string of the form {"play":[...]},
 * where each element holds a dur and a url. url() picks a builder by the uri's scheme or path. The
 * pplive, ppyun and bestv builders point at a local server on webport, the cntv builder lists
 * remote mp4 segments, and any other uri goes through urlparse. Short pptv channel names are
 * resolved through the pptv_ch table filled in the constructor. A builder returns an empty string
 * when it cannot produce an entry, which leaves the play array empty.
 */
package com.brivelia.so.parser;

import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class tvback {

    /**
     * Instance handed out by get(); it stays null until the first call.
     */
    private static tvback instance = null;
    /**
     * Holds -1 only until the constructor copies SoMananger.webPort, so a later change to that
     * field is not seen by an existing instance.
     */
    private int webport = -1;

    /**
     * Creates the instance on the first call, without locking, and returns that same object
     * afterwards; the public constructor can still create other instances.
     */
    static public tvback get() {
        if (instance == null)
            instance = new tvback();
        return instance;
    }

    /**
     * Maps short channel names to the ids placed in the local pptv url; pptv() consults it only
     * for names of 20 characters or fewer.
     */
    public Map<String, String> pptv_ch = new HashMap<String, String>();

    public tvback() {
        webport = SoMananger.webPort;
        pptv_ch.put("hnws", "e9301e073cf94732a380b765c8b9573d");
        pptv_ch.put("cctv13", "7d45721fa54140cb8ea8820d3061d4c0");
        pptv_ch.put("dfws", "599528b0c887488aae13c650c71f6c56");
        pptv_ch.put("gdws", "e0a1564fc9cd4fb4bb4efe9e804d8bcf");
        pptv_ch.put("zjws", "847a4e1e97584d39a961f5604e90c1c4");
        pptv_ch.put("fhws", "30089412ecb243f7b6a848a1e4d2a45f");
        pptv_ch.put("fhzx", "08f9ed0afa5a40eab9f325ac8416a941");
        pptv_ch.put("jiangsu", "32cecbeb874d4452b4f33e250b0f11b9");
        pptv_ch.put("shandong", "47427ea1a6fa4036933e2cc4c778ff1c");
        pptv_ch.put("dycj", "2f7e274ef02b4cb68339d6bd54693753");
        pptv_ch.put("hubei", "17a59456f65b49c88f29f262130bf431");
        pptv_ch.put("beijing", "9a4abeb8a3c9475099647027b2a32a07");
        pptv_ch.put("henan", "44919ebf659e4a15b02b0e3328a03e6c");
        pptv_ch.put("sichuan", "88a56fc35880484095a31004b8be7afb");
        pptv_ch.put("jiangxi", "d682c6b5487b471aa253d00b62f7db4b");
        pptv_ch.put("hebei", "676ccb4d1a1544998ac93d34011c8534");
        pptv_ch.put("anhui", "6c67ae7e247049a38fc11884f5ecfbf4");
        pptv_ch.put("shanxi1", "c477690dc6c540eb948273bfd5f145d6");
        pptv_ch.put("heilongjiang", "f59d2cc92d944fd6baa0e7c6ffd0a0fc");
        pptv_ch.put("qinghai", "0b94e35aa6be48b5b749f3fe160efc5e");
        pptv_ch.put("guizhou", "5ecc73f9106341609b9f629d7940e355");
        pptv_ch.put("guangxi", "3f8a56bdf383478b85fb380343587b43");
        pptv_ch.put("shenzhen", "96bd39c7889b42ef9aade0220bfd7136");
        pptv_ch.put("dfdy", "2659025d519e4162b19551a80bb4b4bb");
        pptv_ch.put("yxjj", "3659e279893b4158a55ecde83b345cb6");
        pptv_ch.put("tianjin", "11d8505f10194da288a9bc2e2d77ab77");
        pptv_ch.put("nfjs", "b2f2b6b8753f4d539eebfbb70324d152");
        pptv_ch.put("shxwzh", "074094e6c24c4ebbb4bf6a82f4ceabda");
        pptv_ch.put("shdsj", "c29f7f05e3934a629dc164aadb1bb27e");
        pptv_ch.put("shyl", "4d9699a9d5624a2eb374f00a1ed04736");
        pptv_ch.put("gansu", "eaeb979f53ad46d6a3e3b851a3bb4f2e");
        pptv_ch.put("jilin", "1fe374ae8a084e9290579d2b6982b71a");
        pptv_ch.put("nanfang", "720161e336bc410491f4045c68a7824b");
        pptv_ch.put("yunnan", "dd0d29c07db24341b703bbb16a92b287");
        pptv_ch.put("gzxw", "c180cc2302e6499eb7886c9ef5002434");
        pptv_ch.put("gdxw", "8a4131d106f34fc3a632f5e804a5e944");
        pptv_ch.put("cetv1", "283abcefe13d4536ae346eafe681afed");
        pptv_ch.put("dongnan", "2ff29891287248c7aeb557129fd2b772");
        pptv_ch.put("gzys", "3daf83ef89e242d3b6bac48083b4f44f");
        pptv_ch.put("nfys", "8af8d941a4814d869b42fec344b220f0");
        pptv_ch.put("yxfy", "677a6d8e5f264fe9b5b87553c8e033e2");
        pptv_ch.put("kkdh", "21103c1f31eb45dbbd06f6816db001b4");
        pptv_ch.put("hbnmpd", "a19f5da93b8b4d8e9f0a489447ae1324");
        pptv_ch.put("shanxi2", "7ea95625827d434a81dd9f45bb1b1c9a");
        pptv_ch.put("nfzy", "be3c7058b5184700a00d78f2ee19ee8d");
        pptv_ch.put("btws", "6bda77778d8146689ace3363f6a4d207");
        pptv_ch.put("xmws", "661496c1495e4d1a936dc8e4ce149189");
        pptv_ch.put("nengmenggu", "328304f701f34f618ada1bec1eb20206");
        pptv_ch.put("xdkt", "622698d290214399bc83dad5cdee2168");
        pptv_ch.put("gzzh", "a0bfbd7595f84927abc2613175c651bb");
        pptv_ch.put("shxs", "e938555554d042d681e8025c2f11dfb9");
        pptv_ch.put("shjs", "d953c071448342209819363fcca12f95");
        pptv_ch.put("xinjiang", "1ee24daa83ba46ff93f959d90de58bbf");
        pptv_ch.put("lvyou", "0b5ee10d0b2548329e6c8febecc305a4");
        pptv_ch.put("xizang", "30e2dc80038843dfb9ee67d912afff9d");
        pptv_ch.put("zhujiang", "035c7371dcd44f4da64979badb6ef559");
        pptv_ch.put("zhujiangdy", "ce97641cf59b446e99f6f6842e57eb82");
        pptv_ch.put("qingcai", "8bff261209e0494bafbb6b16bcc0f061");
        pptv_ch.put("dfcj", "4268c1d55d8f459882af62e005ba056d");
        pptv_ch.put("hxws", "9880301517204c11849fe16ac243303d");
        pptv_ch.put("cszf", "f59a25da36484a668185c5a70f319649");
        pptv_ch.put("hbjj", "8fed5c8eab35461daf79ec3c792785b6");
        pptv_ch.put("cdgg", "598f1abc05db45fcad111c49cefba00c");
        pptv_ch.put("nfse", "54c852d900ba4b14a8c4817d79cea82a");
        pptv_ch.put("hbys", "76e150d4fcb743e99b7a9c8b67be932d");
        pptv_ch.put("hbds", "698abb229ed44849904411f3499fd7d6");
        pptv_ch.put("hbjs", "9e755e18d7654807b5f4dae1efd60eeb");
        pptv_ch.put("cdjjzx", "ce6dc99dce7d48dab84899299ba4abe0");
        pptv_ch.put("cddssh", "297b9fa839f14d5192490ea5a5626985");
        pptv_ch.put("xaxwzh", "173cd3b80d6744999ede0454fadc1bd9");
        pptv_ch.put("cdyswy", "baf438ab90d243d8b2f6e6ad702c064c");
        pptv_ch.put("gzse", "4d700c6a68d14431a6c3555c9d710008");
        pptv_ch.put("gxzy", "4351bbe904934f1185fc8e3e37a282ab");
        pptv_ch.put("hbgg", "7848314341e448beb00bfc3ed5645cc5");
        pptv_ch.put("dzhcj", "a6cd89d82f52472bb019d01f4066f7fc");
        pptv_ch.put("chongqing", "28d22e95eeac4098b7a7ceb3fccd1438");
        pptv_ch.put("gplz", "62a6113077654f0196849269e01d8945");
        pptv_ch.put("gdhzpd", "0da7a16dd81f45408097961eda8c0842");
        pptv_ch.put("hbjy", "67475e4b5ca14a63b6d7c85cac6894a7");
        pptv_ch.put("cdse", "917b3ec2edd1401a8aff498c62341f6c");
        pptv_ch.put("cctvzxs", "2b4a9ac02fe740b4a593a7b7de4446d6");
        pptv_ch.put("dfgw", "eb4b7b84c010476da6c0a0cac3ad1412");
        pptv_ch.put("cdxwzh", "d5810e4c1a6e4dac94eb6369dfffe231");
        pptv_ch.put("xads", "3973240ea3be46c4aefe7d61365b6836");
        pptv_ch.put("shysrw", "bf468b65547641e8a79fa230dcfb616c");
        pptv_ch.put("whwy", "8011d71b298b475ba1f08a48f326382a");
        pptv_ch.put("shwy", "25ba66637e7b438e942db99dd783a25a");
        // This second put for hbgg replaces the value stored earlier, so a lookup of hbgg returns
        // this id.
        pptv_ch.put("hbgg", "2a721cd287644e31863e8e73ddf292f5");
        pptv_ch.put("ymkt", "40912958a253406fae9a7f826525f979");
        pptv_ch.put("gdxdjy", "fa8f140867ad47fca428aa7893336f99");
        pptv_ch.put("gdyd", "d8ade53d048c4e379acede6182717801");
        pptv_ch.put("gdgg", "251d45879d00488fa0826582fa397216");
        pptv_ch.put("xawhys", "f9d3e7ae8d314e5cacc03ba4b0de2b2f");
        pptv_ch.put("gzjj", "f4d0581f87354f0db45c82dcc05edb26");
        pptv_ch.put("shjy", "c68abbca0a294f03a0c36b2380e365b7");
        pptv_ch.put("whkjsh", "19cdd76fd921408b926f639b46493611");
        pptv_ch.put("cetv2", "b9bec63302f74079867b5b304087ba8b");
        pptv_ch.put("zglcpd", "00f7e8275c384c0e8908c44f80b6b6c5");
        pptv_ch.put("xaswzx", "cadb91acc1e94cb4b87f42ddc1ee96c3");
        pptv_ch.put("hbsejy", "368c5f844b994e1990b3f3756b34a897");
        pptv_ch.put("zzwypd", "07052a40cea846f484acdacef954706e");
        pptv_ch.put("zzsdpd", "0158c5aabe36408090053d86ab9b86e4");
        pptv_ch.put("fangchan", "6a4868be1b9b4796812ef17fee181978");
        pptv_ch.put("zzxwzh", "4c93ba2473834557ac2ef54ea8fa4a3d");
        pptv_ch.put("zzdssh", "7ac1e8fda45b448790ebb38746be1c9e");
        pptv_ch.put("zzyspd", "cf9a559427e140cbaac5dd6e257b9c2e");
        pptv_ch.put("zzzfpd", "7e98603d74794fc68d8f55575110264a");
        pptv_ch.put("zhmspd", "a229a52641ee4f7f80be3a2c1672e705");
        pptv_ch.put("xajkkl", "6c305a39a51c4e8cb7872d5ef0cacd4f");
        pptv_ch.put("ddcj", "4a0982415e9f4ef581ec005ec20d5766");
        pptv_ch.put("zazx", "a4bea81dd31e449baeae43aa19d30581");
        pptv_ch.put("shangqiu", "f5b4cfafe81d4dccb56114929aa50629");
        pptv_ch.put("xkws", "f0aa5e248bec479b839079392d1d22f6");
        pptv_ch.put("cctv-zjzx", "8b775d177feb417d94f907fa397d8b51");
    }

    /**
     * st and et are passed unchanged to every builder; cntv steps through them in milliseconds. A
     * null or empty uri skips every branch and yields {"play":[]}.
     */
    public String url(String uri, long st, long et) {
        String tolist = "";
        if (!TextUtils.isEmpty(uri)) {
            // A uri starting with this base64 prefix is decoded first, so the scheme checks below
            // see the decoded text.
            if (uri.startsWith("aHR0cDov"))
                uri = tool.get().base64_decode(uri);
            if (uri.startsWith("pplive://"))
                tolist = pptv(uri.split("://", 2)[1], st, et);
            else if (uri.startsWith("cntv://"))
                tolist = cntv(uri.split("://", 2)[1], st, et);
            else if (uri.contains("bestv://"))
                tolist = shanghai(uri.split("://", 2)[1], st, et);
            else if (uri.startsWith("ppyun://"))
                tolist = ppyun(uri.split("://", 2)[1], st, et);
            else if (uri.contains("://")) {
                // When the path holds /vlive/tvback/ or /vlive/pptv/, the value gFileName returns
                // is used as the id; any other uri with a scheme is handed whole to def.
                String vid = tool.get().gFileName(uri, false);
                if (uri.contains("/vlive/tvback/"))
                    tolist = cntv(vid, st, et);
                else if (uri.contains("/vlive/pptv/"))
                    tolist = pptv(vid, st, et);
                else
                    tolist = def(uri);
            }
        }

        // Inserts a comma between objects that were concatenated without one, so the array stays
        // valid JSON.
        return String.format("{\"play\":[%s]}", tolist.replace("}{", "},{"));
    }

    /**
     * Builds one local-server entry without any network call; as in every builder except cntv, dur
     * is 0.
     */
    private String shanghai(String vid, long st, long et) {
        return String.format("{\"dur\":\"0\",\"url\":\"%s\"}", String.format("http://127.0.0.1:%d/live/bestv.m3u8?vid=%s&st=%d&et=%d", webport, vid, st, et));
    }

    /**
     * Passes the uri through getQxdUrl and then urlparse.play, and wraps the returned string as a
     * single entry.
     */
    private String def(String url) {
        return String.format("{\"dur\":\"0\",\"url\":\"%s\"}", urlparse.get().play(tool.get().getQxdUrl(url)));
    }

    /**
     * Fetches the playlist for vid, takes its stream url and returns a local pptv.m3u8 entry that
     * carries that url's host and id; any failure returns an empty string.
     */
    private String ppyun(String vid, long st, long et) {
        String m3u8Url = "", url = "http://player.pptvyun.com/svc/m3u8player/pl/" + vid + ".m3u8";
        try {
            String m3u8 = tool.get().httpGet(url, tool.get().mediaHeader), path;
            StringTokenizer s;
            // Only a non-empty response that begins with #EXTM3U is scanned; anything else falls
            // through to the empty return.
            if (!TextUtils.isEmpty(m3u8) && m3u8.startsWith("#EXTM3U")) {
                // the last line holding a URL is the stream playlist
                for (s = new StringTokenizer(m3u8, "\n"); s.hasMoreElements(); ) {
                    path = s.nextToken();
                    if (!TextUtils.isEmpty(path) && path.contains("://"))
                        m3u8Url = path.trim();
                }
                if (!TextUtils.isEmpty(m3u8Url)) {
                    // Parsing here also rejects a malformed line: new URL throws, the exception is
                    // caught below and the method returns empty.
                    URL tmp = new URL(m3u8Url);
                    String videoid = tool.get().gFileName(m3u8Url, false);
                    if (!TextUtils.isEmpty(videoid))
                        return String.format("{\"dur\":\"0\",\"url\":\"%s\"}", String.format("http://127.0.0.1:%d/live/pptv.m3u8?host=%s&vid=%s&st=%d&et=%d", webport, tmp.getHost(), videoid, st, et));
                }
            }
        } catch (Throwable e) {
            // Any Throwable, such as a network or parse error, is printed and swallowed, so the
            // caller gets an empty string and an empty play array.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A vid longer than 20 characters is taken as an id already, and shorter names are looked up
     * in pptv_ch. For example, cctv13 yields its table id, while an unknown name gives null, which
     * TextUtils.isEmpty treats as empty, so the result is an empty string.
     */
    private String pptv(String vid, long st, long et) {
        String videoid = vid.length() > 20 ? vid : pptv_ch.get(vid);
        return !TextUtils.isEmpty(videoid) ? String.format("{\"dur\":\"0\",\"url\":\"%s\"}", String.format("http://127.0.0.1:%d/live/pptv.m3u8?vid=%s&st=%d&et=%d", webport, videoid, st, et)) : "";
    }

    /**
     * Emits one entry with dur 300 for each five-minute step while st is below et. For example, a
     * span of 12 minutes gives entries at offsets 0, 5 and 10 minutes. If st is at or after et, or
     * vid is empty, the result is an empty string.
     */
    private String cntv(String vid, long st, long et) {
        int i = 0, n;
        StringBuffer tomp4 = new StringBuffer();
        if (!TextUtils.isEmpty(vid)) {
            // one five-minute mp4 segment per step, numbered by its minute within the hour
            while (st < et) {
                String s = "";
                // The value from date with pattern mm maps to a suffix in blocks of five: 0 to 4
                // gives 001, 37 falls in 35 to 39 and gives 008, and 55 to 59 gives 012.
                n = Integer.valueOf(tool.get().date("mm", st));
                if (n > 54) {
                    s = "012";
                } else if (n > 49) {
                    s = "011";
                } else if (n > 44) {
                    s = "010";
                } else if (n > 39) {
                    s = "009";
                } else if (n > 34) {
                    s = "008";
                } else if (n > 29) {
                    s = "007";
                } else if (n > 24) {
                    s = "006";
                } else if (n > 19) {
                    s = "005";
                } else if (n > 14) {
                    s = "004";
                } else if (n > 9) {
                    s = "003";
                } else if (n > 4) {
                    s = "002";
                } else {
                    s = "001";
                }
                // The comma goes before every entry except the first, so url() finds no }{ to
                // patch in this output.
                if (i > 0)
                    tomp4.append(",");
                // Year, month, day and hour come from the same st as the suffix, and vid appears
                // both as the directory part and as the file name prefix.
                tomp4.append(String.format("{\"dur\":\"300\",\"url\":\"%s\"}", String.format("http://vod.cntv.lxdns.com/flash/live_back/nettv_%s/%s-%s-%s-%s-%s-%s.mp4", vid, vid, tool.get().date("yyyy", st), tool.get().date("MM", st), tool.get().date("dd", st), tool.get().date("HH", st), s)));
                // Advances by 300000 ms, so a start that is off a five-minute boundary keeps its
                // offset and each step lands in the next suffix block.
                st = st + 5 * 60 * 1000;
                i++;
            }
        }
        return tomp4.toString();
    }

}

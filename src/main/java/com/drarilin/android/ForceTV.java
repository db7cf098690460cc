/*
 * Runs a native local streaming server and turns play links into local URLs for it. The lazily
 * created instance loads the native library, picks a free port counting up from 9906 and starts
 * the server. getUrl builds a switch_chan command from a p2p link or a query string, sends it to
 * that server, and returns the local URL for the player. Port, last URL and isInit are static and
 * shared by every call, so getUrl returns an empty string unless init has succeeded. stopPlay
 * tells the server to stop all channels, and close shuts the server down.
 */
package com.drarilin.android;

import android.text.TextUtils;

import com.brivelia.so.parser.plugin;
import com.brivelia.so.parser.tool;

import java.net.URI;

public class ForceTV
{
    /**
     * Starting port. init raises it past every port that checkPort reports, and the final value is
     * used in every command and playback URL.
     */
    private static int port = 9906;
    /**
     * Last playback URL built by getUrl. stopPlay sends its stop command only while this is set.
     */
    private static String url = null;
    /**
     * Set once the native start returns a non-negative value, and cleared by close.
     */
    private static boolean isInit = false;
    private static ForceTV instance = null;
    private static String host = "http://127.0.0.1:";
    /**
     * isSo keeps the library from loading twice in one instance. If the plugin path is null, init
     * is never reached and isInit stays false.
     */
    private ForceTV()
    {
        try
        {
            if (!isSo)
            {
                isSo = true;
                String libPath = plugin.load().SoPath(plugin.SO_FORCE_TV);
                if (libPath != null)
                {
                    System.load(libPath);
                    init();
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    /**
     * The first call creates the instance, which loads the library and starts the server.
     */
    public static ForceTV get()
    {
        if (instance == null)
            instance = new ForceTV();
        return instance;
    }
    public void init()
    {
        if (!isInit)
        {
            // find a free local port for the native server
            while (tool.get().checkPort(port))
                port = port + 1;
            // A negative result leaves isInit false, so a later init call scans again from the
            // current port.
            if (start(port, 20971520) > -1)
                isInit = true;
        }
    }
    public static void stopPlay()
    {
        if (url != null && isInit)
        {
            // Clearing url first means a repeated call sends nothing until getUrl builds a new
            // URL.
            url = null;
            tool.get().Connection(host + port + "/cmd.xml?cmd=stop_all_chan");
        }
    }
    public static void close()
    {
        if (isInit)
        {
            isInit = false;
            stop();
        }
    }
    public String getUrl(String Link)
    {
        String playID;
        String play_url = "";
        String ext = "ts";
        if (Link.startsWith("p2p://"))
        {
            URI strURI = URI.create(Link);
            int tmpPort = strURI.getPort();
            String Query = strURI.getQuery();
            String serverIP = strURI.getHost();
            if (tmpPort != -1)
                serverIP += ":" + tmpPort;
            if (TextUtils.isEmpty(Query))
                Query = "";
            else
                Query = "&" + Query;
            playID = strURI.getPath().substring(1);
            // An id written as id&params is split at the first &. The trailing params are used
            // only when the URI carried no query of its own.
            if (playID.contains("&"))
            {
                String[] reID = playID.split("&", 2);
                playID = reID[0];
                if (Query.length() < 2)
                    Query = "&" + reID[1];
            }
            // Only the text before the first dot is kept as the id. The part after it, when
            // present, replaces the default ts extension.
            if (playID.contains("."))
            {
                String[] tmpID = playID.split("\\.");
                playID = tmpID[0];
                if (tmpID.length > 1)
                    ext = tmpID[1];
            }
            String force_url = "";
            force_url += host + port + "/cmd.xml?cmd=switch_chan";
            force_url += "&id=" + playID;
            force_url += "&server=" + serverIP;
            force_url += Query;
            if (!TextUtils.isEmpty(force_url) && !TextUtils.isEmpty(playID))
            {
                // url is recorded even when the server is not initialised or gives no answer. Only
                // a non-empty response makes the method return it, otherwise the result is an
                // empty string.
                url = String.format("%s%d/%s.%s", host, port, playID, ext);
                if (isInit)
                {
                    String response = tool.get().httpGet(force_url);
                    if (!TextUtils.isEmpty(response))
                    {
                        play_url = url;
                    }
                }
            }
        }
        else
        {
            // Other links are treated as a query string: parseQuery fills the shared query map,
            // the id parameter supplies playID, and the whole link is appended to the command
            // unchanged.
            tool.get().parseQuery(Link);
            playID = tool.get().query.get("id");
            if (playID.contains("."))
            {
                String[] tmpID = playID.split("\\.");
                playID = tmpID[0];
                if (tmpID.length > 1)
                    ext = tmpID[1];
            }
            String force_url = "";
            force_url += host + port + "/cmd.xml";
            force_url += "?cmd=switch_chan";
            force_url += "&" + Link;
            if (!TextUtils.isEmpty(force_url) && !TextUtils.isEmpty(playID))
            {
                url = String.format("%s%d/%s.%s", host, port, playID, ext);
                if (isInit)
                {
                    String response = tool.get().httpGet(force_url);
                    if (!TextUtils.isEmpty(response))
                    {
                        play_url = url;
                    }
                }
            }
        }
        return play_url;
    }
    private boolean isSo = false;
    /**
     * Both are bound from the library loaded in the constructor, so calling them before it has
     * loaded raises UnsatisfiedLinkError.
     */
    private native int start(int port, int size);
    private static native int stop();
}

/*
 * Plays venus links through a native P2P media cache. The lazily created instance first checks a
 * remote listing for a newer helper library and downloads it beside the plugin library. It then
 * loads the plugin and passes it the helper's path. play creates a native session and returns the
 * local URL that session serves. The session handle sits in the static mCache and is shared by
 * play, stop and venus_freeze; each play replaces the handle, and stop releases whichever one is
 * current. onP2PEngineEvent forwards start events to the registered callback.
 */
package com.lantazo.venus;

import android.text.TextUtils;

import com.brivelia.so.parser.plugin;
import com.brivelia.so.parser.tool;

import java.io.File;

public class MediaCache
{
    /**
     * -1 means there is no native session, and stop resets the handle to this value.
     */
    private static long mCache = -1;
    private static boolean isSo = false;
    private static MediaCache instance = null;
    public IMediaCacheCallback mCallback = null;
    private String appid = "YOUR_APP_ID";
    /**
     * The plugin is loaded only when soUpdate reports a known checksum for the helper library.
     * Otherwise a notice is printed and no native methods are bound, so later native calls raise
     * UnsatisfiedLinkError.
     */
    private MediaCache()
    {
        try
        {
            if(!isSo)
            {
                isSo = true;
                String libPath = plugin.load().SoPath(plugin.SO_XYCDN);
                if (!TextUtils.isEmpty(libPath))
                {
                    // The helper library is expected in the same directory as the plugin library.
                    String basePath = libPath.substring(0, libPath.lastIndexOf("/"));
                    File soLibrary = new File(basePath+"/libVenusServer.so");
                    if (soUpdate(soLibrary))
                    {
                        System.load(libPath);
                        nativeSetLibPath(soLibrary.getAbsolutePath());
                    }
                    else
                        System.out.println("P2P插件加载失败,所有此类的P2P频道将无法正常播放!");
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true when a checksum is on record after the update check: the stored value, one
     * computed from an existing file, or that of a new download. A download is tried only when the
     * listing gives an http URL and a checksum that differs from the recorded one.
     */
    private boolean soUpdate(File soLibrary)
    {
        String md5 = tool.getString("Venus_md5");
        if (TextUtils.isEmpty(md5) && soLibrary.isFile())
        {
            md5 = tool.get().md5(soLibrary);
            tool.putString("Venus_md5",md5);
        }
        try
        {
            String url = "https://sdkdownload.galaxyclouds.cn:8080/update/com.brivelia.live/android/so_version.xml";
            String strXml = tool.get().httpGet(url,tool.get(). Headers);
            if (!TextUtils.isEmpty(strXml) && strXml.contains("</downloadURL>") && strXml.contains("</md5Value>"))
            {
                String md5Value = tool.get().cut(strXml,"<md5Value>","</md5Value>");
                String downloadurl = tool.get().cut(strXml,"<downloadURL>","</downloadURL>");
                if(!TextUtils.isEmpty(md5Value) && !TextUtils.isEmpty(downloadurl) && downloadurl.startsWith("http://") && !md5Value.equals(md5))
                {
                    // The download goes to a .tmp file and is renamed only after its checksum
                    // matches, so a partial or mismatched download never replaces the existing
                    // library.
                    File soTemp = new File(soLibrary.getAbsolutePath() + ".tmp");
                    if (tool.get().downFile(tool.get().cdnDownload(downloadurl), soTemp,false))
                    {
                        String fileMd5 = tool.get().md5(soTemp);
                        if (!TextUtils.isEmpty(fileMd5) && md5Value.trim().equalsIgnoreCase(fileMd5) && soTemp.renameTo(soLibrary))
                            md5 = fileMd5;
                        else
                        {
                            soTemp.delete();
                            // On failure the old checksum is kept only if the previous file still
                            // exists. An empty value makes this method return false.
                            md5 = soLibrary.isFile() ? md5 : "";
                        }
                        tool.putString("Venus_md5",md5);
                    }
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(md5);
    }
    
    public void setCallback(IMediaCacheCallback callback)
    {
        mCallback = callback;
    }
    
    public void onP2PEngineEvent(int what, int extra1, float extra2, String extra3)
    {
        switch (what)
        {
            case 1:
                // Only event code 1 reaches the callback, and only when one has been registered;
                // other codes are ignored.
                if (mCallback!=null)
                {
                    mCallback.onVenusStart(what, extra1, extra2, extra3);
                }
                break;
        }
    }
    
    public static MediaCache get()
    {
        if (instance == null)
            instance = new MediaCache();
        return instance;
    }
    
    public static void stop()
    {
        if (isSo)
        {
            if (mCache != -1)
            {
                nativeStop(mCache);
                mCache = -1;
            }
        }
    }
    
    public String play(String link)
    {
        // The current time in seconds is passed to the native side before each session is created.
        nativeSetSec("SuLxfJ", tool.get().currentTimeMillis() / 1000);
        String url = "";
        if(link.contains("protocol=http"))
            url = link.replace("venus:", "http:");
        else
            url = link.replace("venus:", "rtmp:");
        mCache = nativeCreate(url.split("\\?")[0],appid, 1, 1);
        if(mCache != -1)
        {
            // Play type 0 is set, with the package name passed as the cache-directory argument,
            // before the local URL is read.
            nativeParameters(mCache, 0, "com.brivelia.live");
            url = nativeGetPlayingUrl(mCache);
        }
        return url;
    }
    
    /**
     * Uses the handle given by the caller, not mCache.
     */
    public String venus_showInfo(long handle)
    {
        return nativeShowInfo(handle);
    }
    
    public static void venus_freeze(final int minutes,final int count)
    {
        // Testing mCache > 0 skips a zero handle as well as -1. Native errors are caught and
        // printed.
        if (isSo && mCache>0)
        {
            try
            {
                nativeFreeze(mCache,minutes,count);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }
    /*------------------------------------------------------------------
     * native c interface 
     */
    private native void    nativeSetLibPath(String path);
    private native void    nativeSetCdnParam(String key, String value);
    private native void    nativeSetSec(String infoHash, long sec);
    private native long    nativeCreate(String url, String appid, int networkType, int enableCache); 
    private native String  nativeShowInfo(long handle);
    private native String  nativeGetPlayingUrl(long handle); 
    private native int     nativeGetPlayingType(long handle); 
    private native int     nativeGetPlayingPort(long handle); 
    private native void    nativeParameters(long handle, int playType, String catchDir);
    private static native void    nativeFreeze(long handle,int minutes,int count);
    private static native void    nativeStop(long handle);
}

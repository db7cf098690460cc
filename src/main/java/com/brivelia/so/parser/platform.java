/*
 * Resolves film and cloud-drive links for playback: QXD passes a link straight to tvback, and
 * getBaidu_yunpan asks the cloud drive's streaming API for an M3U8 playlist of a file using the
 * caller's cookie.
 */
package com.brivelia.so.parser;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 影视网站与网盘解析
 */
public class platform {
	private static platform instance = null;

	public static platform get() {
		if (instance == null)
			instance = new platform();
		return instance;
	}

	public String QXD(String link) {
		return tvback.get().url(link, 0, 0);
	}

	/**
	 * 百度网盘文件的 HLS 播放列表
	 */
	public String getBaidu_yunpan(String fileName, String cookie) {
		try {
			String url = "https://pcs.baidu.com/rest/2.0/pcs/file?method=streaming&path=" + URLEncoder.encode(fileName, "UTF-8") + "&type=M3U8_AUTO_480";
			Header[] headers = new Header[] { new BasicHeader("User-Agent", tool.get().uAgent), new BasicHeader("Cookie", cookie) };
			String m3u8 = tool.get().httpGet(url, headers);
			// Only a body beginning with #EXTM3U counts as a playlist; error replies and failed
			// requests give an empty string.
			if (m3u8.startsWith("#EXTM3U")) {
				return m3u8;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}
}

package com.brivelia.so.parser;

import android.text.TextUtils;

import com.drarilin.android.ForceTV;
import com.lantazo.venus.MediaCache;

/**
 * 直播地址解析为可播放地址
 */
public class urlparse {
	private static urlparse instance = null;

	public static urlparse get() {
		if (instance == null)
			instance = new urlparse();
		return instance;
	}

	public String play(String url) {
		// An empty or null address and any exception from the engines both yield an empty string.
		try {
			if (TextUtils.isEmpty(url)) {
				return "";
			} else if (url.startsWith("p2p://")) {
				return ForceTV.get().getUrl(url);
			} else if (url.startsWith("venus:")) {
				return MediaCache.get().play(url);
			}
			return url;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 屏蔽时段播放的图片地址
	 */
	public String banFragment(String uri, String picture) {
		// The picture address is returned unchanged, whatever uri is.
		return picture;
	}
}

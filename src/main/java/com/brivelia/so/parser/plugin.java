/*
 * Locates the P2P engines' native libraries: SoPath looks in the APK's native library folder once
 * setConfig has been called, otherwise in the app's private libs folder.
 */
package com.brivelia.so.parser;

import android.content.Context;

import java.io.File;

/**
 * P2P 引擎的 so 插件
 */
public class plugin {
	public static final String SO_FORCE_TV = "forcetv.so";
	public static final String SO_XYCDN = "libMediaServer.so";
	private static plugin instance = null;
	private boolean inApk = false;// 插件打包在APK内

	public static plugin load() {
		if (instance == null)
			instance = new plugin();
		return instance;
	}

	public void setConfig() {
		inApk = true;
	}

	/**
	 * @return 插件的绝对路径, 不存在返回null
	 */
	public String SoPath(String name) {
		File dir = inApk ? new File(SoMananger.CTX.getApplicationInfo().nativeLibraryDir) : SoMananger.CTX.getDir("libs", Context.MODE_PRIVATE);
		File so = new File(dir, name);
		// A path that names a directory also gives null, since only a regular file counts.
		return so.isFile() ? so.getAbsolutePath() : null;
	}
}

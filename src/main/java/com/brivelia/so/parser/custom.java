/*
 * Downloads the channel list JSON for SoMananger.vst_channel; a failed fetch or a body that is not
 * JSON gives an empty string.
 */
package com.brivelia.so.parser;

/**
 * 渠道定制的频道列表
 */
public class custom {
	private static custom instance = null;

	public static custom get() {
		if (instance == null)
			instance = new custom();
		return instance;
	}

	public String toList() {
		return tool.get().json(tool.get().httpGet("http://live.service.example/custom/" + SoMananger.vst_channel + ".json"));
	}
}

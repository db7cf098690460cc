/*
 * Copies the recognised keys of a JSON object into public fields of the same name. A key that is
 * absent leaves its field at the declared default: 0 for numbers and null for text. A null object
 * leaves every field at its default.
 */
package com.brivelia.newnotice;

import org.json.JSONObject;

/**
 * Mutable holder with only public fields, so callers read or overwrite values directly after
 * construction.
 */
public class DialogDetailBean {
    /**
     * Integer fields are read with optInt, so a present but non-numeric value ends up 0, the same
     * as an absent key.
     */
    public int ctype = 0;
    public int vid = 0;
    /**
     * Text fields stay null when their key is missing, which lets callers tell a missing key apart
     * from an empty string.
     */
    public String title = null;
    public String subtitle = null;
    public String action = null;
    public String extras = null;
    public String area = null;
    public String coord = null;
    public String logo = null;
    public String bg = null;
    public String start = null;
    public String end = null ;
    public int app = 0;
    public String apkurl = null;
    public String appname = null;
    public String mark = null;
    public String chid = null;
    public String pkname = null;
    public int isleft = 0;
    /**
     * Each key is tested with has before it is read, so the defaults above survive for missing
     * keys instead of being replaced by optString's empty-string fallback.
     */
    public DialogDetailBean(JSONObject json){
        if(json != null){
            try {
                if (json.has("ctype")) {
                    ctype = json.optInt("ctype");
                }
                if (json.has("vid")) {
                    vid = json.optInt("vid");
                }
                if (json.has("title")) {
                    title = json.optString("title");
                }
                if (json.has("subtitle")) {
                    subtitle = json.optString("subtitle");
                }
                if (json.has("action")) {
                    action = json.optString("action");
                }
                if (json.has("extras")) {
                    extras = json.optString("extras");
                }
                if (json.has("area")) {
                    area = json.optString("area");
                }
                if (json.has("coord")) {
                    coord = json.optString("coord");
                }
                if (json.has("logo")) {
                    logo = json.optString("logo");
                }
                if (json.has("bg")) {
                    bg = json.optString("bg");
                }
                if (json.has("start")) {
                    start = json.optString("start");
                }
                if (json.has("end")) {
                    end = json.optString("end");
                }
                if (json.has("app")) {
                    app = json.optInt("app");
                }
                if (json.has("apkurl")) {
                    apkurl = json.optString("apkurl");
                }
                if (json.has("appname")) {
                    appname = json.optString("appname");
                }
                if (json.has("mark")) {
                    mark = json.optString("mark");
                }
                if (json.has("chid")) {
                    chid = json.optString("chid");
                }
                if (json.has("pkname")) {
                    pkname = json.optString("pkname");
                }
                if (json.has("isleft")) {
                    isleft = json.optInt("isleft");
                }
            }catch (Throwable e){
                // Any throwable stops the copying without being rethrown. Fields already filled
                // keep their values and the rest keep their defaults.
                e.printStackTrace();
            }
        }

    }


}

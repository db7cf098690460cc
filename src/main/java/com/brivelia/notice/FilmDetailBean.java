/*
 * Parses a JSON text whose data array holds candidate entries and fills the public fields from one
 * entry chosen by a random index. An entry without pic leaves every field null. A missing title
 * falls back to a fixed default, while other missing keys leave their fields null. Parse errors
 * are printed and also leave the fields null.
 */
package com.brivelia.notice;

import android.text.TextUtils;

import com.brivelia.so.parser.tool;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilmDetailBean {

    public String title = null;
    public String uuid = null;
    public String uuid2 = null;
    public String pic = null;
    public String action = null;
    public String eventid = null;
    public String updateTip = null;

    public FilmDetailBean(String filmdetailJson) {
        if (!TextUtils.isEmpty(filmdetailJson)) {
            try {
                JSONObject jo = new JSONObject(filmdetailJson.trim());
                if (jo.has("data")) {
                    JSONArray ja = jo.getJSONArray("data");

                    // The index comes from random(ja.length()); if it falls outside the array,
                    // optJSONObject returns null and nothing is set.
                    int index = tool.get().random(ja.length());

                    JSONObject object = ja.optJSONObject(index);
                    if (object != null && object.has("pic")) {
                        pic = object.optString("pic");
                        if (object.has("title")) {
                            title = object.optString("title");
                        } else {
                            // This default title is used only when the chosen entry has a picture
                            // but no title.
                            title = "新片抢先看";
                        }
                        if (object.has("eventid")) {
                            eventid = object.optString("eventid");
                        }

                        if (object.has("updateTip")) {
                            updateTip = object.optString("updateTip");
                        }

                        if (object.has("uuid")) {
                            uuid = object.optString("uuid");
                        }
                        if (object.has("uuid2")) {
                            uuid2 = object.optString("uuid2");
                        }
                        if (object.has("action")) {
                            action = object.optString("action");
                        }
                    }

                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }
}

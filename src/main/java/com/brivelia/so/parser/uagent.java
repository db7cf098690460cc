/*
 * Holds the ver, ext, url and name read from a Bundle; the constructor leaves md5 unset.
 */
package com.brivelia.so.parser;

import android.os.Bundle;

class uagent {
    public int ver;
    public String ext;
    public String url;
    public String name;
    public String md5;

    public uagent(Bundle bundle) {
        ver = bundle.getInt("ver");
        ext = bundle.getString("ext");
        url = bundle.getString("url");
        name = bundle.getString("name");
    }
}

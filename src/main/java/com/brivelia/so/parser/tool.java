/*
 * Gathers the helpers the parser classes share through one lazily created instance: preferences
 * stored through SoMananger.CTX, HTTP fetches built on open, text extraction, device facts, APK
 * install, EPG caching and media-link lookup. Most helpers catch their own failures and return an
 * empty string, false, -1 or null instead of throwing. Server-corrected time comes from the stime
 * offset, which currentTimeMillis and getDate apply. Relay addresses are built by cdnDownload, and
 * nginx reuses open, Headers and copy to serve them.
 */
package com.brivelia.so.parser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.brivelia.notice.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class tool {
	private static tool instance = null;
	/**
	 * It starts at 0, so currentTimeMillis matches the device clock until the offset changes.
	 */
	public static long stime = 0;// 服务器时间 - 本机时间
	private static final String PREFS = "so_tool";// 默认配置文件
	private static final String EPG_HOST = "http://live.service.example/epg/";
	private static final Pattern MEDIA = Pattern.compile("https?://[^\"'\\s<>]+?\\.(?:m3u8|mp4|flv|ts)(?=[?\"'\\s<>]|$)[^\"'\\s<>]*");

	public String uAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") AppleWebKit/537.36 (KHTML, like Gecko) Safari/537.36";
	/**
	 * Built from uAgent once at construction, so a later change to uAgent does not reach this
	 * array.
	 */
	public Header[] Headers = new Header[] { new BasicHeader("User-Agent", uAgent) };
	/**
	 * Sent when scraping pages for media links in getQxdUrl.
	 */
	public Header[] mediaHeader = new Header[] { new BasicHeader("User-Agent", "stagefright/1.2 (Linux;Android " + Build.VERSION.RELEASE + ")") };
	/**
	 * Shared map that parseQuery clears and refills; readers see only the latest parse.
	 */
	public Map<String, String> query = new HashMap<String, String>();

	public static tool get() {
		if (instance == null)
			instance = new tool();
		return instance;
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis() + stime;
	}

	/**
	 * @param type 2:yyyyMMdd 7:HH 12:HHmm
	 */
	public String getDate(int type) {
		// Any type other than 2 or 7 falls to HHmm, so 12 and unknown codes alike give four digits
		// such as 0930.
		String format = type == 2 ? "yyyyMMdd" : type == 7 ? "HH" : "HHmm";
		return date(format, currentTimeMillis());
	}

	public String date(String format, long ms) {
		// A new formatter is made per call, using the device's default time zone and locale.
		return new SimpleDateFormat(format).format(new Date(ms));
	}

	// -------------------配置------------------------------------------
	public static void putString(String key, String value) {
		putString(PREFS, key, value);
	}

	public static void putString(String file, String key, String value) {
		// commit writes synchronously and blocks until the preference file is saved.
		SoMananger.CTX.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getString(String key) {
		return getString(PREFS, key);
	}

	public static String getString(String file, String key) {
		SharedPreferences sp = SoMananger.CTX.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	// -------------------网络------------------------------------------
	HttpURLConnection open(String url, Header[] headers) throws Exception {
		// Returns an unconnected connection with 10 s connect and 15 s read timeouts and redirects
		// followed; the request goes out when the caller first reads the status or a stream. A
		// null headers array sends no extra headers.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(15000);
		c.setInstanceFollowRedirects(true);
		for (int i = 0; headers != null && i < headers.length; i++) {
			c.setRequestProperty(headers[i].getName(), headers[i].getValue());
		}
		return c;
	}

	public String httpGet(String url) {
		return httpGet(url, Headers);
	}

	public String httpGet(String url, Header[] headers) {
		HttpURLConnection c = null;
		try {
			c = open(url, headers);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// getInputStream throws for error statuses, so an error body is never returned; the
			// catch turns that and any network failure into an empty string.
			copy(c.getInputStream(), out);
			return out.toString("UTF-8");
		} catch (Throwable e) {
			System.out.println("httpGet " + url + " -> " + e);
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
		return "";
	}

	public void Connection(String url) {
		HttpURLConnection c = null;
		try {
			c = open(url, Headers);
			// Reading the status is what sends the request; the body is discarded.
			c.getResponseCode();
		} catch (Throwable e) {
			System.out.println("Connection " + url + " -> " + e);
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	public boolean downFile(String url, File file, boolean append) {
		HttpURLConnection c = null;
		OutputStream out = null;
		try {
			c = open(url, Headers);
			InputStream in = c.getInputStream();
			out = new FileOutputStream(file, append);
			long size = copy(in, out);
			long length = c.getContentLength();
			// True when the server gave no length (-1) or the byte count matches it; a short read,
			// e.g. 900 of 1000 bytes, returns false and the partial file stays on disk, which
			// openEPG then deletes.
			return length < 0 || size == length;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeIO(out);
			if (c != null) {
				c.disconnect();
			}
		}
		return false;
	}

	/**
	 * Copies in 8 KB chunks and returns the byte count; the input is closed here, the output is
	 * left open for the caller.
	 */
	static long copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		long size = 0;
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				size += n;
			}
		} finally {
			in.close();
		}
		return size;
	}

	/**
	 * 经由本地WEB服务下载的地址
	 */
	public String cdnDownload(String url) {
		// Empty or loopback addresses come back unchanged, so a relay address is never wrapped
		// twice.
		if (TextUtils.isEmpty(url) || is_localHost(url)) {
			return url;
		}
		return "http://127.0.0.1:" + SoMananger.webPort + "/download?url=" + url;
	}

	public String getTopAppDownUrl(String uri) {
		return cdnDownload(uri);
	}

	public String getTopAppList() {
		return httpGet("http://api.ott.example/api3.0/topapp.action?package=" + SoMananger.PN);
	}

	public String getKeyData(String path) {
		return httpGet("http://my.ott.example" + path);
	}

	public boolean is_localHost(String url) {
		String host = Uri.parse(url).getHost();
		return "127.0.0.1".equals(host) || "localhost".equals(host);
	}

	/**
	 * @return 端口已被占用
	 */
	public boolean checkPort(int port) {
		try {
			// Binding with backlog 1 and closing at once probes the port; any failure, not only a
			// port in use, reports true.
			new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close();
			return false;
		} catch (Throwable e) {
			return true;
		}
	}

	public boolean testNetWork() {
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) SoMananger.CTX.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			connected = info != null && info.isConnected();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.out.println("网络状态 -> " + (connected ? "已连接" : "未连接"));
		return connected;
	}

	// -------------------文本------------------------------------------
	public String md5(String s) {
		try {
			// Lowercase hex of the UTF-8 bytes; a null string ends in the catch and gives an empty
			// string.
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * Streams the file in 8 KB chunks so a large APK is not held in memory; an unreadable file
	 * gives an empty string.
	 */
	public String md5(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					md.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return hex(md.digest());
		} catch (Throwable e) {
			return "";
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// %02x on a byte prints its unsigned value, so -1 becomes ff and every byte gives
			// exactly two digits.
			sb.append(String.format("%02x", b[i]));
		}
		return sb.toString();
	}

	public String cut(String s, String start, String end) {
		try {
			int i = s.indexOf(start);
			// The end marker is searched only after the start marker, e.g. cut("a[b]c", "[", "]")
			// gives b; a missing marker on either side gives an empty string.
			int j = i < 0 ? -1 : s.indexOf(end, i + start.length());
			if (j >= 0) {
				return s.substring(i + start.length(), j);
			}
		} catch (Throwable e) {
		}
		return "";
	}

	public String match(String s, String regex) {
		return match(s, regex, 1);
	}

	public String match(String s, String regex, int group) {
		try {
			Matcher m = Pattern.compile(regex).matcher(s);
			if (m.find()) {
				// Only the first match is used; a bad pattern or a missing group gives an empty
				// string.
				return m.group(group);
			}
		} catch (Throwable e) {
		}
		return "";
	}

	public String gFileName(String url, boolean ext) {
		String name = url.split("\\?")[0];
		name = name.substring(name.lastIndexOf('/') + 1);
		if (!ext && name.contains(".")) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		return name;
	}

	public String base64_decode(String s) {
		try {
			return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
		} catch (Throwable e) {
			return "";
		}
	}

	public int random(int n) {
		// n must be positive; a fresh Random is made on each call.
		return new Random().nextInt(n);
	}

	/**
	 * 解析 k=v&k2=v2 到 query
	 */
	public void parseQuery(String text) {
		query.clear();
		for (String kv : text.split("&")) {
			// Split limit 2 keeps later equals signs in the value, so x=y=z stores y=z; a bare key
			// b stores an empty string, and a repeated key keeps its last value. Nothing is
			// URL-decoded.
			String[] p = kv.split("=", 2);
			query.put(p[0], p.length > 1 ? p[1] : "");
		}
	}

	String json(String s) {
		try {
			// Only the leading value is parsed, so the input is returned unchanged when it starts
			// with an object or array; scalars, empty input and parse errors give an empty string.
			Object o = new JSONTokener(s).nextValue();
			if (o instanceof JSONObject || o instanceof JSONArray) {
				return s;
			}
		} catch (Throwable e) {
		}
		return "";
	}

	// -------------------设备------------------------------------------
	public int isAppInstalled(String pkg) {
		try {
			// A missing package throws NameNotFoundException, which becomes -1.
			return SoMananger.CTX.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (Throwable e) {
			return -1;
		}
	}

	public String UUID() {
		String uuid = getString("uuid");
		// Generated once and kept in the default preference file, so it survives restarts until
		// the app's data is cleared.
		if (TextUtils.isEmpty(uuid)) {
			uuid = java.util.UUID.randomUUID().toString();
			putString("uuid", uuid);
		}
		return uuid;
	}

	public String address() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// The first interface in enumeration order with a six-byte hardware address wins;
				// none gives an empty string.
				if (mac != null && mac.length == 6) {
					return String.format("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 安装APK, 本地文件直接安装, 网络地址先下载到 tmp.apk
	 */
	public void setup(String path) {
		if (path != null && path.contains("://")) {
			// Integer.MAX_VALUE as the wanted version makes a cached tmp.apk count as too old
			// unless its versionCode is exactly that value, so remote paths are downloaded again.
			setup(path, "tmp.apk", Integer.MAX_VALUE);
		} else {
			install(new File(path));
		}
	}

	/**
	 * 下载到缓存目录的 name 并安装, 已有版本不低于 verCode 的安装包时不再下载
	 */
	public void setup(String url, String name, int verCode) {
		try {
			File apk = new File(SoMananger.caDir, name);
			PackageInfo info = apk.isFile() ? SoMananger.CTX.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0) : null;
			// A readable cached archive with versionCode at least verCode is installed without
			// downloading; otherwise a failed download returns before install.
			if ((info == null || info.versionCode < verCode) && !downFile(url, apk, false)) {
				return;
			}
			install(apk);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void install(File apk) {
		// The expected md5 passed to installApk is computed from the same file that is installed.
		FileUtil.installApk(SoMananger.CTX, apk, md5(apk));
	}

	public void delApp(String pkg) {
		try {
			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
			// NEW_TASK is needed because the activity is started from a context that is not an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SoMananger.CTX.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void delFile(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Children are deleted first because a directory must be empty before delete succeeds.
			delFile(files[i]);
		}
		file.delete();
	}

	// -------------------EPG------------------------------------------
	public String epglist(String vid, String date) {
		return json(httpGet(EPG_HOST + vid + "/" + date + ".json"));
	}

	public SQLiteDatabase openEPG(String date) {
		try {
			File db = new File(SoMananger.caDir, "epg_" + date + ".db");
			// Each date's read-only database is downloaded once and reused; on failure the partial
			// file is removed so the next call retries.
			if (!db.isFile() && !downFile(EPG_HOST + date + ".db", db, false)) {
				db.delete();
				return null;
			}
			return SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public void delCacheEPGFile() {
		// Keeps only the EPG database named for today's server-corrected date; every other
		// epg_*.db file in caDir is deleted.
		String today = "epg_" + getDate(2) + ".db";
		File[] files = new File(SoMananger.caDir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (name.startsWith("epg_") && name.endsWith(".db") && !name.equals(today)) {
				files[i].delete();
			}
		}
	}

	// -------------------解析------------------------------------------
	public String BaiduPlayerDownUrl(String link) {
		// Takes the first "dlink" value from the JSON text and unescapes \/ to /; no match gives
		// an empty string.
		return match(httpGet(link), "\"dlink\":\"(.*?)\"").replace("\\/", "/");
	}

	public String getQxdUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		// An address that is itself a media URL is returned without a request; otherwise the page
		// is fetched with mediaHeader and the first media URL in it is returned, or an empty
		// string.
		if (MEDIA.matcher(url).matches()) {
			return url;
		}
		Matcher m = MEDIA.matcher(httpGet(url, mediaHeader));
		return m.find() ? m.group() : "";
	}
}

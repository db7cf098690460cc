/*
 * Serves as the shared, mostly static hub for a TV streaming host app. The constructor stores the
 * application context and starts a five-second task that looks up the user's IP and region. It
 * then queues a worker that fills in the package name, cache directory, version and channel and
 * picks a port for the embedded web server, before the one-time initialisation and a delayed
 * notice dialog run. Static query methods read fields that these background steps write, so region
 * checks, the port and config values return defaults until those steps finish. Playback URL
 * methods stop every player engine first, then hand the address to a parser. A handler on its own
 * thread maps a few numeric message codes to closing the process, tool calls or openMedia.
 */
package com.brivelia.so.parser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarilin.android.ForceTV;
import com.lantazo.venus.MediaCache;
import com.pplive.sdk.MediaSDK;
import com.brivelia.newnotice.AppAweakDialog2;
import com.brivelia.newnotice.DialogDetailBean;
import com.brivelia.notice.AppAweakDialog;
import com.brivelia.notice.FilmDetailBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoMananger {
	/**
	 * Package name of the host app, set on the worker thread in authorization. It stays null until
	 * then, and most per-app branches compare against it.
	 */
	public static String PN = null;// 包名
	/**
	 * Absolute cache directory path, empty until authorization runs. delete_tmpFile resolves its
	 * fixed file names against it.
	 */
	public static String caDir = "";// 缓存目录
	/**
	 * Filled in by getIpInfo; network_task keeps polling for as long as this stays empty.
	 */
	public static String userIP = "";// 用户IP
	/**
	 * Stays -1 until the package info is read. update compares server version codes against it, so
	 * while it is -1 any server code of 0 or more counts as newer.
	 */
	public static int verCode = -1;// APP版本号
	public static String verName = "";// APP版本号
	/**
	 * Starting port for the embedded server. startWebServer overwrites it per package, then
	 * increments it past ports that checkPort reports.
	 */
	public static int webPort = 8088;// WEB端口
	/**
	 * Constant printed in the startup log next to the app version code.
	 */
	public static final long Ver = 201705121538L;// 版本

	/**
	 * Holds the application context rather than an Activity. open_Toast, openMedia, getChannel and
	 * the statistics helpers all need it set by the constructor.
	 */
	public static Context CTX = null;
	public static String areaText = "";// 用户地址信息
	
	/**
	 * Created by startWebServer; exit stops it and sets it back to null.
	 */
	public static nginx MeServer = null;// 内部web服务
	public static String vst_channel = "";// VST渠道号码
	/**
	 * Cleared as soon as a reflective analytics event throws. That ends refresh_stat's loop and
	 * makes every later UMeng_MobclickAgent call do nothing.
	 */
	private static boolean is_UMeng = true;// 友盟

	/**
	 * Unbounded cached pool used for all one-off background work here, so tasks submitted close
	 * together may run in parallel and finish in any order.
	 */
	public static ExecutorService threads = Executors.newCachedThreadPool();
	/**
	 * Single-thread scheduler that runs network_task. getIpInfo shuts it down and clears it after
	 * the first successful lookup.
	 */
	private static ScheduledExecutorService network_scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Messages posted here run one at a time on the dedicated background thread, never on the main
	 * thread.
	 */
	public static Handler Handle = null;
	static {
		// The thread is started before getLooper is called, because getLooper blocks until that
		// thread has created its looper.
		HandlerThread PushThread = new HandlerThread("VstPush");
		PushThread.start();
		Handle = new Handler(PushThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// For the install and open codes, msg.obj is cast to String, so senders must
				// attach a String there. Codes not listed are ignored.
				switch (msg.what) {
				case 6000:// 退出程序
					close();
					break;
				case 5555:
					tool.get().delApp(PN);
					break;
				case 5174:
					tool.get().setup((String) msg.obj);
					break;
				case 5185:// 请求打开url
					openMedia((String) msg.obj);
					break;
				case 5186:
					openMedia((String) msg.obj, true);
					break;
				}
			}
		};
	}
	
	/**
	 * Set by init from the first active entry in the config's start list. getStartUI_Uri falls
	 * back to a built-in image address when this has no scheme separator.
	 */
	private static String startUI_URI = "";//开机UI URI
	/**
	 * Channel id paired with the start image. It stays 0 until init finds an active start entry
	 * and keeps its old value when none is active.
	 */
	private static Integer startUI_VID = 0;//开机UI URI
	/**
	 * Logo from the config's bar object, returned by channelBar_Logo whatever argument is passed.
	 */
	private static String channelBar_logo = "";//频道BAR logo URI
	/**
	 * JSON text that init builds from the first active ad with a non-zero ctype. Once it is set,
	 * later init calls never replace it.
	 */
	private static String exit_TopStr = "";//退出TOP APP
	/**
	 * Active ctype-0 ads keyed by vid. init clears the map and fills it again on each fetch that
	 * passes its content check.
	 */
	private static Map<Integer, JSONObject> adsList = new HashMap<Integer, JSONObject>();

	/**
	 * Makes Initialization's cleanup, downloads and analytics run only once per instance, however
	 * often it is called.
	 */
	private boolean init = false;

	/**
	 * 构造函数
	 * @param Context 上下文对象 
	 * {@link Context}
	 */
	public SoMananger(Context Context) {
		// Storing the application context instead of the passed one means the static field never
		// keeps an Activity alive.
		CTX = Context.getApplicationContext();
		// Runs the IP lookup at once and then every five seconds, until getIpInfo shuts the
		// scheduler down.
		network_scheduler.scheduleAtFixedRate(network_task, 0, 5, TimeUnit.SECONDS);
		// Initialization and the notice dialog start only after the worker has set PN, verCode and
		// the port, because both read those values.
		authorization(CTX, new OnLoadState() {
			@Override
			public void loading() {
				Initialization();
				showAppAeak();
			}
		});
	}
	
	/**
	 * So 加载回调
	 *
	 */
	public interface OnLoadState{
		/**
		 * Called on the pooled worker thread once the startup values are filled in, not on the
		 * main thread.
		 */
		void loading();
	}
	
	/**
	 * 初始化
	 * @param context 上下文对象
	 */
	private synchronized void authorization(final Context context, final OnLoadState state){
		// All steps run in order on one pooled thread: package name and cache directory, removal
		// of stale jars, version read, channel, web server, and only then the callback.
		threads.execute(new Runnable() {
			@Override
			public void run() {
				PN = context.getPackageName();
				caDir = context.getCacheDir().getAbsolutePath();
				// Jars left over from an earlier run are deleted before anything else uses the
				// cache directory.
				File jarPath = new File(caDir, "soLoad.jar");
				if(jarPath.exists()){
					jarPath.delete();
				}
				File tempPath = new File(caDir, "temp.jar");
				if(tempPath.exists()){
					tempPath.delete();
				}
				// If this fails, verCode stays -1 and verName stays empty, and startup carries on.
				try {
					PackageInfo pkInfo = context.getPackageManager().getPackageInfo(PN, PackageManager.GET_SIGNATURES);
					verCode = pkInfo.versionCode;
					verName = pkInfo.versionName;
				} catch (Throwable e) {
					System.out.println("获取APP版本等信息失败！->" + e.getMessage());
				}
				// Only this one package applies the plugin configuration.
				if ("com.brivelia.live.allwinner".equals(PN)) {
					plugin.load().setConfig();
				}
				// getChannel needs CTX, which the constructor set before it queued this task.
				vst_channel = getChannel();
				System.out.println(String.format("SoMananger Version %d / App VerCode %d", Ver, verCode));
				// start web
				if (startWebServer()) {
					System.out.println(String.format("start %s prot %d success", PN, webPort));
				}
				// With a null callback, startup ends after the server is created.
				if(state != null){
					state.loading();
				}
			}
		});
	}
	
	/**
	 * Posts to the main looper because the callers here run on background threads, and a Toast has
	 * to be shown from a thread with a looper.
	 */
	public static void open_Toast(final String text){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(CTX, text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * The callBack argument is ignored. The result is the last bar logo set by init, or an empty
	 * string.
	 */
	public static String channelBar_Logo(String callBack){
		return channelBar_logo;
	}
	
	public static int startUI_VID(){
		return startUI_VID;
	}
	
	/**
	 * Returns null for any vid that has no active ctype-0 ad.
	 */
	public static JSONObject channel_ads(int vid){
		return adsList.get(vid);
	}
	
	/**
	 * 拉取一次配置文件
	 * @return 是否成功
	 */
	public synchronized boolean init(){
		//get info
		String json = tool.get().httpGet("http://live.service.example/config.json");
		// The body is parsed only if it contains a start array. A config with ads but no start key
		// is rejected, and the previous ad map stays in place.
		if(!TextUtils.isEmpty(json) && json.contains("\"start\":[")){
			// Clearing here drops ads that have expired since the last fetch, but only after a new
			// config has passed the check above.
			adsList.clear();
			// Config entries give start and end in seconds, so the clock is divided by 1000. Both
			// bounds are exclusive: start 100 and end 200 accept 101 to 199.
			long tm=tool.get().currentTimeMillis()/1000;
			try {
				JSONObject obj = new JSONObject(json.trim());
				if(obj != null){
					if(obj.has("bar")){
						JSONObject d = obj.optJSONObject("bar");
						channelBar_logo = d.optString("logo");
					}
					if(obj.has("start")){
						JSONArray array = obj.optJSONArray("start");
						// Only the first active start entry is used; the break skips any later
						// overlapping entries.
						for (int i = 0; i < array.length(); i++) {
							JSONObject d = array.optJSONObject(i);
							if(d != null && d.has("logo") && d.has("start") && d.has("end")){
								long et = d.optLong("end");
								long st = d.optLong("start");
								if(tm > st && tm < et){
									startUI_VID = d.optInt("vid");
									startUI_URI = d.optString("logo");
									break;
								}
							}
						}
					}
					if(obj.has("ads")){
						JSONArray array = obj.optJSONArray("ads");
						// Active ads with ctype 0 go into the per-channel map, replacing any
						// earlier entry with the same vid. Any other ctype feeds the exit
						// recommendation string.
						for (int i = 0; i < array.length(); i++) {
							JSONObject d = array.optJSONObject(i);
							if(d != null && d.has("vid") && d.has("ctype") && d.has("start") && d.has("end")){
								long et = d.optLong("end");
								long st = d.optLong("start");
								if(tm > st && tm < et){
									if(d.optInt("ctype") == 0){
										adsList.put(d.optInt("vid"), d);
									}else{
										if(TextUtils.isEmpty(exit_TopStr)){
											// Built by hand, with JSONObject.quote around each
											// string value so quotes in the data stay escaped. app
											// is written as a number, and chid is read as an int
											// and written as a quoted string under channelVid.
											exit_TopStr = "{\"app\":"+d.optInt("app")+",\"icon\":"+JSONObject.quote(d.optString("logo"))+",\"bg\":"+JSONObject.quote(d.optString("bg"))+",\"title\":"+JSONObject.quote(d
												.optString("title"))+",\"subTitle\":"+JSONObject.quote(d.optString("subtitle"))+",\"score\":"+JSONObject.quote(d.optString("mark"))+",\"action\":"+JSONObject.quote(d
     									.optString("action"))+",\"extras\":"+JSONObject.quote(d.optString("extras"))+",\"appname\":"+JSONObject.quote(d.optString("appname"))+",\"applogo\":"+JSONObject.quote(d
     									.optString("applogo"))+",\"pkname\":"+JSONObject.quote(d.optString("pkname"))+",\"apkurl\":"+JSONObject.quote(d.optString("apkurl"))+",\"channelVid\":\""+d.optInt("chid")+"\"}";
										}
									}
								}
							}
						}
					}
				}
				// true means the JSON parsed, even if no entry was active. A parse error falls
				// through to false.
				return true;
			} catch (Throwable e) {
			}
		}
		return false;
	}

	private synchronized void Initialization() {
		try {
			// The flag is set before any work is queued, so a second call returns at once.
			if (!init) {
				init = true;
				// 删除缓存文件
				delete_tmpFile();
				// Analytics resume, the installed-app events, the analytic header update and
				// analytics pause run one after another on a single pooled thread.
				threads.execute(new Runnable() {
					@Override
					public void run() {
						onResume();
						refresh_stat();
						send_analytic_json();
						onPause();
					}
				});

				// The network test runs on a separate pooled thread, so it may overlap the
				// analytics task above.
				threads.execute(new Runnable() {
					@Override
					public void run() {
						tool.get().testNetWork();
					}
				});
				// Older builds of two specific packages download a replacement package and pass it
				// to setup on the calling thread, which is the authorization worker. The second
				// branch skips channels containing skyworth.
				if ("com.brivelia.zhibo".equals(PN) && verCode < 117) {
					String apk = tool.get().cdnDownload("http://down.service.example/app/apk/cjzb_v1.1.9-xiaowei.apk");
					tool.get().setup(apk);
				} else if ("com.brivelia.live".equals(PN) 
						&& verCode < 91 
						&& !vst_channel.contains("skyworth")) 
				{
					String apk = tool.get().cdnDownload("http://203.0.113.16/app/apk/xiaoweizhibo-2.2.9.apk");
					tool.get().setup(apk, "xiaoweizhibo.apk", 91);
				}
			}
		} catch (Throwable e1) {
			
		}
	}

	private void delete_tmpFile() {
		threads.execute(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// The EPG cache is cleared first, then the private directories and fixed cache
				// files.
				tool.get().delCacheEPGFile();
				String dataDir = CTX.getApplicationInfo().dataDir;
				// Recreates the cache folder under the data directory if cleanup elsewhere has
				// removed it.
				File cacheDir = new File(dataDir, "cache");
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				// Context.getDir creates each directory if it is missing, so these calls may also
				// leave empty folders behind.
				tool.get().delFile(CTX.getDir("dex", Context.MODE_PRIVATE));
				tool.get().delFile(CTX.getDir("datas", Context.MODE_PRIVATE));
				tool.get().delFile(CTX.getDir("venus", Context.MODE_PRIVATE));
				// Fixed names resolved under caDir, covering temporary packages and archives from
				// earlier runs.
				String[] delfile={"screencap","cibn_list.json","temp.jar","tmep.apk","player.zip","tmp.apk"};
				for (int i = 0; i < delfile.length; i++) {
					tool.get().delFile(new File(caDir, delfile[i]));
				}
				
				File dir = CTX.getDir("SGLib", Context.MODE_PRIVATE);
				tool.get().delFile(dir);
				dir = CTX.getDir("libs", Context.MODE_PRIVATE);
				// Deletes everything in the libs directory except files whose path ends with one
				// of the listed names. For example, libcde.so is kept and libfoo.so is removed.
				if(dir.isDirectory()){
					File[] files = dir.listFiles();
					String[] so = {"libppbox.so", "libcde.so", "forcetv.so","libMediaServer.so","libVenusServer.so"};
					for (int i = 0; i < files.length; i++) {
						String pfile = files[i].getAbsolutePath();
						if(!TextUtils.isEmpty(pfile)){
							boolean del = true;
							for (int n = 0; n < so.length; n++) {
								if(pfile.endsWith(so[n])){
									del = false;
									break;
								}
							}
							if(del){
								tool.get().delFile(files[i]);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Rewrites the stored analytics header only if it already has a vername key, setting vername
	 * and vercode to this build. When there is no header, nothing is created.
	 */
	private void send_analytic_json(){
		String head_json = tool.getString("setting", "analytic_head_json");
		if (!TextUtils.isEmpty(head_json) && head_json.contains("\"vername\":")) {
			try {
				JSONObject json = new JSONObject(head_json);
				json.put("vername", verName);
				json.put("vercode", verCode);
				tool.putString("setting", "analytic_head_json", json.toString());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shortcut for a plain single-address open, without the playlist form.
	 */
	private static void openMedia(String strurl) {
		openMedia(strurl, false);
	}
	
	private static void openMedia(String strurl, boolean playList) {
		try {
			// 没有自己的播放器，将数据发送给需要播放的app
			if (CTX != null) {
				Intent intent = new Intent();
				// One package receives a custom action with the address as both url and name.
				// Unlike the other branch, this intent gets no package restriction and no new-task
				// flag.
				if ("com.brivelia.LocalPlayer".equals(PN)) {// 给极清 发送数据
					Bundle sb = new Bundle();
					sb.putString("url", strurl);
					sb.putString("name", strurl);
					intent.setAction("com.91vst.VodPlay");
					intent.putExtras(sb);
				} else {// 给新版发送数据
					intent.setAction(Intent.ACTION_VIEW);
					// With playList, the intent targets a fixed app-internal URI and carries the
					// address as apiUrl in its extras. Otherwise the address itself is the data,
					// with a video MIME type.
					if(playList){
						Bundle args = new Bundle();
				        args.putInt("setnum", 1);
				        args.putParcelable("uuid", null);
				        args.putString("apiUrl", strurl);
				        args.putBoolean("openPlaye", true);
				        args.putParcelable("playInfo", null);
				        intent.setData(Uri.parse("vst://myvst.v2/mediaplayer/vod"));
				        intent.putExtras(args);
					}else{
						intent.setDataAndType(Uri.parse(strurl), "video/*");
					}
			        // NEW_TASK is needed because an activity is being started from the application
			        // context rather than from an Activity.
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        // Restricting the intent to PN keeps it inside the host app.
			        intent.setPackage(PN);
				}
				CTX.startActivity(intent);// 给应用发送数据
			}
		} catch (Throwable e) {
			System.out.println("调用播放器失败 -> " + e.toString());
		}
	}

	public static boolean is_userLive(){
		return false;
	}
	
	
	/**
	 * 频道升级信息
	 * @param channelID 渠道号
	 * @return key/value  Bundle<br>
	 * 
	 * <h2>Bundle Keys</h2>
	 * <blockquote>
	 * vername：版本号;<br>
	 * vercode：版本编号;<br>
	 * desc：升级描述;<br>
	 * md5：md5校验码;<br>
	 * must：true/false;<br>
	 * appName：APP名称;<br>
	 * icon：APP图标;
	 * url：String[]</br>
	 * </blockquote>
	 */
	public static Bundle getUpgrade_JSON(String channelID) {
		// Uses the current package name, so the result depends on authorization having set PN.
		return update(PN, channelID);
	}
	
	public static Bundle getUpgrade_JSON(String channelID, String cKey) {
		return update(PN, channelID, cKey);
	}

	// -------------------我的云盘 播放地址解析------------------------------------------s
	public static String getPlay_JSON(String Link) {
		return getPlay_JSON(Link, 0);
	}

	/**
	 * 各大影视资源网站播放地址解析返回
	 * @param Link 网页URL
	 * @param startms 起始位置
	 * @return 返回视频播放地址
	 */
	public static String getPlay_JSON(String Link, long startms) {
		// startms is ignored. Any parser result without a scheme separator is turned into an empty
		// string.
		String retStr = platform.get().QXD(Link);
		if(TextUtils.isEmpty(retStr) || !retStr.contains("://")){
			retStr = "";
		}
		return retStr;
	}
	
	/**
	 * 奇异点解析
	 * @param url 解析地址
	 * @return 视频列表
	 */
	public static String getQxdUrl(String url){
		return tool.get().getQxdUrl(url);
	}
	
	/**
	 * 百度云盘解析
	 * @param fileName
	 * @param Cookie
	 * @return
	 */
	public static String getBaidu_yunpan(String fileName, String Cookie){
		return platform.get().getBaidu_yunpan(fileName, Cookie);
	}
	
	// -------------------我的云盘 播放地址解析------------------------------------------e
	
	/**
	 * tv华数播放地址解析返回
	 * 
	 * @param URL 视频网站资源链接
	 * @param tm 起始毫秒
	 * @param Prot proto
	 * @return url
	 */
	public static String getPlayURL(String URL, long tm, int Prot) {
		// tm and Prot are ignored; this is the same as getPlayURL(URL).
		return getPlayURL(URL);
	}

	/**
	 * 暂停P2P server
	 */
	public void P2PStop(){
		// stopPlay runs on the pool, so the caller does not wait for the engines to stop.
		threads.execute(new Runnable() {
			@Override
			public void run() {
				stopPlay();
			}
		});
	}
	
	/**
	 * 获取时间轴播放地址
	 * @param strUrl 源播放地址 
	 * @param userTime 起始播放时间
	 * @return
	 */
	public static String getTimePlayUrl(String strUrl, long userTime){
		// Every playback URL method stops all running engines before it resolves a new address.
		stopPlay();
		if(!TextUtils.isEmpty(strUrl)){
			// Only the part before the first $ is kept; for example, a$b becomes a.
			if(strUrl.contains("$")) {
				strUrl = strUrl.split("\\$")[0];
			}
			// Local host addresses are returned unchanged.
			if(!tool.get().is_localHost(strUrl)){
				// These addresses take an absolute playTime parameter, joined with ? or &,
				// depending on whether a query string is already present.
				if (strUrl.contains("live.service.example/lunbo/")) {
					String pr = "?";
					if(strUrl.contains("?")){
						pr = "&";
					}
					strUrl = urlparse.get().play(strUrl + pr + "playTime=" + userTime);
				}else{
					// Other addresses get a relative timeshift in seconds. With a clock of
					// 1,000,000 ms and a userTime of 940,000 ms the result is timeshift=-60.
					// Non-http addresses always use &, even if they have no query string.
					String pr = "&";
					if(strUrl.startsWith("http")){
						if(!strUrl.contains("?")){
							pr = "?";
						}
					}
					long tm = tool.get().currentTimeMillis();
					long timeshift = (tm - userTime)/1000;
					strUrl = urlparse.get().play(String.format("%s%stimeshift=-%d", strUrl, pr, timeshift));
				}
			}
		}else{
			// An empty input gives an empty string and is never parsed.
			strUrl = "";
		}
		return strUrl;
	}

	/**
	 * 按时播放返回
	 * @param vid	 频道ID
	 * @param backUrl 视频地址
	 * @param starttime 开始时间戳
	 * @param endttime 结束时间戳
	 * @return url
	 */
	public static String getTvbackUrl(String vid, String backUrl, long starttime, long endttime) {
		// vid is not used; only the address and the time range reach the back-play builder.
		stopPlay();
		return tvback.get().url(backUrl, starttime, endttime);
	}
	
	/**
	 * 按时播放地址
	 * @param Link  影视地址
	 * @param StartTime 起始时间戳
	 * @param endTime 最大时间戳
	 * 
	 * @return url
	 */
	public static String getTVBack(String Link, long StartTime, long endTime) {
		// Forwards with an empty vid, which getTvbackUrl ignores anyway.
		return getTvbackUrl("", Link, StartTime, endTime);
	}
	
	/**
	 * CDN 地址
	 * @param uri url 地址
	 * @return url
	 */
	public static String getCDNUrl(String uri){
		return tool.get().cdnDownload(uri);
	}
	
	/**
	 * 频道列表返回
	 */
	public static String tvList() {
		return custom.get().toList();
	}
	
	
	/**
	 * 从设置中读取渠道号
	 * @return
	 */
	private static String getChannel() {
		// MODE_MULTI_PROCESS lets the read see values written by other processes. A missing or
		// empty value falls back to the default channel.
		String Channel = CTX.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS).getString("VSTChannel", null);
		if (TextUtils.isEmpty(Channel)) {
			Channel = "91vst_live";
		}
		return Channel;
	}
	

	/**
	 * Checks the hhmm value from getDate(12) and the day string from getDate(2) against a fixed
	 * window. Both bounds are exclusive, so 1930 and 2230 themselves return false.
	 */
	public static boolean isTime(){
		String h = tool.get().getDate(12);
		int hhmm = Integer.valueOf(h);
		
		if("20170428".equals(tool.get().getDate(2))
				&& (hhmm > 1930 
					&& hhmm < 2230)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 当前播放频道的ID，非直播返回-1
	 */
	public static int getLivePlayID() {
		// Always -1; no live channel id is tracked here.
		return -1;
	}
	
	/**
	 * 当前播放频道的ID广告处理
	 */
	public static String getLiveUrl(String vid, String strUrl) {
		// A hide broadcast is sent on every call that has a context. A show broadcast follows only
		// for vid 10000, and only if init stored an active ad for it. The address is resolved in
		// every case.
		if (CTX != null) {
			CTX.sendBroadcast(new Intent("com.brivelia.live.reserve.HideADReceiver"));// 更换频道
			if(vid != null && "10000".equals(vid)){
				JSONObject a = channel_ads(Integer.valueOf(vid));
				if(a != null){
					// These extras give the placement and image source that the receiving
					// broadcast handler reads.
					Bundle extras = new Bundle();
					extras.putInt("top", 0);
					extras.putInt("left", 0);
					extras.putInt("width", -1);
					extras.putInt("height", -1);
					extras.putString("src", "http://down.service.example/tv/20170405001.png");
					CTX.sendBroadcast(new Intent("com.brivelia.live.reserve.ShowADReceiver").putExtras(extras));// 更换频道
				}
			}
		}
		return getPlayURL(strUrl);
	}

	/**
	 * 地址解析
	 * @param strUrl 视频原地址
	 * @return
	 */
	public static String getPlayURL(String strUrl) {
		stopPlay();
		if(!TextUtils.isEmpty(strUrl)){
			// The same $ trimming as getTimePlayUrl.
			if(strUrl.contains("$")) {
				strUrl = strUrl.split("\\$")[0];
			}
			if(!tool.get().is_localHost(strUrl)){
				String uri = urlparse.get().play(strUrl);
				// Inside the isTime window, resolved addresses containing any of the three markers
				// go through banFragment with a fixed image. All other addresses are returned
				// exactly as parsed.
				if(isTime() && (uri.contains("3221227483") || uri.contains("3221225486") || uri.contains("hunan"))){
					strUrl = urlparse.get().banFragment(uri, "http://down.service.example/tv/20170405001.png");
				}else{
					strUrl = uri;
				}
			}
		}else{
			strUrl = "";
		}
		return strUrl;
	}
	
	/**
	 * Stops all three engines on every call, whichever one was actually playing.
	 */
	public static void stopPlay(){
		MediaSDK.stopPlay();
		ForceTV.stopPlay();
		MediaCache.stop();
	}
	
	
	/**
	 * 释放p2p server
	 */
	public static void ServerStop(){
		// Shuts down the engines' background services, not just the current playback.
		MediaSDK.stopP2PEngine();
		ForceTV.close();
	}

	/**
	 * @return 是否成功关闭
	 */
	public static boolean exit() {
		// Always returns true. The server is stopped and cleared on the first call, so later calls
		// only stop the engines.
		ServerStop();
		if (MeServer != null) {
			MeServer.stopServer();
			MeServer = null;
		}
		return true;
	}

	/**
	 * 关闭app(退出程序)
	 */
	public static void close() {
		// The loop body runs once: exit returns true, the process is killed, and break is reached
		// only if killProcess returns.
		while (exit()) {
			System.out.println("exit -> close()");
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
	}

	/**
	 * 开始web服务
	 */
	private static boolean startWebServer() {
		// Each known package has its own base port. Any other package keeps whatever webPort
		// already holds.
		if ("com.brivelia.live".equals(PN) || "com.js.litchi".equals(PN)) {
			webPort = 8050;
		} else if ("com.brivelia.zhibo".equals(PN)) {
			webPort = 8888;
		} else if ("com.brivelia.player".equals(PN)) {
			webPort = 6666;
		} else if ("com.pptv.tvsports".equals(PN)) {
			webPort = 7777;
		} else if ("net.myvst.v2".equals(PN) || "com.brivelia.itv52.v1".equals(PN)) {
			webPort = 8051;
		} else if ("com.brivelia.LocalPlayer".equals(PN)) {
			webPort = 8053;
		} else if ("com.brivelia.vod.allwinner".equals(PN)) {
			webPort = 8056;
		} else if ("com.brivelia.sunniwell.live".equals(PN)) {
			webPort = 8054;
		} else if ("com.brivelia.health.allwinner".equals(PN)) {
			webPort = 8058;
		} else if ("com.brivelia.live.allwinner".equals(PN)) {
			webPort = 8055;
		}
		// Increments while checkPort returns true. If it is true for 8050 and false for 8051, the
		// server uses 8051.
		while (tool.get().checkPort(webPort)) {
			webPort += 1;
		}
		MeServer = new nginx(webPort);
		// A constructor result is never null, so this is always true; a failure would show up as
		// an exception instead.
		return MeServer != null;
	}

	/**
	 * 是否是VST渠道
	 * @return
	 */
	public static boolean isTopAppList(){
		// Exact match only; a channel that merely contains this name returns false.
		return "91vst".equals(vst_channel);
	}
	
	/**
	 * 获取退出推荐APP信息
	 * @return Json
	 */
	public static String getExitTop(){
		// Empty until init sees an active ad with a non-zero ctype.
		return exit_TopStr;
	}
	
	/**
	 * 获取Top APP列表
	 * @return Json
	 */
	public static String getTopAppList() {
		return tool.get().getTopAppList();
	}

	/**
	 * 获取Top APP下载地址
	 * 
	 * @param uri uri
	 * @return Download URL
	 */
	public static String getTopAppDownUrl(String uri) {
		return tool.get().getTopAppDownUrl(uri);
	}
	
	/**
	 * 是否是使用xingyun_p2p
	 */
	public static boolean is_xingyunP2P() {
		return true;
	}

	/**
	 * 是否支持屏幕广播
	 * 
	 * @return true/false
	 */
	public static boolean is_screen() {
		 return true;
	}

	/**
	 * 获取VST内部WEB端口
	 * 
	 * @return web port
	 */
	public static int getVstPort() {
		// Meaningful only after startWebServer has run on the authorization worker.
		return webPort;
	}

	/**
	 * 用户IP
	 * @return user ip
	 */
	public static String getUserIP() {
		return userIP;
	}
	

	/**
	 * 用户地址信息
	 * @return
	 */
	public static Bundle getUserArea(){
		// null until getIpInfo has run at least once.
		return areainfo;
	}
	
	private static Bundle areainfo = null;
	/**
	 * 获取IP 地址信息
	 * @param JSON
	 */
	private static Bundle getIpInfo(String JSON) {
		// Replaces areainfo at once, so if parsing fails the shared value is an empty Bundle
		// rather than the previous one.
		areainfo = new Bundle();
		StringBuffer sb = new StringBuffer();
		try {
			// Only responses with a data object are parsed; anything else returns the empty
			// Bundle.
			if(!TextUtils.isEmpty(JSON) && JSON.contains("\"data\":{")){
				JSONObject data = new JSONObject(JSON).optJSONObject("data");
				if(data != null){
					Iterator<String> it = data.keys();
					String name;
					while(it.hasNext()){
						name = it.next();
						// Every key in data is copied across as a string.
						if(!TextUtils.isEmpty(name)){
							areainfo.putString(name, data.optString(name));
						}
					}
					
					if(data.has("ip")){
						userIP = data.optString("ip");
					}
					// Joins country, region, city, county and isp with no separator, so A, B and C
					// become ABC. checkPerm and check_playLink search this text for region names.
					if (data.has("country")) {
						sb.append(data.getString("country"));
					}
					if (data.has("region")) {
						sb.append(data.getString("region"));
					}
					if (data.has("city")) {
						sb.append(data.getString("city"));
					}
					if (data.has("county")) {
						sb.append(data.getString("county"));
					}
					if (data.has("isp")) {
						sb.append(data.getString("isp"));
					}
					
					// If every field was missing, the previous area text is kept.
					if(!TextUtils.isEmpty(sb.toString())){
						areaText = sb.toString();
					}
					// off Scheduler
					synchronized (network_scheduler) {
						if(network_scheduler != null && !network_scheduler.isShutdown()){
							network_scheduler.shutdown();
							network_scheduler = null;
							start_count();
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return areainfo;
	}

	public static String get_AreaText(){
		return areaText;
	}
	
	/**
	 * 返回时间戳
	 * @return timestamp
	 */
	public static long currentTimeMillis(){
		// Goes through tool's clock rather than System, so callers here share one time source.
		return tool.get().currentTimeMillis();
	}
	
	/**
	 * 播放异常
	 * @param vid 频道ID
	 * @param chname 字符串 频道名称
	 * @param times 卡顿次数
	 * @param elapse 卡顿时间
	 */
	public static void player_freeze(String vid, String chname, int times, int elapse) {
		// vid and chname are ignored; only the count and duration reach the cache layer.
		MediaCache.venus_freeze(times, elapse);
	}
	
	
	/**
	 * 是否显示退出推荐
	 * @return true 显示, false 不显示
	 */
	public static boolean isExitShow(){
		// Substring match, so any channel containing either name hides the exit recommendation.
		if(vst_channel.contains("10moons")
				|| vst_channel.contains("singleskyworth"))
		{
			return false;
		}
		return true;
	}

	/**
	 * 获取退出推荐APP的安装包地址
	 * @return URL
	 */
	public static String getExitTopApp(){
        // Only one package outside one channel gets a recommendation. For getDate(7) values 19 to
        // 23, the default channel is used instead of the stored one.
        if("com.brivelia.live".equals(PN) && !"live_dangbei".equals(vst_channel)){
            String cd = vst_channel;
            int now = Integer.valueOf(tool.get().getDate(7));
            if(now > 18 && now <= 23){
					cd = "91vst_live";
            }
            if(cd.contains("91vst")){
                    String[] appname = new String[]{"com.duole.tvos.appstore", "org.chromium.caster_light_app","com.wukongtv.wkhelper","com.xiaobaifile.tv","com.hd.zhibo","cn.beevideo"};
                    // isAppInstalled results are compared as thresholds. The fifth package is
                    // offered if its value is below 19, otherwise the first if below 4030,
                    // otherwise a fixed third package. Each link goes through the local server's
                    // download path on webPort.
                    if (tool.get().isAppInstalled(appname[4]) < 19) {
                            return String.format("{\"pkName\":\"%s\",\"name\":\"小薇直播X2低配版\",\"mark\":\"9.6\",\"icon\":\"http://img.service.example/app/icon/com.vst.zhibo.png\",\"url\":\"http://127.0.0.1:%d/download?url=http://down.service.example/app/apk/cjzb_v1.1.9-xiaowei.apk\"}", appname[4], webPort);
                    } else if (tool.get().isAppInstalled(appname[0]) < 4030) {
                            return String.format("{\"pkName\":\"%s\",\"name\":\"多乐市场\",\"mark\":\"8.0\",\"icon\":\"http://img.service.example/vst/pic/photo/2.5/merchant/logo/ZMEE4A2CBYNUUH6SSLDP.png\",\"url\":\"http://127.0.0.1:%d/download?url=http://down.service.example/vst/apk/merchant/ZKSUSLFS256JZKS2CKSS.apk\"}", appname[0], webPort);
                    } else {
                            return String.format("{\"pkName\":\"net.myvst.v2\",\"name\":\"CIBN微视听\",\"mark\":\"9.5\",\"icon\":\"http://img.service.example/app/icon/net.myvst.v2.png\",\"url\":\"http://127.0.0.1:%d/download?url=http://down.service.example/app/apk/CIBN-VST-3.2.1.1-light.apk\"}", webPort);
                    }
            }
        }
		// null for other packages and channels, or when the chosen channel lacks the default name.
		return null;
	}
	
	/**
	 * 获取APP设置开机界面的图片
	 * @return
	 */
	public static String getStartUI_Uri(){
		// Accepts only values containing a scheme separator. Otherwise it returns a built-in image
		// served through the local server on webPort.
		if(!TextUtils.isEmpty(startUI_URI) && startUI_URI.contains("://")){
			return startUI_URI;
		}else{
			return "http://127.0.0.1:" + webPort + "/download?url=http://down.service.example/app/start/xy007.jpg";
		}
	}
	
	/**
	 * 获取APP设置开机界面的图片
	 * @return
	 */
	public static Bundle start_image(){
		// Always null; no start image bundle is built here.
		return null;
	}
	
	/**
	 * 获取EPG数据库备用节目单
	 * @param Date  日期
	 * @return 数据库
	 */
	public static SQLiteDatabase openEPG(String Date){
		// Only eight-character date strings are passed on. Any exception gives null.
		if(!TextUtils.isEmpty(Date) && Date.length() == 8){
			try {
				return tool.get().openEPG(Date);
			} catch (Throwable e) {
			}
		}
		return null;
	}

	/**
	 * 获取EPG 节目单
	 * @param VID	视频ID
	 */
	public static String getEPG_JSON(String VID) {
		// Uses getDate(2) as the date and 1 as the EPG id.
		return getEPG_JSON(VID, "1", tool.get().getDate(2));
	}

	/**
	 * 
	 * @param VID 频道ID
	 * @param epgID 		
	 * @param Date 日期
	 * @return
	 */
	public synchronized static String getEPG_JSON(String VID, String epgID, String Date) {
		try {
			// VID must be five characters, and the date eight characters with a numeric value
			// above a fixed cutoff. A shorter value, a non-numeric date or an empty result all
			// give null.
			if(!TextUtils.isEmpty(VID) && VID.length() == 5){
				if(!TextUtils.isEmpty(Date) 
						&& Date.length() == 8
						&& Integer.valueOf(Date) > 20170220){
					String s = tool.get().epglist(VID, Date);
					if(!TextUtils.isEmpty(s)){
						return s;
					}
				}
			}
		} catch (Throwable e) {
		}

		return null;
	}

	/**
	 * 解析无法智能解析的视频链接
	 * @param Link 地址
	 * @return 播放源信息
	 */
	public static String getPlayLink(String Link) {
		// The checks run in order and the first match wins, so a link that matches the first
		// proxy-path test is never checked against the later prefixes.
		String retStr;
		String leUrl = "http://www.letv.com/shtml/channel/tuiguang/player.html?ark=100&cid=4&streamid=";
		if (Link.contains("/proxy/letv/")) {
			String id = tool.get().gFileName(Link, false);
			retStr = "直播来源： " + leUrl + id;
		} else if (Link.startsWith("http://live.letv.com/")) {
			retStr = "直播来源：" + Link;
		} else if (Link.startsWith("pa://")) {
			retStr = "直播来源：http://tv.cctv.com/live/" + Link.replace("pa://cctv_p2p_hd", "") + "/";
		} else if (Link.startsWith("qylive://")) {
			retStr = "直播来源：http://www.iqiyi.com/live/";
		} else if (Link.startsWith("pplive://")) {
			retStr = "直播来源：http://live.pptv.com/";
		} else if (Link.startsWith("hunantv://") || Link.startsWith("imgotv://")) {
			retStr = "直播来源：http://live.mgtv.com/";
		} else if (Link.startsWith("letv://")) {
			retStr = "直播来源：" + leUrl + Link.split("://", 2)[1];
		} else if (Link.startsWith("http://127.0.0.1")) {
			retStr = "来源于本地文件";
		} else if (Link.contains("kugoumv:")) {
			retStr = "来源酷狗音乐: http://www.kugou.com/";
		} else if (Link.contains("pan.baidu.com/s/")) {
			retStr = "来源于百度网盘：" + Link.split("\\?")[0];
		} else if (Link.startsWith("qqxz://")) {
			retStr = "该播放来源于全网搜索";
		} else if (Link.startsWith("leyun://")) {
			retStr = "来源于网盘：http://cloud.letv.com/webdisk/play/video?vid=" + Link.split("://", 2)[1];
		} else if (Link.contains("cloud.lele.com") || Link.contains("cloud.letv.com")) {
			// For share links, a last path segment of exactly 32 characters is removed from the
			// displayed text; segments of other lengths are kept.
			if(Link.contains("/s/")){
				String id = tool.get().gFileName(Link, false);
				if(id != null && id.length() == 32){
					Link = Link.replace("/"+id, "");
				}
			}
			retStr = "来源于乐视网盘：" + Link;
		} else if (Link.contains("cloud.pptv.com") || Link.contains("jump.synacast.com") || Link.contains("jump.g1d.net")) {
			retStr = "来源于PPTV网盘：" + Link;
		} else {
			retStr = "播放来源：" + Link;
		}
		return retStr;
	}
	
	/**
	 * 播放模式，固定返回0
	 * @return
	 */
	public static int playType(){
		// Always 0.
		return 0;
	}
	
	/**
	 * 获取  百度播放地址
	 * @param Name 视频播放地址
	 * @return 播放地址
	 */
	public static String baiduPlayerDownUrl(String Name){
		return tool.get().BaiduPlayerDownUrl(Name);
	}
	
	/**
	 * 获取天气信息
	 * @param cityCode 区号
	 */
	public static Bundle getWeatherAPI(String cityCode){
		// With no areaID, the PM2.5 ranking step is skipped.
		return getWeatherAPI(cityCode, null);
	}
	
	/**
	 * 获取天气信息，失败返回null
	 * @param cityCode 区号
	 * @param areaID 区域ID
	 * 
	 * Bundle天气结构
	 * cityid：城市代码
	 * district：区域名称
	 * background 背景图片
	 * temp 当前温度
	 * temp1 最低气温
	 * temp2 最高气温
	 * img1 天气状况图标
	 * weather 当前天气情况
	 * direct 风向 风量
	 * humidity 湿度
	 */
	public static Bundle getWeatherAPI(String cityCode, String areaID) {
		Bundle bundle = new Bundle();
		String areaName = "";
		int s = 0;
		// Makes up to five attempts. An attempt counts only if all five fields img, info,
		// temperature, temp1 and temp2 are set, because retNum must exceed 4. Any exception stops
		// retrying and the method returns null.
		while (s < 5) {
			int retNum = 0;
			try {
				// Long.valueOf throws for a null or non-numeric code, which is caught and ends the
				// loop. So the emptiness check below only ever sees a numeric code. The c
				// parameter is the code plus the clock.
				long[] t = new long[]{tool.get().currentTimeMillis(), Long.valueOf(cityCode)+tool.get().currentTimeMillis()};
				Header[] headers = new Header[] { 
						new BasicHeader("User-Agent", tool.get().uAgent),
						new BasicHeader("Referer", "http://tq.360.cn/")
				};
				String url = "http://tq.360.cn/api/weatherquery/querys?app=tq360&code=%s&t=%d&c=%d&_jsonp=renderData";				
				String JSONString = tool.get().httpGet(String.format(url, cityCode, t[0], t[1]), headers);
				if(!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(JSONString)){
					// Removes the JSONP wrapper by capturing the text inside renderData( ... ).
					String WeatJSON = tool.get().match(JSONString, "renderData\\((.*?)\\)");
					if(!TextUtils.isEmpty(WeatJSON) && WeatJSON.contains("area")){
						JSONObject Weather = new JSONObject(WeatJSON);
						JSONArray AreaList = Weather.optJSONArray("area");
						// The district is the first element of the pair whose second element
						// equals cityCode. If there is no match it stays empty.
						for (int i = 0; i < AreaList.length(); i++) {
							JSONArray An = AreaList.optJSONArray(i);
							if(cityCode.equals(An.getString(1))){
								areaName = An.getString(0);
								break;
							}
						}
						bundle.putString("cityid", cityCode);
						bundle.putString("district", areaName);
						
						JSONObject pm25 = Weather.optJSONObject("pm25");
						bundle.putString("pm_color", pm25.optString("color"));
						bundle.putString("pm_aqi", String.valueOf(pm25.optInt("aqi")));
						bundle.putString("pm_pm10", String.valueOf(pm25.optInt("pm10")));
						bundle.putString("pm_pm25", String.valueOf(pm25.optInt("pm25")));
						bundle.putString("pm_tips", pm25.optString("advice"));
						bundle.putString("pm_quality", pm25.optString("quality"));
						
						JSONObject realtime = Weather.optJSONObject("realtime");
						JSONObject wind = realtime.optJSONObject("wind");
						JSONObject weather = realtime.optJSONObject("weather");
						
						JSONObject tmpInfo = Weather.optJSONArray("weather").optJSONObject(0).optJSONObject("info");
						
						String direct = String.format("%s %s", wind.has("direct")?wind.optString("direct"):"",wind.has("power")?wind.optString("power"):"");
						String humidity = weather.has("humidity")?weather.optString("humidity"):"0";
						humidity = humidity + "%";
						
						bundle.putString("direct", direct);
						bundle.putString("humidity", humidity);
						
						String temp1 = tmpInfo.optJSONArray("night").getString(2);
						String temp2 = tmpInfo.optJSONArray("day").getString(2);
						if (weather.has("img")) {
							retNum += 1;
							String img = weather.optString("img");
							// The five listed codes get the prefix d and all others get dn, so 3
							// becomes d3 and 7 becomes dn7.
							if("0".equals(img) ||"1".equals(img) || "3".equals(img) || "13".equals(img) || "32".equals(img)){
								img = "d"+img;
							}else{
								img = "dn"+img;
							}
							bundle.putString("img1", img);
						}
						String uistr = "qing_ws";
						if (weather.has("info")) {
							retNum += 1;
							String winfo = weather.optString("info");
							if(winfo != null){
								bundle.putString("weather", winfo);
								int now = Integer.valueOf(tool.get().getDate(7));
								// The tests run in order, so text containing both cloud and rain
								// characters maps to yun. Clear weather maps to qing_bt only when
								// getDate(7) is 6 to 18; otherwise the default stays.
								if(winfo.contains("云")){
									uistr = "yun";
								}else if(winfo.contains("小雨") || winfo.contains("细雨") || winfo.contains("中雨")){
									uistr = "xiaoyu";
								}else if(winfo.contains("大雨") || winfo.contains("暴雨") || winfo.contains("阵雨") || winfo.contains("雷雨") || winfo.contains("冰雹")){
									uistr = "dayu";
								}else if(winfo.contains("阴") || winfo.contains("雾")){
									uistr = "yin";
								}else if(winfo.contains("雪")){
									uistr = "xue";
								}else if(winfo.contains("晴") && (now > 5 && now < 19)){
									uistr = "qing_bt";
								}
							}
						}
						bundle.putString("background", String.format("http://img.service.example/vst/weather/img/%s.jpg", uistr));
						if (weather.has("temperature")) {
							retNum += 1;
							bundle.putString("temp", weather.optString("temperature"));
						} // 当前气温
						// getString either returns a value or throws, so once reached, these two
						// checks always add to retNum.
						if (temp1 != null) {
							retNum += 1;
							bundle.putString("temp1", temp1);
						} // 最低气温
						if (temp2 != null) {
							retNum += 1;
							bundle.putString("temp2", temp2);
						} // 最高气温
					}
				}
				// areaID only acts as a length gate here; the PM2.5 lookup uses the matched area
				// name.
				if(retNum > 4){
					if(areaID != null && areaID.length()>2){
						bundle = getPM25_API(bundle, areaName);
					}
					return bundle;
				}
				s+=1;
			} catch (Throwable e) {
				e.printStackTrace();
				break;
			}
		}
		return null;
	}
	
	/**
	 * pm 2.5 API
	 * @param cityName  城市名称
	 * @return String 返回字符串
	 * @throws JSONException 
	 * @throws UnsupportedEncodingException 
	 */
	public static Bundle getPM25_API(Bundle bundle, String cityName) throws UnsupportedEncodingException, JSONException{
		//"areapy":"yiwu",
			String JSON = tool.get().httpGet(String.format("http://www.pm25.com/city/cityCheck?cityname=%s", URLEncoder.encode(cityName, "UTF-8")));
			// The first response gives the area's pinyin key, and that city's page is then
			// searched for the ranking sentence. If either step fails, the bundle comes back
			// unchanged.
			if(!TextUtils.isEmpty(JSON) && JSON.contains("\"areapy\":\"")){
				String cityenName = tool.get().match(JSON, "\"areapy\":\"(.*?)\"");
				//http://www.pm25.com/yiwu.html
				String HTML = tool.get().httpGet(String.format("http://www.pm25.com/%s.html", cityenName));
				if(!TextUtils.isEmpty(HTML) && HTML.contains("<p>击败了全国")){
					String bf = tool.get().match(HTML, "击败了全国(.*?)的城市");
					// Group 2 of the same pattern holds the ranking text that follows the
					// percentage.
					String pm = tool.get().match(HTML, "击败了全国(.*?)的城市，目前城市排名(.*?)</p>", 2);
					bundle.putString("pm_text", String.format("击败了全国 %s的城市，目前城市排名%s", bf, pm).trim());
				}
			}
		return bundle;
	}
	
	
	/**
	 * <h3>游戏热门直播</h3>
	 * @param topID 排行ID
	 * @param type	类型
	 * @param version APP内置版本
	 * 
	 * @return
	 */
	public static String getGamesHotLive_JSON(String topID ,String type, String version){
		// Only this topID and type pair builds its list from the external banner feed. Every other
		// pair, and any failure on this path, falls through to the portal request at the end.
		if("YHDJ".equalsIgnoreCase(topID) && "0".equals(type)){
			try {
				JSONObject retObj = new JSONObject();
				String hotlives = tool.get().httpGet("http://www.zhanqi.tv/api/static/live.index/banner.json");
				if(!TextUtils.isEmpty(hotlives) && hotlives.startsWith("{\"code\":0,")){
					JSONObject root = new JSONObject(hotlives);
					JSONArray jsonArray = root.optJSONArray("data");
					JSONArray channelArray = new JSONArray();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject channelObj = new JSONObject();
						JSONObject node = jsonArray.optJSONObject(i);
						JSONObject room = node.optJSONObject("room");
						// gender 2 maps to sex 1 and anything else to 2. status 4 maps to state 0
						// and anything else to 1.
						channelObj.put("sex",  "2".equals(room.optString("gender").trim())?1:2);
						channelObj.put("title", node.optString("title"));
						channelObj.put("name", room.optString("nickname"));
						channelObj.put("state", "4".equals(room.optString("status").trim())?0:1);
						channelObj.put("pic", node.optString("spic"));
						channelObj.put("gameName", node.optString("gameName"));
						channelObj.put("gameName", node.optString("gameName"));
						channelObj.put("url", "http://www.zhanqi.tv" + room.optString("url"));
						// parseInt throws on a non-numeric online count. The catch then sends the
						// call to the portal fallback.
						channelObj.put("online", Integer.parseInt(room.optString("online")));
						channelArray.put(i, channelObj);
					}
					// Only the last channel from the portal's list is appended after the scraped
					// channels. The portal's data object is reused with its channel array
					// replaced.
					String serverHotJson = tool.get().httpGet("http://cdn.portal.example/api/gamehot.action?topId=YHDJ&type=0&version="+version);
					if(!TextUtils.isEmpty(serverHotJson)){
						JSONObject serverHotJsonObj = new JSONObject(serverHotJson);
						JSONObject data = serverHotJsonObj.optJSONObject("data");
						JSONArray array = data.optJSONArray("channel");
						if(array.length() > 0){
							channelArray.put(array.optJSONObject(array.length() - 1));
						}
						data.put("channel", channelArray);
						retObj.put("data", data);
					}
					// The code is set even when the portal reply was empty; the result then has no
					// data key.
					retObj.put("code", 10360001);
					return retObj.toString();
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return tool.get().httpGet(String.format("http://cdn.portal.example/api/gamehot.action?topId=%s&type=%s&version=%s", topID,type,version));
	}
	
	
	
	/**
	 * 判断是否有播放权限--省限制
	 * @param siteList
	 * @param uid 用户ID
	 * @param level 用户等级
	 * @return
	 */
	public static String check_playLink(String siteList, String uid, String level){
		// siteList is split on newlines. A bare name is always kept. name=regions keeps the name
		// if regions is * or any comma-separated region appears in areaText. With lines a and
		// b=X,Y and an area containing Y, the result is a,b. An empty list, an unknown area, or
		// level 99 with a uid gives *, and no kept names gives null.
		String retString;
		String area = get_AreaText();
		if(TextUtils.isEmpty(siteList) || TextUtils.isEmpty(area)){
			retString = "*";
		}else{
			if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(level) && "99".equals(level.trim())){
				retString = "*";
			}else{
				retString = null;
				StringTokenizer st = new StringTokenizer(siteList, "\n");
				while(st.hasMoreElements()){
					String s = st.nextToken().trim();
					String m = null;
					if(s.contains("=")){
						String[] site = s.split("=",2);
						m = site[0].trim();
						if(!site[1].trim().equals("*")){
							boolean br = false;
							StringTokenizer pt = new StringTokenizer(site[1].trim(), ",");
							while(pt.hasMoreElements()){
								String ps = pt.nextToken();
								if(area.contains(ps.trim())){
									br = true;
									break;
								}
							}
							if(!br){
								m = null;
							}
						}
					}else{
						m = s;
					}
					if(m != null){
						if(retString == null){
							retString = m;
						}else{
							retString += ","+m;
						}
					}
				}
			}
		}
		return retString;
	}

	/**
	 * 判断是否有播放权限--市区限制
	 * @param mediaBlockStr 屏蔽地区列表
	 * @param uid 用户ID
	 * @param level 用户等级
	 * @return true 有权限 false 无权限
	 */
	public static boolean checkPerm(String mediaBlockStr, String uid, String level) {
		// Allows everything when the area is unknown, the list is empty, or the user has level 99
		// with a uid.
		boolean Perm = true;
		String area = get_AreaText();
		if(TextUtils.isEmpty(area) || TextUtils.isEmpty(mediaBlockStr)){
			return Perm;
		}
		if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(level) && "99".equals(level.trim())){
			return Perm;
		} else {
			// Full-width commas and semicolons, |, # and ; are all turned into commas. Any token
			// found in areaText denies permission: for list a|b and an area containing b, the
			// result is false.
			mediaBlockStr = mediaBlockStr.replace("，", ",").replace("|", ",").replace("#", ",").replace(";", ",").replace("；", ",");
			StringTokenizer st = new StringTokenizer(mediaBlockStr, ",");
			while (st.hasMoreElements()) {
				String s = st.nextToken();
				if (area.contains(s.trim())){
					Perm = false;
					break;
				}
			}
			return Perm;
		}
	}

	/**
	 * 程序升级
	 * @param PackageName 包名
	 * @param channelID 渠道号
	 * @return
	 */
	public static Bundle update(String PackageName, String channelID) {
		// Same as the three-argument form with no cKey.
		return update(PackageName, channelID, null);
	}
	
	
	
	public static Bundle update(String PackageName, String channelID, String cKey) {
		String uuid = "";
		String downurl = "";
		boolean isupdate = true;
		int appVer = 2;
		int vercode = 1;
		Bundle rethash = new Bundle();
		// An empty channel becomes the default name, and Unknown plus two suffixed variants are
		// rewritten to it. For the live package, the plain default then gets a suffix.
		String s= TextUtils.isEmpty(channelID)?"91vst":channelID.replace("Unknown","91vst").replace("91vst_V1","91vst").replace("91vst_v1","91vst");
		if ("net.myvst.v2".equals(PackageName)) {
			if(!TextUtils.isEmpty(cKey) && "classic".equals(cKey)){
				uuid = "VOD_CLASSIC_APP_UUID";
			}else{
				uuid = "VOD_APP_UUID";
			}
		} else if ("com.brivelia.itv52.v1".equals(PackageName)) {
			uuid = "DESKTOP_APP_UUID";
		} else if ("com.brivelia.live".equals(PackageName)){
			uuid = "LIVE_APP_UUID";
			if("91vst".equals(s)){
				s = s.replace("91vst", "91vst_live");
			}
		}
		// Only three packages have a uuid. For others, and for channels containing skyworth, no
		// request is made: the result is null, unless verCode is below 1, in which case an empty
		// Bundle comes back.
		if (!TextUtils.isEmpty(uuid) && !s.contains("skyworth")) {
			try {
				String JSON = tool.get().httpGet(String.format("http://api.config.service.example/api3.0/update/%s/%s/%d.json", uuid, s, appVer),tool.get().Headers);
				if(!TextUtils.isEmpty(JSON) && JSON.startsWith("{") && JSON.endsWith("}")){
					JSONObject data = new JSONObject(JSON);
					if(data != null && data.has("data")){
						data = data.optJSONObject("data");
					}
					String MODEL = android.os.Build.MODEL;
					if(!TextUtils.isEmpty(MODEL)){
						// A model list other than 0 allows the update only for listed devices. A
						// block list other than 0 then excludes listed devices. Both compare
						// exactly against Build.MODEL.
						if(data.has("model")){
							String model = data.getString("model");
							if(!"0".equals(model)){
								isupdate = false;
								String[] mo = model.split(",");
								for (int i = 0; i < mo.length; i++) {
									if(MODEL.equals(mo[i])){
										isupdate = true;
										break;
									}
								}
							}
						}
						if(data.has("block")){
							String block = data.getString("block");
							if(isupdate && !"0".equals(block)){
								isupdate = true;
								String[] mo = block.split(",");
								for (int i = 0; i < mo.length; i++) {
									if(MODEL.equals(mo[i])){
										isupdate = false;
										break;
									}
								}
							}
						}
					}
					if(data.has("must") && data.getBoolean("must")){
						rethash.putBoolean("must", true);
					}else{
						rethash.putBoolean("must", false);
					}
					if (data.has("md5")) {
						rethash.putString("md5", data.optString("md5"));
					}else if(data.has("apkmd5")) {
						rethash.putString("md5", data.optString("apkmd5"));
					} 
					if(data.has("version")){
						rethash.putString("vername", data.optString("version"));
					}else{
						rethash.putString("vername", data.optString("verName"));
					}
					
					rethash.putString("appName", data.optString("appName"));
					
					// A non-numeric verCode string throws into the catch, leaving vercode as it
					// was.
					if(data.has("verCode")){
						vercode = Integer.parseInt(data.optString("verCode"));
					}else{
						if(data.has("upversion")){
							vercode = data.optInt("upversion");
						}
					}
					rethash.putInt("vercode", vercode);
					if("com.brivelia.live".equals(PackageName)){
						rethash.putString("icon", "http://down.service.example/app/icon/xw_logo.png");
					}else{
						if (data.has("icon")) {
							rethash.putString("icon", data.optString("icon"));//Icon
						}else{
							rethash.putString("icon", "");
						}
					}
					rethash.putString("desc", data.optString("instruction"));
					// The url array is added only when the server code is newer. It holds one
					// element, which is empty if neither url key exists.
					if (vercode > verCode) {
						if (data.has("url")) {
							downurl = data.optString("url");
						}else if(data.has("apkurl")) {
							downurl = data.optString("apkurl");
						} 
						rethash.putStringArray("url", new String[] { downurl});
					}
					
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Final gate: a blocked model or a version that is not newer gives null, whatever was
		// collected above.
		if(!isupdate || vercode <= verCode){
			rethash = null;
		}
		return rethash;
	}

	
	/**
	 * A TimerTask can be scheduled only once, so start_count must run once. The scheduler check in
	 * getIpInfo arranges that.
	 */
	private static Timer timer = new Timer();
	private static TimerTask task_count = new TimerTask() {
		@Override
		public void run() {
			user_count();
		}
	};
	
	 /**
	  * 客户统计
	  */
	private static void start_count(){
		// First run after 500 ms, then hourly; user_count limits the actual report to once per
		// date.
		timer.scheduleAtFixedRate(task_count, 500, 3600000);
		miaozhen_count();
	}
	
	/**
	 * 用户统计
	 */
	private static void user_count(){
		String d = tool.get().getDate(2);
		// Reports only when the stored count date differs from today's getDate(2) value.
		String s = tool.getString("count_date");
		if(!d.equals(s)){
			int tid = 0;
			if("net.myvst.v2".equals(PN)){
				tid = 1;
			}else if ("com.brivelia.live".equals(PN)) {
				tid = 3;
			}else if ("com.js.litchi".equals(PN)) {
				tid = 6;
			}else if ("com.brivelia.player".equals(PN)) {
				tid = 11;
			}else if ("com.brivelia.itv52.v1".equals(PN)) {
				tid = 2;
			}else if ("com.brivelia.LocalPlayer".equals(PN)) {
				tid = 4;//极清
			}
			
			// Packages without a tid are never reported.
			if(tid > 0){
				// Builds below 3000 remap tid 1 to 7 and tid 2 to 8.
				if(verCode < 3000){
					if(tid == 1){
						tid = 7;
					}else if(tid == 2){
						tid = 8;
					}
				}
				String uuid = tool.get().UUID();
				// The t parameter is the md5 of uuid, then tid, then a fixed suffix; for uuid U
				// and tid 3 it hashes U3 followed by that suffix.
				String tk = uuid+tid+"YOUR_COUNT_SALT";
				tool.get().getKeyData(String.format("/access?did=%s&tid=%s&t=%s&z=1", uuid, tid, tool.get().md5(tk)));
				// The date is saved after the request whatever its outcome, so a failed report is
				// not retried that day.
				tool.putString("count_date", d);
			}
		}
	}
	
	/**
	 * 友盟统计
	 */
	private static void refresh_stat(){
		// Reports the host app's own start, then one event for each recognised installed package.
		// The loop stops early once is_UMeng turns false.
		if ("com.brivelia.live".equals(PN)) {
			UMeng_MobclickAgent("app_start_for_application", "小薇直播");
		}
		List<PackageInfo> paklist = CTX.getPackageManager().getInstalledPackages(0);
	    for (int i = 0; i < paklist.size() && is_UMeng; i++) {
	        String pkName = paklist.get(i).applicationInfo.packageName;
	        if("com.togic.livevideo".equals(pkName)){
	        	UMeng_MobclickAgent("泰捷视频");
	        }else if("com.moretv.android".equals(pkName)){
	        	UMeng_MobclickAgent("电视猫");
	        }else if("hdpfans.com".equals(pkName)){
	        	UMeng_MobclickAgent("HDP直播");
	        }else if("com.luxtone.tuzi3".equals(pkName)){
	        	UMeng_MobclickAgent("兔子视频");
	        }else if("com.molitv.android".equals(pkName)){
	        	UMeng_MobclickAgent("魔力视频");
	        }else if("com.brivelia.live".equals(pkName) && !"com.brivelia.live".equals(PN)){
	        	UMeng_MobclickAgent("小薇直播");
	        }else if("net.myvst.v2".equals(pkName)){
	        	UMeng_MobclickAgent("CIBN微视听");
	        }else if("com.brivelia.itv52.v1".equals(pkName)){
	        	UMeng_MobclickAgent("CIBN微视听_桌面版");
	        }else if("com.love.tuidan".equals(pkName)){
	        	UMeng_MobclickAgent("推单视频");
	        }else if("com.brivelia.LocalPlayer".equals(pkName)){
	        	UMeng_MobclickAgent("极清播放器");
	        }else if("com.qsp.launcher".equals(pkName)){
	        	UMeng_MobclickAgent("全视频桌面");
	        }else if(("com.elinkway.tvlive2".equals(pkName) 
	        		|| "com.elinkway.tvlive2.beta".equals(pkName))){
	        	UMeng_MobclickAgent("电视家");
	        }else if("com.zbmv".equals(pkName)){
	        	UMeng_MobclickAgent("秀控视频");
	        }
	    }
	}
	
	//统计其他APP
	private static void UMeng_MobclickAgent(String pkName){
		// Sends every other-app event under the one shared event name.
		UMeng_MobclickAgent("total_other_app", pkName);
	}
	
	/**
	 * Loaded lazily through the app's class loader and shared by the event, resume and pause
	 * helpers, so the analytics library need not be present.
	 */
	private static Class<?> umeng_agent = null;
	private static void UMeng_MobclickAgent(String Name, String body){
		try {
			if(CTX != null && is_UMeng){
				if(umeng_agent == null){
					umeng_agent = CTX.getClassLoader().loadClass("com.umeng.analytics.MobclickAgent");
				}
				if(umeng_agent != null){
					Method onEvent = umeng_agent.getMethod("onEvent",Context.class, String.class, String.class);
					if(onEvent != null){
						onEvent.invoke(null, CTX, Name, body);
					}
				}
			}
		} catch (Throwable e) {
			// Any failure, including a missing class, turns off all later events.
			is_UMeng = false;
		}
	}
	
	/**
	 * Returns true whenever CTX is set and nothing throws, and false when CTX is null or a
	 * reflective step fails. Unlike event calls, a failure here leaves is_UMeng unchanged.
	 */
	private static boolean onResume(){
		try {
			if(CTX != null){
				if(umeng_agent == null){
					umeng_agent = CTX.getClassLoader().loadClass("com.umeng.analytics.MobclickAgent");
				}
				if(umeng_agent != null){
					Method onResume = umeng_agent.getMethod("onResume", Context.class);
					if(onResume != null){
						onResume.invoke(null, CTX);
						return true;
					}
				}
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}
	/**
	 * Same structure as onResume, calling onPause instead.
	 */
	private static boolean onPause(){
		try {
			if(CTX != null){
				if(umeng_agent == null){
					umeng_agent = CTX.getClassLoader().loadClass("com.umeng.analytics.MobclickAgent");
				}
				if(umeng_agent != null){
					Method onPause = umeng_agent.getMethod("onPause", Context.class);
					if(onPause != null){
						onPause.invoke(null, CTX);
						return true;
					}
				}
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}
	
	/**
	 * Network status
	 */
	private final Runnable network_task = new Runnable() {
		@Override
		public void run() {
			Bundle retinfo = null;
			// Once userIP is set, each run does nothing. Until then, each run makes one lookup
			// request.
			if(TextUtils.isEmpty(userIP)){
				HttpURLConnection c = null;
				BufferedReader reader = null;
				try {
					String api = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
					c = (HttpURLConnection) new URL(api).openConnection();
					c.setRequestProperty("User-Agent", tool.get().uAgent);
					c.setRequestProperty("Connection", "close");
					c.connect();
			        // tool.stime becomes server time minus local time from the Date header: server
			        // 10,000 and local 9,000 give 1,000. Equal times leave it unchanged.
			        long curtime = c.getDate();
			        long current = System.currentTimeMillis();
			        if (curtime > current){
			            tool.stime = curtime - current;
			        }else if (current > curtime) {
			        	tool.stime = 0 - (current - curtime);
					}
					int responseCode = c.getResponseCode();
					// Both OK and partial-content responses are read.
					if (HttpURLConnection.HTTP_OK == responseCode || HttpURLConnection.HTTP_PARTIAL == responseCode) {
						reader = new BufferedReader(new InputStreamReader( c.getInputStream(),"UTF-8"));
						StringBuffer buffer = new StringBuffer();
						String line = "";
						while ((line = reader.readLine()) != null) {
							buffer.append(line);
						}
						String s = buffer.toString();
						// Only replies carrying code 0 are cached under ipinfo and parsed.
						if(!TextUtils.isEmpty(s) && s.contains("\"code\":0,")){
							tool.putString("ipinfo", s.trim());
							retinfo = getIpInfo(s.trim());
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}finally{
					try {
						if(reader != null){
							reader.close();
						}
						if(c != null){
							c.disconnect();
						}
					} catch (Throwable e1) {}
				}
				// If the live lookup fails, the cached reply is parsed instead. That parse can
				// also stop the scheduler and start counting.
				if(retinfo == null){
					String ipinfo = tool.getString("ipinfo");
					if(!TextUtils.isEmpty(ipinfo)){
						retinfo = getIpInfo(ipinfo);
					}
				}
			}
		}
	};
	
	private static void showAppAeak(){
		// Only one package shows the notice. It is skipped when the stored dialog_date equals
		// today's getDate(2) value.
		if("com.brivelia.live".equals(PN)){
			String date = tool.get().getDate(2);
			String dialog_date = tool.getString("setting", "dialog_date");
			if(!date.equals(dialog_date)){
				Handler mHandler = new Handler(Looper.getMainLooper());
				// Waits two minutes on the main looper, fetches on the pool because network calls
				// must stay off the main thread, then builds the dialog back on the main thread.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						threads.execute(new Runnable() {
							@Override
							public void run() {
								String json = tool.get().httpGet("http://api.ott.example/api3.0/bullet.action?package="+PN);
								if(!TextUtils.isEmpty(json)){
									Handler mHandler = new Handler(Looper.getMainLooper());
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											try {
												int themId = AppAweakDialog.getStyleId(CTX, "exit_dialog");
												FilmDetailBean bean = new FilmDetailBean(json);
												// The dialog appears only if the parsed notice has a
												// picture.
												if (bean != null && !TextUtils.isEmpty(bean.pic)) {
													new AppAweakDialog(CTX, themId, bean).show();
												}
											} catch (Throwable e) {
												e.printStackTrace();
											}
										}
									});
								}
							}
						});
					}
				}, 120000);
			}
		}
	}

	public static void showChannelAd(int vid){
		// A missing ad becomes an empty JSON object so the dialog still opens, and app is always
		// forced to 1.
		JSONObject channel_ads = channel_ads(vid);
		if(channel_ads == null){
			channel_ads = new JSONObject();
		}
		DialogDetailBean dialogDetailBean = new DialogDetailBean(channel_ads);
		dialogDetailBean.app = 1;
		int themId = AppAweakDialog.getStyleId(CTX, "exit_dialog");
		new AppAweakDialog2(CTX, themId, dialogDetailBean).show();
	}
	
	private static void click_times(){
		// uid is the md5 of uuid and the colon-free MAC. token is the md5 of 2, the IP, uid, the
		// MAC, uuid and a fixed suffix joined by commas. All of them go out as query parameters.
		String uuid = tool.get().UUID();
		String mac = tool.get().address().replace(":", "");
		String model = "%s,%s";
		model = String.format(model, uuid, mac);
		String uid = tool.get().md5(model);
		String tm = "2,%s,%s,%s,%s,YOUR_TOKEN_SALT";
		String token = tool.get().md5(String.format(tm, userIP, uid, mac, uuid));
		String uristr = "http://my.ott.example/ok.gif?tid=2&ip=%s&id=%s&mac=%s&uuid=%s&token=%s";
		tool.get().Connection(String.format(uristr, userIP, uid, mac, uuid, token));
	}
	
	private static void miaozhen_count(){
		// Runs only when areaText contains one specific province name, so it does nothing before
		// the IP lookup succeeds.
		if(!TextUtils.isEmpty(areaText) && areaText.contains("贵州")){
			String mac = tool.get().address();
			// A stored custom uuid is preferred over tool's generated one.
			String uuid = tool.getString("setting", "custom_uuid");
			if(TextUtils.isEmpty(uuid)){
				uuid = tool.get().UUID();
			}
			String miaozhenUri = "http://g.dtv.cn.miaozhen.com/x/k=YOUR_CAMPAIGN_ID&p=YOUR_PLACEMENT_ID&ns=__IP__&nx=__LAB__&sn=__SN__&ni=__IESID__&m1=__ANDROIDID1__&m1a=__ANDROIDID__&m4=__AAID__&m6=__MAC1__&m6a=__MAC__&macr=__MACR__&rt=2&nd=__DRA__&nt=__TIME__&rfm=__RFM__&tdt=__TDT__&tdr=__TDR__&pro=n&o=";
			// The MAC placeholders get md5 of the MAC with and without colons, the id placeholders
			// get uuid and its md5, and IP and time are filled in. All other placeholders are sent
			// unchanged.
			miaozhenUri = miaozhenUri.replace("__MAC1__", tool.get().md5(mac));
			miaozhenUri = miaozhenUri.replace("__MAC__", tool.get().md5(mac.replace(":", "")));
			miaozhenUri = miaozhenUri.replace("__ANDROIDID1__", uuid);
			miaozhenUri = miaozhenUri.replace("__ANDROIDID__", tool.get().md5(uuid));
			miaozhenUri = miaozhenUri.replace("__IP__", userIP);
			miaozhenUri = miaozhenUri.replace("__TIME__", currentTimeMillis()+"");
			tool.get().Connection(miaozhenUri);
			click_times();
		}
	
	}

	
}

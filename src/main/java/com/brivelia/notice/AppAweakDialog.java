package com.brivelia.notice;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelia.so.parser.SoMananger;
import com.brivelia.so.parser.tool;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class AppAweakDialog extends Dialog {

	public static final String APP_NAME = "vst_temp.apk";
	private static boolean isLoadingApk = false;
	public static final String sAPP_SHOW = "app_aweak_show";
	public static final String sAPP_CLICK = "app_aweak_click";
	private static final String sUrl = "https://api.updates.example/api3.0/update/YOUR_APP_ID/channel/2.json";
	private ImageView mImgPoster;
	private ImageView mImageApp;
	private TextView mTextMsg;
	private TextView mTextNotice;

	private ProgressBar mBar;
	private static final int sDEFAULT_ANIMATION_TIME = 800;
	private boolean isAnimationStart = false;
	private FilmDetailBean mData;
	private ObjectAnimator mAnimationPoster;
	private ObjectAnimator mAnimationTxtApp;
	private LinearLayout mTxtRootView;
	private ObjectAnimator mAnimationRootTxt;
	private Handler mHandler = null;
	public static final int COMPLETE = 3;
	public static final int UPDTAE = 2;
	public static final int START = 1;
	public static final int FAILED = -1;
	private static final int MSG_AUTO_FINISH = 0x100;
	private static final int AUTO_CLOSE_TIME = 60 * 1000;

	
	private String mMd5 = null;
	
	private Class<?> imageLoaderClass = null;
	private Object imageLoader = null;
	
	
	public AppAweakDialog(Context context, int themeResId, FilmDetailBean data) {
		super(context, themeResId);
		this.mData = data;
		if (mData == null || TextUtils.isEmpty(mData.uuid)) {
			dismiss();
		}
		isLoadingApk = false;
		Window dialogWindow = getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		lp.height = LayoutParams.MATCH_PARENT;
		lp.width = LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);

		getImageLoader();
		initView();

		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UPDTAE:
					updateDownLoadView(msg.arg1, msg.arg2);
					break;
				case START:
					updateDownLoadView(0, 0);
					break;
				case COMPLETE:
					updateDownLoadView(100, 100);
					File apk = new File(FileUtil.getTempDir(getContext()), APP_NAME);
					FileUtil.installApk(getContext(), apk, mMd5);
					uMengAnalytics(sAPP_CLICK, "小薇推广下载完成");
					dismiss();
					break;
				case FAILED:
					isLoadingApk = false;
					break;
				case MSG_AUTO_FINISH:
					if(AppAweakDialog.this.isShowing()){
						cancelAnimation();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		setData();

		mHandler.removeCallbacksAndMessages(null);// 先清除所有的消息
		mHandler.sendEmptyMessageDelayed(MSG_AUTO_FINISH, AUTO_CLOSE_TIME);// 延迟消息发送
	}

	
	
	private void updateDownLoadView(long progress, long max) {
		if (progress > 0 && max > 0 && mBar != null) {
			mBar.setProgress((int) (((progress * 100L) / max)));
		}
	}



	private void initView() {
		FrameLayout fm = new FrameLayout(getContext());
		fm.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(fm);
		mImgPoster = new ImageView(getContext());
		FrameLayout.LayoutParams imgFl = new FrameLayout.LayoutParams(ScreenUtils.getFitSize(getContext(), 320), ScreenUtils.getFitSize(getContext(), 177));
		imgFl.bottomMargin = ScreenUtils.getFitSize(getContext(), 76);
		imgFl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mImgPoster.setScaleType(ScaleType.FIT_XY);
		mImgPoster.setLayoutParams(imgFl);
		mImgPoster.setVisibility(View.INVISIBLE);
		fm.addView(mImgPoster);
		mImageApp = new ImageView(getContext());
		FrameLayout.LayoutParams imgAppFl = new FrameLayout.LayoutParams(ScreenUtils.getFitSize(getContext(), 90), ScreenUtils.getFitSize(getContext(), 76));
		imgAppFl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		imgAppFl.rightMargin = ScreenUtils.getFitSize(getContext(), 230);
		mImageApp.setScaleType(ScaleType.FIT_XY);
		mImageApp.setLayoutParams(imgAppFl);
		if (mData != null && !TextUtils.isEmpty(mData.uuid2) && mData.uuid2.length() > 1) {
			loadImageUrl("http://img.updates.example/tv/top.png", mImageApp);
		} else {
			loadImageUrl("http://img.updates.example/pic/logo.png", mImageApp);
		}
		mImageApp.setVisibility(View.INVISIBLE);
		fm.addView(mImageApp);
		mTxtRootView = new LinearLayout(getContext());
		mTxtRootView.setBackgroundColor(0xB3007EFF);
		FrameLayout.LayoutParams mTxtRootViewFl = new FrameLayout.LayoutParams(ScreenUtils.getFitSize(getContext(), 230), ScreenUtils.getFitSize(getContext(), 76));
		mTxtRootViewFl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mTxtRootView.setLayoutParams(mTxtRootViewFl);
		int padding = ScreenUtils.getFitSize(getContext(), 5);
		mTxtRootView.setPadding(padding, 0, padding, 0);
		mTxtRootView.setOrientation(LinearLayout.VERTICAL);
		mTxtRootView.setGravity(Gravity.CENTER_VERTICAL);
		mTxtRootView.setVisibility(View.INVISIBLE);
		fm.addView(mTxtRootView);
		mTextMsg = new TextView(getContext());
		LinearLayout.LayoutParams mTextMsgLl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTextMsg.setLayoutParams(mTextMsgLl);
		mTextMsg.setSingleLine();
		mTextMsg.setMarqueeRepeatLimit(-1);
		mTextMsg.setEllipsize(TruncateAt.MARQUEE);
		mTextMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 20));
		mTextMsg.setTextColor(Color.WHITE);
		mTxtRootView.addView(mTextMsg);
		mTextNotice = new TextView(getContext());
		LinearLayout.LayoutParams mTextNoticeLl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTextNotice.setLayoutParams(mTextNoticeLl);
		mTextNotice.setSingleLine();
		mTextNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 20));
		mTextNotice.setTextColor(Color.WHITE);
		mTxtRootView.addView(mTextNotice);
	}

	public void dismiss() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.dismiss();
	}

	public void setData() {
		if (mData == null || mTextMsg == null) {
			return;
		}
		startAnimation();
		loadImageUrl(mData.pic, mImgPoster);
		mTextNotice.setText(changeTextColor("按OK键播放 返回键取消"));
		mTextMsg.setText(mData.title + " " + mData.updateTip);
		uMengAnalytics(sAPP_SHOW, mData.title);
	}

	private Spannable changeTextColor(CharSequence msg) {
		Spannable sp = new SpannableString(msg);
		sp.setSpan(new ForegroundColorSpan(0xFFFEB300), 1, 3, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		return sp;
	}

	private void startAnimation() {
		isAnimationStart = true;
		mTxtRootView.setVisibility(View.VISIBLE);
		mImageApp.setVisibility(View.VISIBLE);
		mAnimationTxtApp = ObjectAnimator.ofFloat(mImageApp, "translationY", ScreenUtils.getFitSize(getContext(), 76), 0);
		mAnimationTxtApp.setDuration(sDEFAULT_ANIMATION_TIME);
		mAnimationTxtApp.start();

		mAnimationRootTxt = ObjectAnimator.ofFloat(mTxtRootView, "translationY", ScreenUtils.getFitSize(getContext(), 76), 0);
		mAnimationRootTxt.setDuration(sDEFAULT_ANIMATION_TIME);
		mAnimationRootTxt.start();

		mAnimationTxtApp.addListener(new SimpleAnimatorListener() {
			public void onAnimationEnd(android.animation.Animator animation) {
				super.onAnimationEnd(animation);
				posterAnimation();
			}
		});
	}

	private void posterAnimation() {
		mAnimationPoster = ObjectAnimator.ofFloat(mImgPoster, "translationY", ScreenUtils.getFitSize(getContext(), 320), 0);
		mAnimationPoster.setDuration(sDEFAULT_ANIMATION_TIME);
		mAnimationPoster.start();
		mImgPoster.setVisibility(View.VISIBLE);
		mAnimationPoster.addListener(new SimpleAnimatorListener() {
			public void onAnimationEnd(android.animation.Animator animation) {
				super.onAnimationEnd(animation);
				isAnimationStart = false;
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (isAnimationStart) {
			return true;
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				cancelAnimation();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
				startToPlay();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void startToPlay() {
		tool.putString("setting", "dialog_date", tool.get().getDate(2));
		try {
			if (mData == null) {
				return;
			}
			if (tool.get().isAppInstalled("net.myvst.v2") <= 100 && tool.get().isAppInstalled("com.brivelia.itv52.v1") <= 100) {
				downLoadApp();
				uMengAnalytics(sAPP_CLICK, "小薇推广下载");
				return;
			}
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(mData.eventid) && mData.eventid.length() > 0) {
				intent.setAction("myvst.intent.action.SpecialActivity");
				intent.putExtra("eventid", mData.eventid);
			} else if (!TextUtils.isEmpty(mData.uuid) && mData.uuid.length() > 1) {
				intent.setAction("myvst.intent.action.MediaDetail");
				intent.putExtra("uuid", mData.uuid);
			} else if (!TextUtils.isEmpty(mData.uuid2) && mData.uuid2.length() > 1) {
				intent.setAction("myvst.intent.action.MediaDetail");
				intent.putExtra("scanModel", 1);
				intent.putExtra("uuid", mData.uuid2);
			} else {
				intent.setAction("myvst.intent.action.HomeActivity");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			uMengAnalytics(sAPP_CLICK, mData.title);
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void downLoadApp() {
		mTxtRootView.removeAllViews();
		mBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		mBar.setProgress(0);
		mBar.setMax(100);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getFitHeight(getContext(), 10));
		mTxtRootView.addView(mBar, lp);
		if (!isLoadingApk) {
			isLoadingApk = true;
			new Thread() {
				@Override
				public void run() {
					try {
						String mJson = tool.get().httpGet(sUrl);
						if (!TextUtils.isEmpty(mJson)) {
							JSONObject obj = new JSONObject(mJson);
							obj = obj.optJSONObject("data");
							if (obj != null) {
								mMd5 = obj.optString("md5");
								String mUrl = obj.optString("url");
								File apk = new File(FileUtil.getTempDir(getContext()), APP_NAME);
								// No URL, or an already downloaded file with a matching md5: install directly
								if (TextUtils.isEmpty(mUrl) || (apk.exists() && tool.get().md5(apk).equalsIgnoreCase(mMd5))) {
									mHandler.sendMessage(mHandler.obtainMessage(COMPLETE));
									return;
								}
								FileUtil.downLoadApk(getContext(), mUrl, APP_NAME, new FileUtil.OnFileDownListenear() {

									@Override
									public void onStart() {
										mHandler.sendEmptyMessage(START);
									}

									@Override
									public void onProgress(long currentSize, long totalSize) {
										mHandler.sendMessage(mHandler.obtainMessage(UPDTAE, (int) currentSize, (int) totalSize));
									}

									@Override
									public void onError(String msg) {
										mHandler.sendEmptyMessage(FAILED);
									}

									@Override
									public void onComplete() {
										mHandler.sendEmptyMessage(COMPLETE);
									}

								});
								return;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					isLoadingApk = false;
				}
			}.start();
		}
	}

	@Override
	public void show() {
		Window dialogWindow = getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		lp.height = LayoutParams.MATCH_PARENT;
		lp.width = LayoutParams.MATCH_PARENT;
		lp.dimAmount = 0.0f;
		dialogWindow.setAttributes(lp);
		getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
		super.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isAnimationStart) {
			return super.dispatchTouchEvent(ev);
		}
		if (mData != null) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				startToPlay();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}


	private void cancelAnimation() {
		mAnimationPoster = ObjectAnimator.ofFloat(mImgPoster, "translationY", ScreenUtils.getFitSize(getContext(), 320));
		mAnimationPoster.setDuration(sDEFAULT_ANIMATION_TIME);
		mAnimationPoster.addListener(new SimpleAnimatorListener() {
			public void onAnimationEnd(android.animation.Animator animation) {
				super.onAnimationEnd(animation);
				super.onAnimationEnd(animation);
				isAnimationStart = false;
				mImgPoster.setVisibility(View.INVISIBLE);
				cancelTxtApp();
			}
		});
		mAnimationPoster.start();
	}

	private void cancelTxtApp() {
		mAnimationTxtApp = ObjectAnimator.ofFloat(mImageApp, "translationY", ScreenUtils.getFitSize(getContext(), 76));
		mAnimationTxtApp.setDuration(sDEFAULT_ANIMATION_TIME);
		mAnimationTxtApp.addListener(new SimpleAnimatorListener() {
			public void onAnimationEnd(android.animation.Animator animation) {
				super.onAnimationEnd(animation);
				super.onAnimationEnd(animation);
				mTextNotice.setText("");
				mTextMsg.setText("");
				mTxtRootView.setVisibility(View.INVISIBLE);
				mImageApp.setVisibility(View.INVISIBLE);
				isAnimationStart = true;
				dismiss();
			}
		});
		mAnimationTxtApp.start();
		mAnimationRootTxt = ObjectAnimator.ofFloat(mTxtRootView, "translationY", ScreenUtils.getFitSize(getContext(), 76));
		mAnimationRootTxt.setDuration(sDEFAULT_ANIMATION_TIME);
		mAnimationRootTxt.start();
	}

	
	
	private void getImageLoader() {
		try {
			imageLoaderClass = getContext().getClassLoader().loadClass("com.nostra13.universalimageloader.core.ImageLoader");
			Method getInstance = imageLoaderClass.getMethod("getInstance");
			imageLoader = getInstance.invoke(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void loadImageUrl(String url, ImageView img) {
		try {
			Method displayImage = imageLoaderClass.getMethod("displayImage", String.class, ImageView.class);
			displayImage.invoke(imageLoader, url, img);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static int getStyleId(Context ctx, String resoureName) {
		return getIdentifier(ctx, resoureName, "style");
	}

	private static int getIdentifier(Context ctx, String resoureName, String defType) {
		int id = 0;
		try {
			String resourceName = resoureName;
			int index = resoureName.lastIndexOf(".");
			if (index > 0) {
				resourceName = resoureName.substring(index + 1);
			}
			id = ctx.getResources().getIdentifier(resourceName, defType, ctx.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public static boolean uMengAnalytics(String eventid, String label) {
		boolean isEnable = true;
		try {
			 Class<?> umClass = SoMananger.CTX.getClassLoader().loadClass("com.umeng.analytics.MobclickAgent");
			if (umClass != null) {
				Method onEvent = umClass.getMethod("onEvent", Context.class, String.class,
						String.class);
				if (onEvent != null) {
					onEvent.invoke(null, SoMananger.CTX, eventid, label);
				}
			}
		} catch (Throwable e) {
			isEnable = false;
		}
		return isEnable;
	}
}

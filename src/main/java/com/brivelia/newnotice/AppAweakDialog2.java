package com.brivelia.newnotice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelia.notice.FileUtil;
import com.brivelia.notice.ScreenUtils;
import com.brivelia.so.parser.SoMananger;
import com.brivelia.so.parser.tool;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class AppAweakDialog2 extends Dialog {

    public static final String sAPP_SHOW = "app_aweak_show";
    public static final String sAPP_CLICK = "app_aweak_click";

    private FrameLayout mPbroot;
    private ProgressBar mBar;
    private Handler mHandler = null;
    public static final String APP_NAME = "vst_temp.apk";
    private static boolean isLoadingApk = false;

    public static final int FAILED = -1;
    public static final int START = 1;
    public static final int UPDTAE = 2;
    public static final int COMPLETE = 3;

    private DialogDetailBean mData;

    public AppAweakDialog2(Context context, int theme,
                           DialogDetailBean dialogDetailBean) {
        super(context, theme);
        mData = dialogDetailBean;
        isLoadingApk = false;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        getImageLoader();

        initView(dialogDetailBean);

        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case START:
                        updateDownLoadView(0, 0);
                        break;
                    case UPDTAE:
                        updateDownLoadView(msg.arg1, msg.arg2);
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
                    default:
                        break;
                }

                return false;
            }
        });

        setData(dialogDetailBean);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void updateDownLoadView(long downloadsize, long totalsize) {
        if (downloadsize > 0 && totalsize > 0
                && null != mBar) {
            mBar.setProgress((int) (downloadsize * 100 / totalsize));
        }

    }

    private void initView(DialogDetailBean dialogDetailBean) {
        if (dialogDetailBean.ctype == 0) {
            dialogDetailBean.ctype = 1;
        }

        switch (dialogDetailBean.ctype) {
            case 1:
                initAppView();
                break;
            case 2:
                initMovieView();
                break;
            case 3:
                initShopAdView();
                break;
            case 4:
                initNormalAdView(true);
                break;
        }
    }

    private Class<?> imageLoaderClass = null;
    private Object imageLoader = null;


    private void getImageLoader() {
        try {
            imageLoaderClass = getContext().getClassLoader().loadClass("com.nostra13.universalimageloader.core.ImageLoader");
            Method getInstance = imageLoaderClass.getMethod("getInstance");
            imageLoader = getInstance.invoke(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initMovieView() {
        FrameLayout fm = new FrameLayout(getContext());
        fm.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(fm);

        ImageView mImgMovieIcon = new ImageView(getContext());
        FrameLayout.LayoutParams imgMovieIconFL = new FrameLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 360),
                ScreenUtils.getFitSize(getContext(), 177));
        imgMovieIconFL.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        imgMovieIconFL.bottomMargin = ScreenUtils.getFitSize(getContext(), 80);
        mImgMovieIcon.setLayoutParams(imgMovieIconFL);
        mImgMovieIcon.setScaleType(ScaleType.FIT_XY);
        fm.addView(mImgMovieIcon);

        ImageView mBottomRootViewBg = new ImageView(getContext());
        FrameLayout.LayoutParams imgBgFL = new FrameLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 360),
                ScreenUtils.getFitSize(getContext(), 80));
        imgBgFL.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mBottomRootViewBg.setLayoutParams(imgBgFL);
        mBottomRootViewBg.setScaleType(ScaleType.FIT_XY);
        fm.addView(mBottomRootViewBg);

        LinearLayout mBottomRootView = new LinearLayout(getContext());
        mBottomRootView.setOrientation(LinearLayout.HORIZONTAL);
        mBottomRootView.setLayoutParams(imgBgFL);
        mBottomRootView.setBackgroundColor(Color.GREEN);
        fm.addView(mBottomRootView);

        ImageView mImgMvAppIcon = new ImageView(getContext());
        LinearLayout.LayoutParams bottomRootFL = new LinearLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 54),
                ScreenUtils.getFitSize(getContext(), 54));
        bottomRootFL.leftMargin = ScreenUtils.getFitSize(getContext(), 13);
        bottomRootFL.rightMargin = ScreenUtils.getFitSize(getContext(), 13);
        bottomRootFL.topMargin = ScreenUtils.getFitSize(getContext(), 13);
        mImgMvAppIcon.setLayoutParams(bottomRootFL);
        mBottomRootView.addView(mImgMvAppIcon);

        ImageView mImgDivisionLine = new ImageView(getContext());
        LinearLayout.LayoutParams divisionLineFL = new LinearLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 2),
                ScreenUtils.getFitSize(getContext(), 40));
        divisionLineFL.rightMargin = ScreenUtils.getFitSize(getContext(), 13);
        divisionLineFL.gravity = Gravity.CENTER_VERTICAL;
        mImgDivisionLine.setLayoutParams(divisionLineFL);
        mBottomRootView.addView(mImgDivisionLine);

        LinearLayout mTxtRoot = new LinearLayout(getContext());
        mTxtRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams txtFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtFL.weight = 1;
        mTxtRoot.setLayoutParams(txtFL);
        mTxtRoot.setBackgroundColor(Color.RED);
        mBottomRootView.addView(mTxtRoot);

        LinearLayout mFirstTxtRoot = new LinearLayout(getContext());
        mFirstTxtRoot.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams firstTxtFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        firstTxtFL.topMargin = 17;
        mFirstTxtRoot.setLayoutParams(firstTxtFL);
        mFirstTxtRoot.setBackgroundColor(Color.BLUE);
        mTxtRoot.addView(mFirstTxtRoot);

        TextView txtTitle = new TextView(getContext());
        LinearLayout.LayoutParams titleFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 19));
        txtTitle.setTextColor(Color.WHITE);
        txtTitle.setText("推单视频");
        txtTitle.setSingleLine();
        txtTitle.setBackgroundColor(Color.MAGENTA);
        txtTitle.setLayoutParams(titleFL);
        mFirstTxtRoot.addView(txtTitle);

        TextView txtDes = new TextView(getContext());
        LinearLayout.LayoutParams desFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        desFL.gravity = Gravity.CENTER_VERTICAL;
        desFL.leftMargin = ScreenUtils.getFitSize(getContext(), 9);
        txtDes.setSingleLine();
        txtDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 13));
        txtDes.setTextColor(Color.WHITE);
        txtDes.setLayoutParams(desFL);
        txtDes.setText("(TV视频免费观看)");
        txtDes.setSingleLine();
        txtDes.setBackgroundColor(Color.MAGENTA);
        mFirstTxtRoot.addView(txtDes);

        TextView txtSecond = new TextView(getContext());
        LinearLayout.LayoutParams secondTxtFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        secondTxtFL.topMargin = 11;
        txtSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 17));
        txtSecond.setTextColor(Color.WHITE);
        txtSecond.setSingleLine();
        txtSecond.setText("按OK键下载/返回键退出");
        txtSecond.setBackgroundColor(Color.MAGENTA);
        txtSecond.setLayoutParams(secondTxtFL);
        mTxtRoot.addView(txtSecond);

        FrameLayout countDownRoot = new FrameLayout(getContext());
        LinearLayout.LayoutParams countDownFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        countDownFL.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        countDownFL.rightMargin = ScreenUtils.getFitSize(getContext(), 17);
        countDownRoot.setLayoutParams(countDownFL);
        countDownRoot.setBackgroundColor(Color.CYAN);
        mBottomRootView.addView(countDownRoot);

        ImageView countDownBg = new ImageView(getContext());
        FrameLayout.LayoutParams countDownBgFL = new FrameLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 34),
                ScreenUtils.getFitSize(getContext(), 34));
        countDownBgFL.gravity = Gravity.CENTER;
        countDownBg.setScaleType(ScaleType.FIT_XY);
        countDownBg.setLayoutParams(countDownBgFL);
        countDownRoot.addView(countDownBg);

        TextView txtTime = new TextView(getContext());
        FrameLayout.LayoutParams timeFL = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        timeFL.gravity = Gravity.CENTER;
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 17));
        txtTime.setTextColor(Color.WHITE);
        txtTime.setText("10");
        txtTime.setLayoutParams(timeFL);
        countDownRoot.addView(txtTime);

        mImgMovieIcon.setBackgroundColor(Color.CYAN);
        mBottomRootViewBg.setBackgroundColor(Color.YELLOW);
        mImgMvAppIcon.setBackgroundColor(0x0ff00000);
        mImgDivisionLine.setBackgroundColor(Color.BLACK);
        txtTitle.setText("推单视频");
        txtDes.setText("(TV视频免费观看)");
        txtSecond.setText("按OK键下载/返回键退出");
        countDownBg.setBackgroundColor(Color.MAGENTA);
        txtTime.setText("10");
    }

    private void initAppView() {
        FrameLayout fm = new FrameLayout(getContext());
        fm.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(fm);

        FrameLayout pbRoot = new FrameLayout(getContext());
        FrameLayout.LayoutParams pbRootFL = new FrameLayout.LayoutParams(ScreenUtils.getFitSize(getContext(), 274), ScreenUtils.getFitSize(getContext(), 10));
        pbRootFL.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        pbRootFL.bottomMargin = ScreenUtils.getFitSize(getContext(), 186);
        pbRoot.setLayoutParams(pbRootFL);
        fm.addView(pbRoot);
        mPbroot = pbRoot;
        pbRoot.setBackgroundColor(Color.BLACK);

        ImageView mAppDesRootViewBg = new ImageView(getContext());
        FrameLayout.LayoutParams imgAppDesBgFL = new FrameLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 274),
                ScreenUtils.getFitSize(getContext(), 134));
        imgAppDesBgFL.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        imgAppDesBgFL.bottomMargin = ScreenUtils.getFitSize(getContext(), 52);
        mAppDesRootViewBg.setLayoutParams(imgAppDesBgFL);
        mAppDesRootViewBg.setScaleType(ScaleType.FIT_XY);
        fm.addView(mAppDesRootViewBg);

        LinearLayout mAppDesRootView = new LinearLayout(getContext());
        FrameLayout.LayoutParams imgAppDesFL = new FrameLayout.LayoutParams(
                274,
                134);
        imgAppDesFL.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        imgAppDesFL.bottomMargin = 52;
        mAppDesRootView.setLayoutParams(imgAppDesFL);
        mAppDesRootView.setOrientation(LinearLayout.HORIZONTAL);
        fm.addView(mAppDesRootView);

        ImageView mImgAppIcon = new ImageView(getContext());
        LinearLayout.LayoutParams appFL = new LinearLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 54),
                ScreenUtils.getFitSize(getContext(), 54));
        appFL.leftMargin = ScreenUtils.getFitSize(getContext(), 20);
        appFL.rightMargin = ScreenUtils.getFitSize(getContext(), 20);
        appFL.topMargin = ScreenUtils.getFitSize(getContext(), 33);
        appFL.bottomMargin = ScreenUtils.getFitSize(getContext(), 33);
        mImgAppIcon.setLayoutParams(appFL);
        mAppDesRootView.addView(mImgAppIcon);

        LinearLayout mAppDetailRootView = new LinearLayout(getContext());
        mAppDesRootView.setLayoutParams(imgAppDesBgFL);

        LinearLayout.LayoutParams appDetailFL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appDetailFL.topMargin = ScreenUtils.getFitSize(getContext(), 33);
        appDetailFL.bottomMargin = ScreenUtils.getFitSize(getContext(), 33);

        mAppDetailRootView.setOrientation(LinearLayout.VERTICAL);
        mAppDetailRootView.setLayoutParams(appDetailFL);
        mAppDesRootView.addView(mAppDetailRootView);

        TextView txtName = new TextView(getContext());
        LinearLayout.LayoutParams txtNameFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 17));
        txtName.setTextColor(Color.WHITE);
        txtName.setSingleLine();
        txtName.setLayoutParams(txtNameFL);
        mAppDetailRootView.addView(txtName);

        LinearLayout mAppSizeAndDLCountRootView = new LinearLayout(getContext());
        mAppDesRootView.setLayoutParams(imgAppDesBgFL);

        LinearLayout.LayoutParams sizeAndCountFL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sizeAndCountFL.topMargin = ScreenUtils.getFitSize(getContext(), 12);
        mAppSizeAndDLCountRootView.setOrientation(LinearLayout.HORIZONTAL);
        mAppSizeAndDLCountRootView.setLayoutParams(sizeAndCountFL);
        mAppDetailRootView.addView(mAppSizeAndDLCountRootView);

        TextView txtAppSize = new TextView(getContext());
        LinearLayout.LayoutParams sizeFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtAppSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 13));
        txtAppSize.setTextColor(0xff9e9e9e);
        txtAppSize.setSingleLine();
        txtAppSize.setLayoutParams(sizeFL);
        mAppSizeAndDLCountRootView.addView(txtAppSize);

        ImageView mImgDivisionLine = new ImageView(getContext());
        LinearLayout.LayoutParams lineFL = new LinearLayout.LayoutParams(ScreenUtils.getFitSize(getContext(), 2), ScreenUtils.getFitSize(getContext(), 13));
        lineFL.leftMargin = ScreenUtils.getFitSize(getContext(), 10);
        lineFL.rightMargin = ScreenUtils.getFitSize(getContext(), 10);
        mImgDivisionLine.setLayoutParams(lineFL);
        mAppSizeAndDLCountRootView.addView(mImgDivisionLine);

        TextView txtAppDownLoadCount = new TextView(getContext());
        LinearLayout.LayoutParams countFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtAppDownLoadCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 13));
        txtAppDownLoadCount.setTextColor(0xff9e9e9e);
        txtAppDownLoadCount.setSingleLine();
        txtAppDownLoadCount.setLayoutParams(countFL);
        mAppSizeAndDLCountRootView.addView(txtAppDownLoadCount);

        ImageView mHintRootViewBg = new ImageView(getContext());
        FrameLayout.LayoutParams hintBgFL = new FrameLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 274),
                ScreenUtils.getFitSize(getContext(), 52));
        hintBgFL.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mHintRootViewBg.setLayoutParams(hintBgFL);
        mHintRootViewBg.setScaleType(ScaleType.FIT_XY);
        fm.addView(mHintRootViewBg);

        LinearLayout mHintRootView = new LinearLayout(getContext());
        FrameLayout.LayoutParams hintFL = new FrameLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 274),
                ScreenUtils.getFitSize(getContext(), 52));
        hintFL.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mHintRootView.setLayoutParams(hintFL);
        mHintRootView.setOrientation(LinearLayout.HORIZONTAL);
        mHintRootView.setBackgroundColor(Color.YELLOW);

        fm.addView(mHintRootView);

        TextView txtHint = new TextView(getContext());
        LinearLayout.LayoutParams txtHintFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtHintFL.weight = 1;
        txtHintFL.leftMargin = ScreenUtils.getFitSize(getContext(), 14);
        txtHintFL.gravity = Gravity.CENTER_VERTICAL;
        txtHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 17));
        txtHint.setTextColor(Color.WHITE);
        txtHint.setSingleLine();
        txtHint.setBackgroundColor(Color.MAGENTA);
        txtHint.setLayoutParams(txtHintFL);
        mHintRootView.addView(txtHint);

        FrameLayout countDownRoot = new FrameLayout(getContext());
        LinearLayout.LayoutParams countDownFL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        countDownFL.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        countDownFL.rightMargin = ScreenUtils.getFitSize(getContext(), 14);
        countDownRoot.setLayoutParams(countDownFL);
        mHintRootView.addView(countDownRoot);

        ImageView countDownBg = new ImageView(getContext());
        FrameLayout.LayoutParams countDownBgFL = new FrameLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 34),
                ScreenUtils.getFitSize(getContext(), 34));
        countDownBgFL.gravity = Gravity.CENTER;
        countDownBg.setScaleType(ScaleType.FIT_XY);
        countDownBg.setLayoutParams(countDownBgFL);
        countDownRoot.addView(countDownBg);

        TextView txtTime = new TextView(getContext());
        FrameLayout.LayoutParams timeFL = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        timeFL.gravity = Gravity.CENTER;
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitSize(getContext(), 17));
        txtTime.setText("10");
        txtTime.setLayoutParams(timeFL);
        countDownRoot.addView(txtTime);

        mAppDesRootViewBg.setBackgroundColor(Color.CYAN);
        mImgAppIcon.setBackgroundColor(Color.MAGENTA);
        txtName.setText("推单助手");
        txtAppSize.setText("19.15MB");
        mImgDivisionLine.setBackgroundColor(Color.BLACK);
        txtAppDownLoadCount.setText("100万+");
        mHintRootViewBg.setBackgroundColor(Color.YELLOW);
        txtHint.setText("按OK键下载/返回键退出");
        countDownBg.setBackgroundColor(Color.GREEN);
        txtTime.setTextColor(Color.WHITE);
    }

    private void initShopAdView() {
        FrameLayout fm = new FrameLayout(getContext());
        fm.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(fm);

        ImageView mImgMovieIcon = new ImageView(getContext());
        FrameLayout.LayoutParams imgMovieIconFL = new FrameLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 320),
                ScreenUtils.getFitSize(getContext(), 177));
        imgMovieIconFL.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        imgMovieIconFL.bottomMargin = ScreenUtils.getFitSize(getContext(), 54);
        mImgMovieIcon.setLayoutParams(imgMovieIconFL);
        mImgMovieIcon.setScaleType(ScaleType.FIT_XY);
        fm.addView(mImgMovieIcon);

        ImageView mImgHint = new ImageView(getContext());
        FrameLayout.LayoutParams imghintFL = new FrameLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 320),
                ScreenUtils.getFitSize(getContext(), 54));
        imghintFL.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mImgHint.setLayoutParams(imghintFL);
        mImgHint.setScaleType(ScaleType.FIT_XY);
        fm.addView(mImgHint);

        mImgMovieIcon.setBackgroundColor(Color.CYAN);
        mImgHint.setBackgroundColor(Color.MAGENTA);
    }

    /**
     * @param isLeft true 左 false 右
     */
    private void initNormalAdView(boolean isLeft) {
        FrameLayout fm = new FrameLayout(getContext());
        fm.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(fm);

        ImageView mImgAdIcon = new ImageView(getContext());

        FrameLayout.LayoutParams imgAdIconFL = new FrameLayout.LayoutParams(
                ScreenUtils.getFitSize(getContext(), 330),
                ScreenUtils.getFitSize(getContext(), 150));
        if (isLeft) {
            imgAdIconFL.gravity = Gravity.LEFT | Gravity.BOTTOM;
            imgAdIconFL.bottomMargin = ScreenUtils.getFitSize(getContext(), 42);
            imgAdIconFL.leftMargin = ScreenUtils.getFitSize(getContext(), 52);
        } else {
            imgAdIconFL.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            imgAdIconFL.bottomMargin = ScreenUtils.getFitSize(getContext(), 42);
            imgAdIconFL.rightMargin = ScreenUtils.getFitSize(getContext(), 52);
        }
        mImgAdIcon.setLayoutParams(imgAdIconFL);
        mImgAdIcon.setScaleType(ScaleType.FIT_XY);
        mImgAdIcon.setBackgroundColor(Color.CYAN);

        fm.addView(mImgAdIcon);
    }

    private void loadImageUrl(String imgUrl, ImageView view) {
        try {
            Method displayImage = imageLoaderClass.getMethod("displayImage", String.class, ImageView.class);
            displayImage.invoke(imageLoader, imgUrl, view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setData(DialogDetailBean data) {
        switch (data.ctype) {
            case 1:
                setMovieData();
                break;
            case 2:
                setAppData();
                break;
            case 3:
                setShopAdData();
                break;
            case 4:
                setNormalAdData();
                break;
        }
        uMengAnalytics(sAPP_SHOW, mData.title);
    }

    private void setAppData() {
    }

    private void setMovieData() {
    }

    private void setShopAdData() {
    }

    private void setNormalAdData() {
    }

    private Spannable changeTextColor(CharSequence msg) {
        Spannable sp = new SpannableString(msg);
        sp.setSpan(new ForegroundColorSpan(0xFFE4FF00), 1, 3,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        sp.setSpan(new ForegroundColorSpan(0xFFE4FF00), 7, 9,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return sp;
    }

    public static boolean uMengAnalytics(String key, String value) {
        try {
            Class<?> umClass = SoMananger.CTX.getClassLoader().loadClass("com.umeng.analytics.MobclickAgent");
            if (umClass != null) {
                Method onEvent = umClass.getMethod("onEvent", Context.class, String.class, String.class);
                if (onEvent != null) {
                    onEvent.invoke(null, SoMananger.CTX, key, value);
                    return true;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                    || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                startToPlay();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private Intent getExtras(Intent intent, String extras) {
        if (extras != null) {
            String[] keyAndValues = extras.split("//");
            for (String keyAndValue : keyAndValues) {
                String[] keyOrValue = keyAndValue.split("##");
                intent.putExtra(keyOrValue[0], keyOrValue[1]);
            }
        }
        return intent;
    }

    private void startToPlay() {
        try {
            if (mData != null) {
                switch (mData.ctype) {
                    case 2:
                        gotoVst();
                        break;
                    case 1:
                        downLoadApp();
                        break;
                    case 3:
                        gotoShopChannel();
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gotoVst() {
        if (tool.get().isAppInstalled(mData.pkname) > 100) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(mData.extras)
                    && mData.extras.length() > 0
                    && !TextUtils.isEmpty(mData.action)
                    && mData.action.length() > 0) {
                intent.setAction(mData.action);
                intent = getExtras(intent, mData.extras);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);

            uMengAnalytics(sAPP_CLICK, mData.title);
            dismiss();
        } else {
            downLoadApp();
            uMengAnalytics(sAPP_CLICK, "小薇推广下载");
        }
    }

    private void gotoShopChannel() {
        if (!TextUtils.isEmpty(mData.chid)) {
            mData.chid.length();
        }
        uMengAnalytics(sAPP_CLICK, mData.title);
        dismiss();
    }


    private String mMd5 = null;

    private void downLoadApp() {
        if (isLoadingApk) {
            return;
        }
        isLoadingApk = true;
        mBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mBar.setProgress(0);
        mBar.setMax(100);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ScreenUtils.getFitWidth(getContext(), 274),
                ScreenUtils.getFitHeight(getContext(), 10)
        );
        mBar.setLayoutParams(lp);
        mPbroot.addView(mBar, lp);

        new Thread() {
            @Override
            public void run() {
                try {
                    String s = tool.get().httpGet(sUrl);

                    if (!TextUtils.isEmpty(s)) {
                        JSONObject root = new JSONObject(s);
                        JSONObject d = root.optJSONObject("data");
                        if (d != null) {
                            mMd5 = d.optString("md5");
                            String url = d.optString("url");
                            File path = new File(FileUtil.getTempDir(getContext()), APP_NAME);
                            // Skip the download when the cached apk already matches the expected md5
                            if (TextUtils.isEmpty(url) ||
                                    (path.exists() && tool.get().md5(path).equalsIgnoreCase(mMd5))) {
                                mHandler.sendMessage(mHandler.obtainMessage(COMPLETE));
                                return;
                            }
                            FileUtil.downLoadApk(getContext(), url, APP_NAME, new FileUtil.OnFileDownListenear() {
                                @Override
                                public void onStart() {
                                    mHandler.sendEmptyMessage(START);
                                }

                                @Override
                                public void onProgress(long current, long progress) {
                                    mHandler.sendMessage(mHandler.obtainMessage(UPDTAE, (int) current, (int) progress));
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

    private static final String sUrl = "https://api.update.example/api3.0/update/YOUR_APP_ID/app/2.json";

    @Override
    public void show() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0f;
        dialogWindow.setAttributes(lp);

        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        super.show();
    }

}

/*
 * Scales pixel sizes laid out for a 1280x720 design to the current display: getFitWidth and
 * getFitHeight scale each axis on its own, while getFitSize uses the smaller of the two ratios so
 * proportions are kept.
 */
package com.brivelia.notice;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 按 1280x720 的设计尺寸换算成屏幕像素
 */
public class ScreenUtils {
    private static final float DESIGN_WIDTH = 1280f;
    private static final float DESIGN_HEIGHT = 720f;

    public static int getFitWidth(Context ctx, int px) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return Math.round(px * dm.widthPixels / DESIGN_WIDTH);
    }

    public static int getFitHeight(Context ctx, int px) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return Math.round(px * dm.heightPixels / DESIGN_HEIGHT);
    }

    public static int getFitSize(Context ctx, int px) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // On a 1920x1200 screen the ratios are 1.5 and about 1.67, so the scale is 1.5 and 100
        // becomes 150.
        float scale = Math.min(dm.widthPixels / DESIGN_WIDTH, dm.heightPixels / DESIGN_HEIGHT);
        return Math.round(px * scale);
    }
}

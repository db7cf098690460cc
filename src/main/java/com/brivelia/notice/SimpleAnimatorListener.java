package com.brivelia.notice;

import android.animation.AnimatorListenerAdapter;

/**
 * 空的动画监听，子类只重写需要的回调
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}

package com.lantazo.venus;

/**
 * Venus P2P 引擎事件回调，由嵌入的APP实现并传给 MediaCache.setCallback
 */
public interface IMediaCacheCallback
{
    void onVenusStart(int what, int extra1, float extra2, String extra3);
}

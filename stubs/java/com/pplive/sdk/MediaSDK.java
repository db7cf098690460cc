package com.pplive.sdk;

/**
 * Stand-in for the PPTV P2P SDK that the embedding app ships (not this project's code).
 * It holds only the two calls SoMananger makes; with no PPTV engine here, both do nothing.
 */
public class MediaSDK {
    public static void stopPlay() {
    }

    public static void stopP2PEngine() {
    }
}

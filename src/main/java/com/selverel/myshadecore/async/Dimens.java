package com.selverel.myshadecore.async;

/**
 * Pixel sizes shared by the bottom menu, the sliding panel and the makeover screens. MainActivity
 * fills them from the resources in onStart, before any of those views is built.
 */
public final class Dimens {
    public static boolean isPhone;
    public static int statusBarHeight;
    public static int bottomMenuContentHeight;
    public static int bottomMenuNavigationHeight;
    public static int bottomMenuShrunkenHeight;
    public static int bottomMenuDeltaHeight;
    public static int bottomMenuVisibleHeight;
    public static int slidingPanelMaxHeight;

}

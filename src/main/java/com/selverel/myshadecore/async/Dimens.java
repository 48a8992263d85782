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

    /** Height of the tab row buttons, and of the bottom menu buttons. */
    public static int primaryBarHeight;
    public static int bottomMenuButtonHeight;
    /** Height of the shrunken tab row shown with the swatches. */
    public static int secondaryBarHeight;
    /** How far the menu content slides down while the swatches are shown. */
    public static int slideDistance;
    /** Height of the bottom menu under the sliding panel, and the insets taken off it. */
    public static int menuHeight;
    public static int spaceInset;
    public static int compactInset;
    /** Height of the button bar of the crop and adjust screens. */
    public static int bottomBarHeight;
    /** Height of the photo area, the crop box's height for the screen width. */
    public static int cropHeight;
}

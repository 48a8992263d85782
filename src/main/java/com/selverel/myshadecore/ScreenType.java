package com.selverel.myshadecore;

/**
 * Enum to track the different screens in the application
 */
public enum ScreenType {
    /**
     * Declaration order fixes ordinal values; reordering changes ordinal() results.
     */
    WELCOME, 
    VIRTUAL_MAKEOVER, 
    PROFILE, 
    CONSULTATION, 
    BARCODE, 
    PRE_WEB, 
    WEB, 
    TRENDS
}

package com.selverel.myshadecore.button;

/**
 * Switch map over ButtonSize for MyShadeUIButton.setupButtonForSize: indexed by size - 1, it gives case 1,
 * 2 or 3 for SMALL, MEDIUM (and HALF_WIDTH) and LARGE (and CONSULTATION), 4 for ICON, and 0 (the
 * switch default) for the other sizes.
 */
final class UIButtonSizeMapHolder {
    static final int[] sizeMap = new int[MyShadeUIButton.ButtonSize.values().length];

    static {
        sizeMap[MyShadeUIButton.ButtonSize.SMALL - 1] = 1;
        sizeMap[MyShadeUIButton.ButtonSize.MEDIUM - 1] = 2;
        sizeMap[MyShadeUIButton.ButtonSize.LARGE - 1] = 3;
        sizeMap[MyShadeUIButton.ButtonSize.ICON - 1] = 4;
        sizeMap[MyShadeUIButton.ButtonSize.HALF_WIDTH - 1] = 2;
        sizeMap[MyShadeUIButton.ButtonSize.CONSULTATION - 1] = 3;
    }

    private UIButtonSizeMapHolder() {
    }
}

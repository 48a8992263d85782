package com.selverel.myshadecore.button;

/**
 * Switch map over ButtonSize for MyShadeUIDisableButton.setupButtonForSize: indexed by size - 1, it gives case 1,
 * 2 or 3 for SMALL, MEDIUM and LARGE, and 0 (the switch default) for the other sizes.
 */
final class DisableButtonSizeMapHolder {
    static final int[] sizeMap = new int[MyShadeUIButton.ButtonSize.values().length];

    static {
        sizeMap[MyShadeUIButton.ButtonSize.SMALL - 1] = 1;
        sizeMap[MyShadeUIButton.ButtonSize.MEDIUM - 1] = 2;
        sizeMap[MyShadeUIButton.ButtonSize.LARGE - 1] = 3;
    }

    private DisableButtonSizeMapHolder() {
    }
}

/*
 * Lookup tables that turn each CropImageView aspect mode, overlay mode and drag state into a fixed
 * 1-based case number. They are filled once, when the class is first loaded. A switch can then
 * branch on stable case numbers rather than on raw ordinals, so reordering the constants changes
 * only which slot is written, not the number stored. Any slot not assigned below keeps the default
 * 0.
 */
package com.selverel.myshadecore.widget;

/* synthetic */ class CropImageViewSwitchMapHolder {
    /**
     * Indexed by aspect-mode ordinal and sized from values(), so each constant has a slot;
     * FIT_IMAGE maps to 1 and so on up to CUSTOM at 10, in the order assigned below.
     */
    static final /* synthetic */ int[] $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode = new int[CropImageView.CropImageViewAspectMode.values().length];
    /**
     * Indexed by drag-state value minus one, since those values start at 1; it holds 1 for INSIDE
     * up to 6 for NONE.
     */
    static final /* synthetic */ int[] $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewDragState = new int[CropImageView.CropImageViewDragState.values().length];
    /**
     * Indexed by overlay-mode ordinal: SHOW_ALWAYS is 1, NOT_SHOW 2 and SHOW_ON_TOUCH 3.
     */
    static final /* synthetic */ int[] $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewOverlayMode = new int[CropImageView.CropImageViewOverlayMode.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError for that entry only. The catch leaves that slot at 0 while the rest of
        // the table, and class loading, still succeed.
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewOverlayMode[CropImageView.CropImageViewOverlayMode.SHOW_ALWAYS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewOverlayMode[CropImageView.CropImageViewOverlayMode.NOT_SHOW.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewOverlayMode[CropImageView.CropImageViewOverlayMode.SHOW_ON_TOUCH.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[CropImageView.CropImageViewAspectMode.FIT_IMAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[CropImageView.CropImageViewAspectMode.FREE.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[CropImageView.CropImageViewAspectMode.RATIO_4_3.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[CropImageView.CropImageViewAspectMode.RATIO_3_4.ordinal()] = 4;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[CropImageView.CropImageViewAspectMode.RATIO_16_9.ordinal()] = 5;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[CropImageView.CropImageViewAspectMode.RATIO_9_16.ordinal()] = 6;
        } catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[CropImageView.CropImageViewAspectMode.SQUARE.ordinal()] = 7;
        } catch (NoSuchFieldError e10) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[CropImageView.CropImageViewAspectMode.CIRCLE.ordinal()] = 8;
        } catch (NoSuchFieldError e11) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[CropImageView.CropImageViewAspectMode.CIRCLE_SQUARE.ordinal()] = 9;
        } catch (NoSuchFieldError e12) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[CropImageView.CropImageViewAspectMode.CUSTOM.ordinal()] = 10;
        } catch (NoSuchFieldError e13) {
        }
        // The drag states are 1-based int constants
        try {
            // Subtracting one turns the 1-based constant into an array slot, so a drag state of 1
            // would land in slot 0 and a drag state of 6 in slot 5.
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewDragState[CropImageView.CropImageViewDragState.INSIDE - 1] = 1;
        } catch (NoSuchFieldError e14) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewDragState[CropImageView.CropImageViewDragState.TOP_LEFT - 1] = 2;
        } catch (NoSuchFieldError e15) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewDragState[CropImageView.CropImageViewDragState.TOP_RIGHT - 1] = 3;
        } catch (NoSuchFieldError e16) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewDragState[CropImageView.CropImageViewDragState.BOTTOM_LEFT - 1] = 4;
        } catch (NoSuchFieldError e17) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewDragState[CropImageView.CropImageViewDragState.BOTTOM_RIGHT - 1] = 5;
        } catch (NoSuchFieldError e18) {
        }
        try {
            $SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewDragState[CropImageView.CropImageViewDragState.NONE - 1] = 6;
        } catch (NoSuchFieldError e19) {
        }
    }
}

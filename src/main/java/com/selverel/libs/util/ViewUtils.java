package com.selverel.libs.util;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

    /**
     * Makes a view that was just added to its parent fill that parent.
     */
    public static void fitToParent(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    public static void removeFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}

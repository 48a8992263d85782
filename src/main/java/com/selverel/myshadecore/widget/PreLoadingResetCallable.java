/*
 * Callable that, when run, sets the pre-loading view's progressTask to null, so a later check of
 * that field sees null, and returns Boolean true.
 */
package com.selverel.myshadecore.widget;

import java.util.concurrent.Callable;

final class PreLoadingResetCallable implements Callable {
    private final int index;
    private final MyShadePreLoadingView preLoadingView;

    PreLoadingResetCallable(MyShadePreLoadingView preLoadingView, int index) {
        this.preLoadingView = preLoadingView;
        this.index = index;
    }

    public final Object call() throws Exception {
        this.preLoadingView.progressTask = null;
        return true;
    }
}

/*
 * Adds a fixed amount to the activity's running load progress and shows the total. For example,
 * from 0, amounts 25 then 10 show 25 and then 35.
 */
package com.selverel.myshadecore;

final class ProgressRunnable implements Runnable {

    final MainActivity owner;
    final int amount;

    ProgressRunnable(MainActivity activity, int amount) {
        owner = activity;
        this.amount = amount;
    }

    @Override
    public final void run() {
        final MainActivity activity = owner;

        activity.loadProgress += amount;
        activity.preLoadingView.setProgress(activity.loadProgress);
    }
}

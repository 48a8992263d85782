/*
 * When run, returns the activity to the screen stored in previousScreen.
 */
package com.selverel.myshadecore;

final class ReloadRunnable implements Runnable {

    final MainActivity owner;

    ReloadRunnable(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.showScreen(owner.previousScreen);
    }
}

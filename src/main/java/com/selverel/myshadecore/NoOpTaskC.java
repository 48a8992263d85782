/*
 * Does nothing when run; ShareOptionListener passes it as the second storage-permission callback.
 */
package com.selverel.myshadecore;

final class NoOpTaskC implements Runnable {

    final MainActivity owner;

    NoOpTaskC(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
    }
}

/*
 * Does nothing when run; ShareAndProfileListener passes it as the second storage-permission
 * callback.
 */
package com.selverel.myshadecore;

final class NoOpTaskB implements Runnable {

    final MainActivity owner;

    NoOpTaskB(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
    }
}

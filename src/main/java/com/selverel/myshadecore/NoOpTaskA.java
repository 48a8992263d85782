/*
 * Runnable whose run does nothing; it only keeps a reference to its MainActivity.
 */
package com.selverel.myshadecore;

final class NoOpTaskA implements Runnable {

    final MainActivity owner;

    NoOpTaskA(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
    }
}

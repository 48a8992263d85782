/*
 * Repeatedly runs a runnable every mDt seconds (1.0 by default) through a Scheduler, which by
 * default posts onto an Android Handler. begin turns polling on, posts one immediate run and
 * starts the delayed chain. Each delayed poll runs the runnable and queues the next, until stop
 * clears mIsPolling. State changes and runs happen under the Poller's monitor, and as an Observer
 * it begins polling on any notification.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.os.Handler;

import java.util.Observable;
import java.util.Observer;


public class Poller implements Observer {
    Runnable mRunnable;
    boolean mIsPolling = false;
    /**
     * Keeps at most one delayed poll pending: scheduleNext does nothing while one is queued, so
     * repeated begin calls do not start parallel chains.
     */
    boolean mIsScheduled = false;
    double mDt;
    Scheduler mScheduler;

    public Poller(Runnable runnable) {
        mRunnable = runnable;
        mDt = 1.0;
        mScheduler = new Poller.AndroidHandlerScheduler();
    }

    public Poller(Runnable runnable, double dt) {
        mRunnable = runnable;
        mDt = dt;
        mScheduler = new Poller.AndroidHandlerScheduler();
    }

    @Override
    public void update(Observable observable, Object data) {
        begin();
    }

    public synchronized void begin() {
        mIsPolling = true;
        mScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (Poller.this) {
                    if (mIsPolling) {
                        mRunnable.run();
                    }
                }
            }
        }, 0);
        scheduleNext();
    }

    public synchronized void scheduleNext() {
        if (!mIsScheduled) {
            mIsScheduled = true;
            mScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, mDt);
        }
    }

    final synchronized void poll() {
        // Cleared first so the scheduleNext below can queue the next poll; once stopped, nothing
        // reschedules and the chain ends here.
        mIsScheduled = false;
        if (mIsPolling) {
            mRunnable.run();
            scheduleNext();
        }
    }

    public synchronized void stop() {
        mIsPolling = false;
    }

    @Override
    public void finalize() throws Throwable {
        stop();
    }

    public interface Scheduler {
        public void schedule(Runnable runnable, double dt);
    }

    static class AndroidHandlerScheduler implements Scheduler {
        /**
         * The no-argument Handler constructor binds to the looper of the thread that creates the
         * Poller, so polls run on that thread.
         */
        Handler mHandler = new Handler();

        @Override
        public void schedule(Runnable runnable, double dt) {
            // Seconds become rounded milliseconds, e.g. dt 0.25 gives 250 ms; negative delays are
            // clamped to 0 and anything over 86,400,000 ms throws.
            long ms = Math.round(dt * 1000);
            ms = (ms < 0) ? 0 : ms;

            if (ms > 1000 * 60 * 60 * 24) {
                throw new RuntimeException("you are delaying more than a day");
            }

            mHandler.postDelayed(runnable, ms);
        }
    }
}

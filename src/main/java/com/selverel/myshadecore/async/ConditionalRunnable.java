package com.selverel.myshadecore.async;

import com.selverel.libs.util.ThreadUtil;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Posts one of two runnables to the main thread, depending on the future's result. */
final class ConditionalRunnable implements Runnable {
    final Future future;
    final Runnable onTrue;
    final Runnable onFalse;

    ConditionalRunnable(Future future, Runnable onTrue, Runnable onFalse) {
        this.future = future;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
    }

    @Override
    public final void run() {
        // If the wait is interrupted, the future fails, or it is cancelled, the false runnable is
        // posted.
        try {
            if ((Boolean) this.future.get()) {
                ThreadUtil.getMainHandler().post(this.onTrue);
            } else {
                ThreadUtil.getMainHandler().post(this.onFalse);
            }
        } catch (InterruptedException e) {
        	e.printStackTrace();
        	ThreadUtil.getMainHandler().post(this.onFalse);
        } catch (ExecutionException e) {
        	e.printStackTrace();
        	ThreadUtil.getMainHandler().post(this.onFalse);
        } catch (CancellationException e) {
        	e.printStackTrace();
        	ThreadUtil.getMainHandler().post(this.onFalse);
        }
    }
}

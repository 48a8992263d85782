/*
 * Runs posted Runnables one at a time on its own Looper thread. post appends the task to
 * mRunnables and sends a Handler message; each message runs runTask, which takes the head of the
 * queue, so tasks run in posting order. clear drops both pending messages and queued tasks, quit
 * also stops the looper, and an onDestroy-pre signal calls quit.
 */
package com.selverel.libs.facedetector;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selverel.libs.signal.SignalBus;

import java.util.LinkedList;

public class WorkerThread extends Thread implements SignalBus.SignalListener {
	static final String TAG = WorkerThread.class.getSimpleName() ;
	/**
	 * Set only inside run, so post must wait until the thread has started and isHandlerReady
	 * returns true.
	 */
	private Handler mHandler;
	private Looper mLooper;
	
	LinkedList<Runnable> mRunnables = new LinkedList<Runnable>();
	final Object mQueueLock = new Object();
	
	final Object mStatusLock = new Object();
	boolean mIsRunning = false;
	
	@Override
	public void run() {
		// An error from a task is logged and the loop goes on; any other error is logged and ends the thread.
		try {
			Looper.prepare();
			mLooper = Looper.myLooper();
			mHandler = new Handler();		
			Looper.loop();
		} 
		catch (Throwable t) {			
			Log.e(TAG, "Worker looper stopped", t);
		} 
	}
	
	public void post(Runnable runnable) {
		synchronized (mQueueLock) {
			mRunnables.add(runnable);
		}
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				runTask();
			}
		});		
	}
	
	public void runTask() {
		synchronized (mStatusLock) {
			// Set before polling, so isIdle reads false for the whole time a task runs.
			mIsRunning = true;
		}
		
		Runnable run = null;					
		
		synchronized (mQueueLock) {
			run = mRunnables.poll();	
		}
		
		try {
			if (run != null)
				run.run();	
		} catch (Exception e) {
			Log.e(TAG, "Task failed", e);
		} finally {
			synchronized (mStatusLock) {
				mIsRunning = false;
			}
		}
	}	
	
	public void clear() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		
		synchronized (mQueueLock) {
			mRunnables.clear();
		}
	}
		
	public void quit() {
		clear();
		
		if (mLooper != null) {
			mLooper.quit();
		}
	}
	
	public int getNumberOfTasks() {
		int count = 0;
		
		synchronized (mQueueLock) {
			count = mRunnables.size();
		}
		
		return count;
	}
	
	public boolean isRunning() {
		synchronized (mStatusLock) {	
			return mIsRunning;
		}
	}
	
	public boolean isIdle() {
		boolean isIdle = false;
		synchronized (mStatusLock) {	
			// Holding both locks makes the empty-queue and not-running checks read one consistent
			// state; runTask and post each take one lock at a time.
			synchronized (mQueueLock) {
				isIdle = mRunnables.size() == 0 && !mIsRunning;
			}
		}
		
		return isIdle;
	}
	
	public boolean isHandlerReady() {
		return mHandler != null;
	}

	@Override
	public void onSignal(Object sender, Comparable<?> signal, Object[] args) {
		if (signal.equals("onDestroy-pre")) {			
			quit();
		}
	}	
}

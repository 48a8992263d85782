/*
 * Static helpers for checking for and posting to the Android main thread, running work on a shared
 * pool, and making an empty AsyncTask run once from the main thread. The main Handler is created
 * lazily and cached, and the two fix flags are plain statics set in fixAsyncTask and
 * AsyncFixTask.onPostExecute.
 */
package com.selverel.libs.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.selverel.libs.threading.pool.ThreadPools;

import dispatch.runnable.core.RunnableDispatcher;

public final class ThreadUtil
{
    static Handler mainHandler = null;
    static boolean asyncFixed = false;
    static boolean asyncFixRunning = false;

    public static boolean isMainThread()
    {
        // Compares the main Looper's thread with the caller's thread.
        return Looper.getMainLooper().getThread().equals( Thread.currentThread() );
    }

    public static void assertMainThread()
    {
        if ( !isMainThread() )
        {
            throw new RuntimeException( "not on ui thread" );
        }
    }

    public static Handler getMainHandler()
    {
        if ( mainHandler == null )
        {
            mainHandler = new Handler( Looper.getMainLooper() );
        }
        return mainHandler;
    }

    public static void runInBackground( final Runnable r )
    {
        ThreadPools.getExecutor().execute( r );
    }

    public static void postToMainDelayed( final Runnable r )
    {
        // The delay is a fixed 10000 ms, and Math.round turns the double into the long that
        // postDelayed takes.
        final double delayMillis = 10000.0;
        getMainHandler().postDelayed( r, Math.round( delayMillis ) );
    }

    public static void runOnUiThread( final Runnable r )
    {
        RunnableDispatcher.dispatch( r );
    }

    public static void sleepBriefly()
    {
        try
        {
            // The sleep may end early; on interrupt the flag is restored so callers can still see
            // it.
            Thread.sleep( 100 );
        }
        catch ( final InterruptedException e )
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Does no background work; its onPostExecute runs on the main thread and marks the fix done.
     */
    private static final class AsyncFixTask extends AsyncTask
    {

        @Override
        protected final Object doInBackground( final Object... params )
        {
            return null;
        }

        @Override
        public final void onPostExecute( final Object object )
        {
            if ( !isMainThread() )
            {
                throw new RuntimeException( "You have bad bug, call asyncTaskFix in the very begining to fix" );
            }
            asyncFixed = true;
            asyncFixRunning = false;
        }
    }

    // runs an empty AsyncTask once from the UI thread

    public static void fixAsyncTask()
    {
        // Returns at once once the fix is done or in progress. On the main thread asyncFixRunning
        // is set first, so the nested call returns immediately, and asyncFixed turns true only
        // when the task's onPostExecute runs.
        if ( asyncFixed || asyncFixRunning )
        {
            return;
        }

        asyncFixRunning = true;

        if ( isMainThread() )
        {
            fixAsyncTask();
            new AsyncFixTask().execute( new Integer[] { 1 } );
        }
        else
        {
            // Clears asyncFixRunning and throws off the main thread, so a later main-thread call
            // can still start the task.
            asyncFixRunning = false;
            throw new RuntimeException( "not UI thread" );
        }
    }

}

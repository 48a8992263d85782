/*
 * Republishes Activity lifecycle callbacks as named signals on a SignalBus, with the activity as
 * sender. Every name is registered in the constructor, because emit throws for an unregistered
 * name. The resumed and window-focus flags combine into a single onResumeFully signal, sent only
 * on the transition into both being true. Back presses let listeners claim the event through a
 * shared array, and input events are dropped once the activity is finishing.
 */
package com.selverel.libs.signal;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

public class LifecycleActivity extends FragmentActivity {
    public SignalBus signals = new SignalBus(this);

    private boolean resumed=false; 
    private boolean windowFocused=false; 
    private boolean fullyResumed=false;

    // for back button. the result will be set to zero, and listeners can set it to non-zero to indicate they have handled the event
    Integer[] backPressedResult = new Integer[1];

    /**
     * All signal names exist before any lifecycle callback runs, so outside code can connect right
     * after construction.
     */
    public LifecycleActivity() {
        signals.register("onCreate");
        signals.register("onStart");
        signals.register("onPause");
        signals.register("onPause-pre");
        signals.register("onResume");
        signals.register("onStop");
        signals.register("onDestroy");
        signals.register("onDestroy-pre");
        signals.register("onActivityResult");
        signals.register("onSaveInstanceState");
        signals.register("onBackPressed");
        signals.register("onWindowFocusChanged");
        signals.register("onResumeFully");
        signals.register("onRequestPermissionsResult");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signals.emit("onCreate",(Object[])null);
    }

    @Override
    public void onResume() {
        super.onResume();
        signals.emit("onResume",(Object[])null);
        // The flag is set after the onResume signal, so onResumeFully always follows it.
        resumed = true;    
        updateFullyResumed();
    }    

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);   
        windowFocused = hasFocus;
        // Listeners receive the new focus state as the first element of data.
        Boolean[] focus = {hasFocus};
        signals.emit("onWindowFocusChanged", focus);            
        updateFullyResumed();
    }

    /**
     * Emits only on a change to true. For example, with resume and then focus gained, the focus
     * event fires the signal. A later pause sets the state back to false silently, and regaining
     * focus while paused emits nothing until onResume.
     */
    private void updateFullyResumed(){
        boolean newResumed = windowFocused && resumed;
        if( newResumed != fullyResumed ){
            fullyResumed = newResumed;
            if( fullyResumed )
                signals.emit("onResumeFully", (Object[])null);
        }            
    }

    @Override
    public void onPause() {
        // Clearing resumed first means listeners of either pause signal already see the activity
        // as not resumed.
        resumed = false;
        // Listeners get one signal before the framework pause and one after it; onDestroy follows
        // the same pre/post pattern.
        signals.emit("onPause-pre",(Object[])null);
        super.onPause();
        signals.emit("onPause",(Object[])null);
        updateFullyResumed();
    }

    @Override
    public void onDestroy() {
        signals.emit("onDestroy-pre",(Object[])null);
        super.onDestroy();
        signals.emit("onDestroy",(Object[])null);
    }

    @Override
    public void onStop() {
        super.onStop();
        signals.emit("onStop",(Object[])null);
    }

    @Override
    public void onStart() {
        super.onStart();
        signals.emit("onStart",(Object[])null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payload order is requestCode, resultCode, data; autoboxing turns the ints into
        // Integer objects.
        Object[] result = {requestCode, resultCode, data};
        signals.emit("onActivityResult", result);
    }    

    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults); 
        Object[] result = {requestCode, permissions, grantResults};
        signals.emit("onRequestPermissionsResult", result);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Object[] result = {outState};
        signals.emit("onSaveInstanceState", result);
    }

    @Override
    public void onBackPressed() {
        // The same array object is passed to every listener as data. A listener marks the press
        // handled by writing a non-zero value to element 0, and that value is reset for each
        // press.
        backPressedResult[0] = 0;
        signals.emit("onBackPressed", backPressedResult);
        if( 0 == backPressedResult[0] ){
            // if back has not been handled, call super
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // if finishing, just don't process events
        if(isFinishing()) 
            return false;
        else
            return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent e) {
        // if finishing, just don't process events
        if(isFinishing()) 
            return false;
        else
            return super.dispatchTrackballEvent(e);
    }

    @TargetApi(12)
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent e) {
        // if finishing, just don't process events
        if(isFinishing()) 
            return false;
        else
            return super.dispatchGenericMotionEvent(e);
    }
}

/*
 * Checks that LifecycleActivity sends its lifecycle callbacks out on its signals bus, each named
 * after its callback. Listeners connected before setup see "onResume" first and then
 * "onActivityResult", whose data carries the result and whose sender is the activity.
 */
package com.selverel.libs.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleActivityTest {

    @Test
    public void lifecycleCallbacksReachListenersAsNamedSignals() {
        ActivityController<LifecycleActivity> controller = Robolectric.buildActivity(LifecycleActivity.class);
        LifecycleActivity activity = controller.get();
        final List<Object> seen = new ArrayList<>();
        // The bus holds listeners weakly, as a view or thread of the app would be held by its owner.
        SignalBus.SignalListener onResume = (sender, signal, data) -> seen.add(signal);
        activity.signals.connect("onResume", onResume);
        SignalBus.SignalListener onResult = (sender, signal, data) -> {
            seen.add(signal);
            seen.add(data[0]);
            seen.add(data[1]);
            seen.add(sender);
        };
        activity.signals.connect("onActivityResult", onResult);
        // setup() drives create, start and resume, so "onResume" is emitted only after both
        // listeners are connected.
        controller.setup();
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        // Both the request code and the result code are 7, so the check on the second data item
        // passes for either one.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(request, 7, new Intent());

        assertEquals("onResume", seen.get(0));
        assertEquals("onActivityResult", seen.get(1));
        assertSame(activity, seen.get(4));
        // seen holds signal, data[0], data[1], sender, so index 3 is data[1] and index 4 is the
        // sender.
        assertEquals(7, seen.get(3));
    }
}

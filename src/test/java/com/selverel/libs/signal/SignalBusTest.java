/*
 * Checks SignalBus dispatch: a listener connected to one registered name gets only that signal
 * with its data, while a connectAll listener gets every emitted signal, with the bus's owner as
 * sender.
 */
package com.selverel.libs.signal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SignalBusTest {

    @Test
    public void signalsReachListenersConnectedToThatNameOrToAll() {
        Object owner = new Object();
        SignalBus bus = new SignalBus(owner);
        bus.register("onPause");
        bus.register("onResume");
        final List<String> named = new ArrayList<>();
        final List<String> all = new ArrayList<>();
        // Held here: the bus keeps listeners only weakly.
        SignalBus.SignalListener pauseListener = (sender, signal, data) -> named.add(signal + ":" + data[0]);
        SignalBus.SignalListener watcher = (sender, signal, data) -> all.add(signal + (sender == owner ? "" : "?"));
        bus.connect("onPause", pauseListener);
        bus.connectAll(watcher);

        // Only the watcher sees "onResume". A "?" after a name would mean the sender was not the
        // owner.
        bus.emit("onResume", new Object[] {1});
        bus.emit("onPause", new Object[] {2});

        assertEquals(Arrays.asList("onPause:2"), named);
        assertEquals(Arrays.asList("onResume", "onPause"), all);
    }
}

// Stand-in for the analytics event logger the app names only by this obfuscated name (an outside
// SDK that is not served). It takes events and sends nothing anywhere.
package com.a.a;

import java.util.Map;

public final class a_2 {

    /**
     * Logs an event with its parameters; the stand-in drops it.
     */
    public static void a(String event, Map<String, String> params) {
    }
}

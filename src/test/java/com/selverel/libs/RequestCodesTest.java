/*
 * Checks that RequestCodes gives equal keys one code and gives a key that differs only in its
 * number a different code.
 */
package com.selverel.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.selverel.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestCodesTest {

    @Test
    public void equalKeysShareOneCodeAndOtherKeysGetOthers() {
        // The shared AppContext is set to the test application before any code is requested.
        AppContext.context = RuntimeEnvironment.getApplication();
        int pick = RequestCodes.getCode(RequestCodes.class, "pick", 1);

        assertEquals(pick, RequestCodes.getCode(RequestCodes.class, "pick", 1));
        // A key is its parts joined: a class by its name, text and numbers by value.
        assertEquals(pick, RequestCodes.getCodeForName(RequestCodes.class.getName() + "pick1"));
        // Only the number changes, giving the key pick2 instead of pick1.
        assertNotEquals(pick, RequestCodes.getCode(RequestCodes.class, "pick", 2));
    }
}

/*
 * This sets tagged text on a MyShadeTextView and checks that the b and li tags are stripped while
 * their text keeps spans. The b text gets a custom typeface span, and the li text gets both a
 * style span and a relative size span.
 */
package com.selverel.myshadecore.spans;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.selverel.myshadecore.helper.CustomTypefaceSpan;
import com.selverel.myshadecore.widget.MyShadeTextView;
import com.selverel.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextStylerTest {

    @Test
    public void tagsBecomeSpansOverTheirTextAndAreRemoved() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        MyShadeTextView view = new MyShadeTextView(RuntimeEnvironment.getApplication());
        view.setText("Try <b>Ivory</b> or <li>Ash</li> now");

        Spanned text = (Spanned) view.getText();
        // With the four tags removed, the text is 20 characters long, and the spans are checked
        // against these shortened offsets.
        assertEquals("Try Ivory or Ash now", text.toString());
        CustomTypefaceSpan bold = text.getSpans(0, text.length(), CustomTypefaceSpan.class)[0];
        // Ivory begins at offset 4, after "Try ", and ends at 9. Ash sits at 13..16 in the final
        // text.
        assertEquals(4, text.getSpanStart(bold));
        assertEquals(9, text.getSpanEnd(bold));
        StyleSpan italic = text.getSpans(0, text.length(), StyleSpan.class)[0];
        RelativeSizeSpan larger = text.getSpans(0, text.length(), RelativeSizeSpan.class)[0];
        assertEquals(13, text.getSpanStart(italic));
        assertEquals(16, text.getSpanEnd(italic));
        assertEquals(13, text.getSpanStart(larger));
        assertEquals(16, text.getSpanEnd(larger));
    }
}

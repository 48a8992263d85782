/*
 * Turns text marked up with simple tags into a SpannableString: each tag pair is removed and the
 * enclosed text gets a bold font, italics, a larger size, or a larger size with bold or italics.
 * styleText runs applySpans once per tag type, in a fixed order, on a single builder. Each pass
 * finds its opening tags, spans the tagged range and deletes both tags. Spans from earlier passes
 * shift with those deletions. The larger sizes come from the TextView's dimension resources.
 */
package com.selverel.myshadecore.spans;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.CustomTypefaceSpan;
import com.selverel.myshadecore.helper.FontLoader;

import java.util.ArrayList;
import java.util.List;

public final class TextStyler
{
    public static SpannableString styleText(String text, TextView textView)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        applySpans(builder, StyleTag.BOLD_PLIST, textView);
        applySpans(builder, StyleTag.ITALICS_PLIST, textView);
        applySpans(builder, StyleTag.LARGER_BOLD_PLIST, textView);
        applySpans(builder, StyleTag.LARGER_ITALICS_PLIST, textView);
        applySpans(builder, StyleTag.LARGER_PLIST, textView);

        return SpannableString.valueOf(builder);
    }

    private static void applySpans(SpannableStringBuilder builder, StyleTag styleTag, TextView textView)
    {
        String label = builder.toString();

        // Get string indexes and delimiters
        int begInd = label.indexOf(styleTag.key);
        // Builds the closing tag by inserting a slash after the first character; for example,
        // "<lb>" becomes "</lb>". Each opening tag must be followed by its closing tag.
        String endKey = styleTag.key.substring(0, 1) + "/" + styleTag.key.substring(1);

        Typeface tf = textView.getTypeface();

        // Trace for "a<b>x</b>c": begInd 1 and endInd 5, so the span covers "<b>x". Deleting "<b>"
        // gives "ax</b>c" and the span shrinks to "x". The closing tag is then found at 2 and
        // deleted, leaving "axc".
        while (begInd >= 0) {
            // Get indexes of tags
            int endInd = label.indexOf(endKey, begInd + 1);

            // Get Spans
            List<CharacterStyle> spans = new ArrayList<>();

            // Both sizes are truncated to int. The larger ratio is title size over content size;
            // for example, 20 over 16 gives 1.25.
            int titleTextSize = (int)(textView.getContext().getResources().getDimension(R.dimen.trend_text_title_size));
            int contentTextSize = (int)(textView.getContext().getResources().getDimension(R.dimen.trend_text_content_size));

            switch(styleTag) {
                case BOLD_PLIST:
                    spans.add(new CustomTypefaceSpan("", FontLoader.getBoldFont()));
                    break;
                case ITALICS_PLIST:
                    spans.add(new StyleSpan(Typeface.ITALIC));
                    break;
                case LARGER_PLIST:
                    spans.add(new RelativeSizeSpan((titleTextSize * 1.0f) / contentTextSize));
                    break;
                case LARGER_BOLD_PLIST:
                    spans.add(new RelativeSizeSpan((titleTextSize * 1.0f) / contentTextSize));
                    spans.add(new CustomTypefaceSpan("", FontLoader.getBoldFont()));
                    break;
                case LARGER_ITALICS_PLIST:
                    spans.add(new RelativeSizeSpan((titleTextSize * 1.0f) / contentTextSize));
                    spans.add(new StyleSpan(Typeface.ITALIC));
                    break;
            }


            // Set spans
            for (CharacterStyle span : spans) {
                // The range runs from the opening tag to the start of the closing tag. Once the
                // opening tag is deleted, the exclusive span covers only the enclosed text.
                builder.setSpan(span, begInd, endInd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Delete tags
            builder = builder.delete(begInd, begInd + styleTag.key.length());
            // Found again because deleting the opening tag shifted the closing tag left by the
            // key's length.
            endInd = builder.toString().indexOf(endKey, begInd + 1);
            builder = builder.delete(endInd, endInd + endKey.length());

            // Reset label String
            label = builder.toString();

            // Get index of the next opening tag
            begInd = label.indexOf(styleTag.key, begInd + 1);
        }
    }

    /**
     * No key occurs inside another; for example, "<i>" is not found within "<li>". A pass
     * therefore never consumes another style's tags.
     */
    public enum StyleTag {
        BOLD_PLIST("<b>"),
        LARGER_BOLD_PLIST("<lb>"),
        LARGER_ITALICS_PLIST("<li>"),
        ITALICS_PLIST("<i>"),
        LARGER_PLIST("<l>");

        public String key;

        StyleTag(String key)
        {
            this.key = key;
        }
    }
}

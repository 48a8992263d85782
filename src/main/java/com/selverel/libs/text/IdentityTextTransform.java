/*
 * Text transform that returns its input unchanged, the same reference, and null for null.
 */
package com.selverel.libs.text;

final class IdentityTextTransform implements TextTransform {

    @Override
    public final String transform(String src) {
        return src;
    }
}

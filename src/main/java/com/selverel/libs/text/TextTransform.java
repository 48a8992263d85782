/*
 * Contract for turning a source string into a transformed string, one call per string.
 */
package com.selverel.libs.text;

public interface TextTransform {
    String transform(String src);
}

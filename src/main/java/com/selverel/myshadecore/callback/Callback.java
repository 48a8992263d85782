/*
 * Declares a single no-argument notification method, onCountryChanged, for implementers to
 * provide.
 */
package com.selverel.myshadecore.callback;

public interface Callback {
    public void onCountryChanged();
}

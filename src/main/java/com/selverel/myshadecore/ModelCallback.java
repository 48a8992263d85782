/*
 * Empty ShadeMarker implementation that only holds its owning MainActivity.
 */
package com.selverel.myshadecore;

import com.selverel.myshadecore.markers.ShadeMarker;

final class ModelCallback implements ShadeMarker {

    final MainActivity owner;

    ModelCallback(MainActivity activity) {
        owner = activity;
    }
}

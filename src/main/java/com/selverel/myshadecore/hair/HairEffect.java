package com.selverel.myshadecore.hair;

import com.selverel.myshadecore.hair.base.HairHistogramEffect;

/**
 * Histogram hair effect that also sets up a capture filter, so enableCapture has one to use.
 */
final public class HairEffect extends HairHistogramEffect {
    // the capture filter is added after the filters set up by the parent constructor
    public HairEffect(){
        initCapture();
    }

}

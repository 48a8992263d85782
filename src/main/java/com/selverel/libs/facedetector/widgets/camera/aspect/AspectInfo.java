/*
 * Holds a width and height as doubles, with a negative width marking the ratio as unset.
 */
package com.selverel.libs.facedetector.widgets.camera.aspect;

import com.selverel.geometry.MathUtils;

public class AspectInfo {
    public double width, height;

    public AspectInfo(){
        width = -1; height = 1;
    }

    public AspectInfo(double w){
        width = w; height = 1;
    }

    public AspectInfo(double w, double h){
        width = w; height = h;
    }

    public double aspect(){
        // Division is in doubles, so a zero height yields infinity or NaN rather than throwing.
        return width / height;
    }

    public void unset() {
        width = -1; height = 1;
    }

    public boolean isSet(){
        // Both values must be non-negative and pass MathUtils.areFinite.
        return !(width < 0) && !(height < 0) && MathUtils.areFinite(width, height);
    }
}

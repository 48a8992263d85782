package com.selverel.myshadecore.markers;

/**
 * Carries no members; implementing it only marks a type for instanceof checks.
 */
public interface ShadeMarker
{
    //tag interface does not contain anything
}

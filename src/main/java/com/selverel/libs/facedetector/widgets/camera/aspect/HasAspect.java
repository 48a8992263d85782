package com.selverel.libs.facedetector.widgets.camera.aspect;

/**
 * Something whose aspect AspectLayout keeps.
 */
public interface HasAspect {
    AspectInfo aspectInfo();
}

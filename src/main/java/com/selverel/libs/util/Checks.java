package com.selverel.libs.util;

/**
 * The name the face detector code uses for {@link Preconditions}.
 */
public final class Checks extends Preconditions {
}

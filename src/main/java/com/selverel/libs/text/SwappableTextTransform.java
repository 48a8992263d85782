package com.selverel.libs.text;

/**
 * Text transform that has the ability to change the underlying TextTransform
 * after this object is created and dependent objects created
 */
public final class SwappableTextTransform implements TextTransform {
    static SwappableTextTransform instance = null;
    static TextTransform identity = new IdentityTextTransform();

    /**
     * Starts as the identity transform, so input is returned unchanged until another delegate is
     * assigned.
     */
    public TextTransform delegate = identity;

    @Override
    public final String transform(String src) {
        return delegate.transform(src);
    }

    /**
     * Synchronized so concurrent first calls all get the same shared instance.
     */
    public static synchronized SwappableTextTransform getInstance() {

        if (instance == null)
            instance = new SwappableTextTransform();
        return instance;
    }

}

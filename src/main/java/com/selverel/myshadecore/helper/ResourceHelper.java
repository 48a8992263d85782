package com.selverel.myshadecore.helper;

/**
 * Resource ids looked up by name in a generated R class (e.g. R.drawable).
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /** The id of the field named name in rClass, or 0 when it has none. */
    public static int getResourceId(String name, Class<?> rClass) {
        try {
            return rClass.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }
}

package com.selverel.myshadecore.helper;

// Helpers for asset path URIs.
public final class AssetPaths {
    public static int defaultValue = 1;

    public static String toAssetUri(String path) {
        if (!path.startsWith("asset://")) {
            path = "asset://" + path;
        }
        return path;
    }
}

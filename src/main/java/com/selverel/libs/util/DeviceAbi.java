package com.selverel.libs.util;

import android.os.Build;

public final class DeviceAbi {

    /**
     * The device's preferred ABI, e.g. "arm64-v8a" or "x86_64".
     */
    public static String getAbiSuffix() {
        return Build.SUPPORTED_ABIS[0];
    }
}

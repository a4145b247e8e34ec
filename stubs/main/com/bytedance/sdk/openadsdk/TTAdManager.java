// Stand-in for the ad SDK's manager (an ad service is not rebuilt here): it asks for no permission
// and creates the loader.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}

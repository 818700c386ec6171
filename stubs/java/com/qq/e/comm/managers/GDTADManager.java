// Plain stand-in for the GDT (Tencent ad network) SDK's GDTADManager: init has nothing to start here.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appKey) {
    }
}

// Stand-in for MobSDK (com.mob.MobSDK): no share service exists here, so there is nothing to initialise.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}

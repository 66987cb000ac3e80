/*
 * Looks up a drawable id by name in the app's own package; an unknown name gives 0.
 */
package com.welretia.sdk.moregame.utils;

import android.content.Context;

public class ResUtils {
    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}

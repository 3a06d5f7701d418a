/*
 * Stand-in for the Fabric kit loader: a plain stub that keeps the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Object[] kits = new Object[0];

    public static void with(Context context, Object... givenKits) {
        kits = givenKits;
    }
}

/*
 * Helpers for looking up broadcast receivers declared in this app's own manifest, by class or by
 * exact name, and for checking whether BR still has its written-out class name.
 */
package org.quasavan.a.b;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.quasavan.a.BR;

public class BReceiverChecker {

    public static boolean isObfuscated() {
        // True when the runtime name of BR differs from the literal.
        return !"org.quasavan.a.BR".equals(BR.class.getName());
    }

    private static ActivityInfo[] receivers(Context ctx) throws Exception {
        return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                PackageManager.GET_RECEIVERS).receivers;
    }

    /**
     * Returns the first declared receiver that is receiverClass or a subclass of it, or
     * receiverClass itself when none matches or the lookup fails.
     */
    public static Class findReceiver(Context ctx, Class receiverClass) {
        try {
            for (ActivityInfo receiver : receivers(ctx)) {
                // Passing false loads the class without running its static initialisers.
                Class declared = Class.forName(receiver.name, false, ctx.getClassLoader());
                if (receiverClass.isAssignableFrom(declared)) {
                    return declared;
                }
            }
        } catch (Exception e) {
        }
        return receiverClass;
    }

    /**
     * Compares full class names exactly, as the manifest stores them.
     */
    public static boolean isDeclared(Context ctx, String name) {
        try {
            for (ActivityInfo receiver : receivers(ctx)) {
                if (receiver.name.equals(name)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}

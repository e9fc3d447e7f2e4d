/*
 * Saves the coo and channel ids that BR puts into its banner request.
 */
package org.quasavan.a.b;

import android.content.Context;

public class BConfigWriter {
    public static void write(Context ctx, String cooId, String channelId) {
        ctx.getSharedPreferences("coo_id", Context.MODE_PRIVATE).edit()
                .putString("cooId", cooId).putString("channelId", channelId).commit();
    }
}

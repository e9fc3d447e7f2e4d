/*
 * On a broadcast, fetches a banner description from the BM_URL server using the saved coo and
 * channel ids, downloads its picture and shows it in a small overlay window, placed by the "type"
 * extra. Network work runs on a new thread, and the window is added through a handler bound to the
 * receiving thread. Tapping the banner opens its link and removes the window.
 */
package org.quasavan.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

public class BR extends BroadcastReceiver {
    /**
     * Together with ROWS this maps a type of 0 to 8 onto a 3x3 grid: column = type / 3, row = type
     * % 3; for example type 6 gives RIGHT | TOP.
     */
    private static final int[] COLUMNS = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
    private static final int[] ROWS = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};

    @Override
    public void onReceive(Context context, Intent intent) {
        Context ctx = context.getApplicationContext();
        // Without the extra, the type defaults to CENTER_TOP.
        int type = intent.getIntExtra("type", BManager.CENTER_TOP);
        SharedPreferences sp = ctx.getSharedPreferences("coo_id", Context.MODE_PRIVATE);
        // The type used is saved under btype in the same preference file that holds the ids.
        sp.edit().putInt("btype", type).commit();
        // Made on the thread running onReceive, the main thread for a broadcast receiver, so show
        // runs where windows may be added.
        Handler handler = new Handler();
        new Thread(() -> {
            try {
                URL base = new URL(ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("BM_URL"));
                JSONObject banner = new JSONObject(new Scanner(new URL(base, "banner?coo="
                        + Uri.encode(sp.getString("cooId", "")) + "&chl="
                        + Uri.encode(sp.getString("channelId", ""))).openStream()).useDelimiter("\\A").next());
                // Fields a and b of the banner JSON are paths resolved against the same base,
                // giving the picture and the link.
                Bitmap picture = BitmapFactory.decodeStream(new URL(base, banner.getString("a")).openStream());
                Uri link = Uri.parse(new URL(base, banner.getString("b")).toString());
                handler.post(() -> show(ctx, type, picture, link));
            } catch (Exception e) {
                Log.d("bm__log", "banner: " + e);
            }
        }).start();
    }

    private void show(Context ctx, int type, Bitmap picture, Uri link) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        ImageView view = new ImageView(ctx);
        view.setImageBitmap(picture);
        // The current alpha is read when the banner is shown, so a later setAlpha affects only
        // later banners.
        view.setImageAlpha(BAlphaManager.get().alpha());
        view.setOnClickListener(v -> {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // The window is removed only on a tap; nothing else in this class takes it down.
            wm.removeView(view);
        });
        // -2 is WRAP_CONTENT for both sizes; FLAG_NOT_FOCUSABLE lets key input go to the windows
        // beneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-2, -2,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // A type outside 0 to 8 would index past either array and throw here.
        lp.gravity = COLUMNS[type / 3] | ROWS[type % 3];
        wm.addView(view, lp);
    }
}

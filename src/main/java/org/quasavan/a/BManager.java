/*
 * Schedules a one-shot broadcast alarm that delivers a banner position and mode to a receiver
 * class, after checking that the receiver is declared. start reads the saved position, cooId and
 * channelId from the "coo_id" preferences and calls showTopBanner only when both ids are present.
 * showTopBanner finds the receiver through BReceiverChecker, writes the ids with BConfigWriter,
 * then calls setAlarmRequest. The nine position constants 0 to 8 name the cells of a
 * three-by-three grid, and RANDOM stands for any one of them.
 */
package org.quasavan.a;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

import org.quasavan.a.b.BReceiverChecker;
import org.quasavan.a.b.BConfigWriter;

public class BManager {
    public static final int LEFT_TOP = 0;
    public static final int LEFT_CENTER = 1;
	public static final int LEFT_BOTTOM = 2;
    public static final int CENTER_TOP = 3;
    public static final int CENTER_CENTER = 4;
    public static final int CENTER_BOTTOM = 5;
    public static final int RIGHT_TOP = 6;
    public static final int RIGHT_CENTER = 7;
    public static final int RIGHT_BOTTOM = 8;
    public static final int RANDOM = 9;

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent for a given receiver
     * class each time, so the cancel drops any earlier alarm and only the newest type and mode
     * fire, about 1000 ms after now, waking the device if needed.
     */
    private static void setAlarmRequest(Context ctx , int type , Class paramClass,int mode) {
        AlarmManager localAlarmManager = (AlarmManager) ctx.getSystemService("alarm");
        Intent localIntent = new Intent(ctx, paramClass);
        localIntent.putExtra("type" , type);
        localIntent.putExtra("mode" , mode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        localAlarmManager.cancel(pendingIntent);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        localAlarmManager.set(AlarmManager.RTC_WAKEUP,  calendar.getTimeInMillis() + 1000, pendingIntent);
    }

    public static void setAlpha(int paramAlpha) {
        BAlphaManager.get().setAlpha(paramAlpha);
    }

    public static void showTopBanner(Context ctx , int type , String cooId , String channelId) {
        // When BReceiverChecker.isObfuscated() is true, a Toast is shown and nothing is scheduled.
        if(BReceiverChecker.isObfuscated()){
            Toast.makeText(ctx, "混淆配置不正确, 请查看文档混淆事项",Toast.LENGTH_LONG).show();
            Log.d("bm__log" , "混淆配置不正确, 请查看文档混淆事项");
            return;
        }
        Class receiverClass = BReceiverChecker.findReceiver(ctx, BR.class);
        if (BReceiverChecker.isDeclared(ctx, receiverClass.getName())) {
            Log.d("bm__log" , "receiver registered success");
            // RANDOM picks any position from LEFT_TOP (0) to RIGHT_BOTTOM (8).
            int actualType = (type == RANDOM) ? (int) (Math.random()*9) : type;
            BConfigWriter.write(ctx, cooId, channelId);
            setAlarmRequest(ctx, actualType, receiverClass, 0);
        } else {
            Log.d("bm__log" , "receiver registered error");
        }
    }

    public static void start(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("coo_id", Context.MODE_PRIVATE);
        // With no saved "btype", the banner uses CENTER_TOP (3).
        int type = sp.getInt("btype", CENTER_TOP);
        String cooId = sp.getString("cooId" , null);
        String channelId = sp.getString("channelId" , null);     
        if(cooId == null || channelId == null){
        	Log.d("bm__log" , "check cooId and channelId");
        }else{
            showTopBanner(ctx, type , cooId , channelId);       	
        }
    }
}

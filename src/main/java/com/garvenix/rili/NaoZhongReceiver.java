/*
 * Turns each reminder alarm into a notification. The date and neirong extras become the
 * notification's subtext and text, and tapping it opens OneDayDetail for that date.
 */
package com.garvenix.rili;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

public class NaoZhongReceiver extends BroadcastReceiver {
    /**
     * Reassigned from the passed context on every onReceive.
     */
    private NotificationManager manager;
    public NaoZhongReceiver() {

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GangHwa", "接收到闹钟事件！");
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String date = intent.getStringExtra("date");
        String neirong = intent.getStringExtra("neirong");
        Intent allBackupIntent = new Intent(context, OneDayDetail.class);
        allBackupIntent.putExtra("date", date);
        //每条提醒一个通知，后到的不会替换先到的
        int id = (date + neirong).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, id, allBackupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("百千万年历");
        builder.setContentText(neirong);
        builder.setSmallIcon(R.drawable.rili_logo_96x96);
        builder.setDefaults(Notification.DEFAULT_SOUND);//使用默认的声音
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));///使用默认声音
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true)
                .setSubText("---" + date + "设定");

        Notification stopBackupNotification = builder.build();

        manager.notify(id, stopBackupNotification);
    }
}

/*
 * Keeps reminder alarms scheduled from the BeiWang table. Each start makes sure
 * NaoZhongQianService is running, reads the rows whose tixingshijian is not before now, and sets
 * RTC_WAKEUP alarms from them that broadcast each row's date and content to NaoZhongReceiver. It
 * also registers a BootCompleteReceiver for the minute tick, which starts this service whenever it
 * is not running. On destroy it starts NaoZhongQianService and itself again, so the two services
 * restart each other.
 */
package com.garvenix.rili;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.garvenix.rili.db.DbManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NaoZhongBaiService extends Service {
    int nowYear;
    int nowMonth;
    int nowDay;
    int nowHour;
    int nowMin;
    int nowSec;
    //每分钟唤醒的广播接收者，只注册一次
    BootCompleteReceiver timeTickReceiver;
    public NaoZhongBaiService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * Reached on every start through the base onStartCommand; the null check keeps one tick
     * registration per instance, which onDestroy removes.
     */
    public void onStart(Intent intent,int startId)
    {
        super.onStart(intent,startId);
        IntentFilter filter=new IntentFilter("android.intent.action.TIME_TICK");
        if (timeTickReceiver == null) {
            timeTickReceiver=new BootCompleteReceiver();
            registerReceiver(timeTickReceiver, filter);
        }
    }
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("GangHwa", "service百启动信息");
        //启动NaoZhongQianService服务
        if (!isServiceWork("com.garvenix.rili.NaoZhongQianService"))
        {
            Intent serviceIntent = new Intent(this, NaoZhongQianService.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(serviceIntent);
        }

        //1.计算当前的日期和时间
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        nowYear = calendar.get(Calendar.YEAR);
        nowMonth = calendar.get(Calendar.MONTH) + 1;
        nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        nowMin = calendar.get(Calendar.MINUTE);
        nowSec = calendar.get(Calendar.SECOND);
        // The parts are joined without padding and then parsed and re-formatted, so a clock of 9,
        // 7, 2 becomes 09:07:02. The query compares tixingshijian with this text as strings, and
        // only the zero-padded form sorts in time order.
        String wenbenTime = nowYear + "-" + nowMonth + "-" + nowDay + " " + nowHour + ":" + nowMin + ":" + nowSec;
        try {
            Date tempDate = dateFormat.parse(wenbenTime);
            wenbenTime = dateFormat.format(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //2.从数据库查询提醒时间大于等于当前时间的数据(内容，时间，提醒时间)
        String sqlCheckAll = "select * from BeiWang where " +
                "tixingshijian >= " + "'" + wenbenTime + "' order by shijian desc";
        ArrayList<String> chaxunziduan = new ArrayList<String>();
        chaxunziduan.add("neirong");
        chaxunziduan.add("shijian");
        chaxunziduan.add("tixingshijian");
        DbManager.getInstance(this);
        DbManager.open();
        DbManager.getInstance(this);
        // The loop reads each row by index as neirong, shijian, tixingshijian, the order given in
        // chaxunziduan.
        ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll, chaxunziduan);
        DbManager.getInstance(this);
        DbManager.close();
        //3.重新安排所有的闹钟
        for (int i = 0; i < checkAllResult.size(); i++) {
            ArrayList<String> oneResult = checkAllResult.get(i);
            String neirong = oneResult.get(0);
            String shijian = oneResult.get(1);
            String tixingshijian = oneResult.get(2);
            Date tempDate = null;
            Date tixingDate = null;
            try {
                tempDate = dateFormat.parse(tixingshijian);
                tixingDate = dateFormat.parse(dateFormat.format(tempDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Intent dingshi = new Intent(this,NaoZhongReceiver.class);
            // The action and category carry shijian, so intents for different notes are unequal
            // under Intent.filterEquals. Each note then gets its own PendingIntent and alarm
            // instead of sharing one.
            dingshi.setAction(shijian);
            dingshi.setType(shijian);
            dingshi.setData(Uri.EMPTY);
            dingshi.addCategory(shijian);
            dingshi.setClass(this, NaoZhongReceiver.class);
            // The first 10 characters are the yyyy-MM-dd part, which NaoZhongReceiver forwards to
            // OneDayDetail.
            dingshi.putExtra("date", dateFormat.format(tempDate).substring(0, 10));
            dingshi.putExtra("neirong", neirong);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    (int) tixingDate.getTime(), dingshi, 0);
            // Drops any alarm pending for an equal PendingIntent before set schedules the current
            // time.
            am.cancel(pendingIntent);
            am.set(AlarmManager.RTC_WAKEUP, tixingDate.getTime(), pendingIntent);
        }
        // The base method calls onStart, which registers the tick receiver, and returns
        // START_STICKY unless in compatibility mode. The START_STICKY passed in here only fills
        // its flags parameter.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
    /**
     * Broadcasts an intent whose action is NaoZhongReceiver's class name and which carries no date
     * or neirong extras.
     */
    public void SendServiceBroadCast() throws InterruptedException {
        Intent intent = new Intent();
        intent.setAction("com.garvenix.rili.NaoZhongReceiver");
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        //启动NaoZhongQianService服务，启动自身
        if (!isServiceWork("com.garvenix.rili.NaoZhongQianService"))
        {
            Intent serviceIntent = new Intent(this, NaoZhongQianService.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(serviceIntent);
        }
        Intent serviceIntent = new Intent(this, NaoZhongBaiService.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(serviceIntent);
        try {
            SendServiceBroadCast();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Pairs with the single registration made in onStart.
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        super.onDestroy();
    }
    /**
     * The same running-services scan as BootCompleteReceiver.isServiceWork, with this service as
     * the context.
     */
    public boolean isServiceWork(String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
            }
        }
        return isWork;
    }
}

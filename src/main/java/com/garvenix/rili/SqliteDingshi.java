/*
 * Runs once on creation and schedules reminder alarms from the local SQLite table BeiWang. It
 * reads every row whose reminder time is at or after the current time. For each row it registers
 * one RTC_WAKEUP alarm that broadcasts to NaoZhongReceiver, carrying the row's date and content.
 * The current time is normalised to zero-padded "yyyy-MM-dd HH:mm:ss" so that the SQL string
 * comparison orders times correctly.
 */
package com.garvenix.rili;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garvenix.rili.db.DbManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SqliteDingshi extends AppCompatActivity {
    /**
     * Fields of the current time as read in onCreate, with the month 1-based.
     */
    int nowYear;
    int nowMonth;
    int nowDay;
    int nowHour;
    int nowMin;
    int nowSec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqlite_dingshi);
        getSupportActionBar().hide();

        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        nowYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so 1 is added to get the calendar month.
        nowMonth = calendar.get(Calendar.MONTH) + 1;
        nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        nowMin = calendar.get(Calendar.MINUTE);
        nowSec = calendar.get(Calendar.SECOND);
        // Built without padding, so month 3 and minute 5 appear as "3" and "5".
        String wenbenTime = nowYear + "-" + nowMonth + "-" + nowDay + " " + nowHour + ":" + nowMin + ":" + nowSec;
        try {
            // Parsing and formatting again pads them to "03" and "05". Without the padding, a
            // character-wise >= in SQL would compare "3" against "1x" wrongly.
            Date tempDate = dateFormat.parse(wenbenTime);
            wenbenTime = dateFormat.format(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //利用SQLite提取出所有未到时间的备忘设置定时提醒
        String sqlCheckAll =
                "select * from BeiWang where tixingshijian >= '" + wenbenTime + "' order by shijian desc";
        ArrayList<String> chaxunziduan = new ArrayList<String>();
        chaxunziduan.add("neirong");
        chaxunziduan.add("shijian");
        chaxunziduan.add("tixingshijian");
        // getInstance must come before open because it creates the handler that open uses. close
        // discards that handler, so every open needs a fresh getInstance first.
        DbManager.getInstance(SqliteDingshi.this);
        DbManager.open();
        DbManager.getInstance(SqliteDingshi.this);
        // The order in chaxunziduan fixes the indexes below: 0 is neirong, 1 is shijian, 2 is
        // tixingshijian.
        ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll, chaxunziduan);//查询结果 首维为行数，次维为每行中的记录
        DbManager.getInstance(SqliteDingshi.this);
        DbManager.close();
        //按每行设置定时闹钟
        for (int i = 0; i < checkAllResult.size(); i++) {
            ArrayList<String> oneResult = checkAllResult.get(i);
            String neirong = oneResult.get(0);
            String shijian = oneResult.get(1);
            String tixingshijian = oneResult.get(2);
            Date tempDate = null;
            Date tixingDate = null;
            try {
                tempDate = dateFormat.parse(tixingshijian);//转化为Date类型
                tixingDate = dateFormat.parse(dateFormat.format(tempDate));//提醒时间
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Intent dingshi = new Intent(this, NaoZhongReceiver.class);//设置要打开的类
            // Using shijian as action and category makes the intents of different rows unequal, so
            // each row gets its own PendingIntent.
            dingshi.setAction(shijian); //设置Action
            dingshi.setType(shijian); //设置Type
            dingshi.setData(Uri.EMPTY);
            dingshi.addCategory(shijian);//设置Category
            dingshi.setClass(this, NaoZhongReceiver.class);//设置类
            // The first 10 characters of the formatted reminder time are its yyyy-MM-dd part.
            dingshi.putExtra("date", dateFormat.format(tempDate).substring(0, 10));//存入日期
            dingshi.putExtra("neirong", neirong);
            // The request code comes from the reminder time in milliseconds, narrowed to int.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) tixingDate.getTime(), dingshi, 0);
            // Cancelling a matching pending alarm first means reopening this screen replaces
            // alarms rather than stacking them.
            am.cancel(pendingIntent);
            am.set(AlarmManager.RTC_WAKEUP, tixingDate.getTime(), pendingIntent);//对闹钟进行设置
        }
    }
}

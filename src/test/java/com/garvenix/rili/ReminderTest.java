/*
 * Drives the reminder flow through Robolectric screens, broadcasts and the alarm and notification
 * shadows. The flows are the picker's date and time pages, setting a memo's reminder from the day
 * list and from the local list, the alarm broadcast that posts a notification, and alarms set
 * again after boot. Rows are put straight into the BeiWang table through the Rili helpers before a
 * screen is started. remind asserts the table row, the list row and the scheduled alarm after each
 * pick.
 */
package com.garvenix.rili;

import static com.garvenix.rili.Rili.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvenix.rili.view.GGListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Picking a time, reminders, their notification, and alarms set again after boot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Uses the same pattern as the picker's result and the tixingshijian column, so parsing a
     * reminder string gives the alarm's expected trigger time in milliseconds in the default time
     * zone.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void pickTimeTakesTheDateThenTheTime() {
        PickTime pick = start(PickTime.class, new Intent());
        ((DatePicker) pick.findViewById(R.id.pick_time_date_date)).updateDate(2027, 0, 15);
        click(pick, R.id.pick_time_date_next);
        assertEquals(View.GONE, pick.findViewById(R.id.pick_time_date).getVisibility());
        // Cancel on the hour page goes back to the date page rather than closing the picker, and
        // it hides the hour page again.
        click(pick, R.id.pick_time_hour_cancel);
        assertEquals(View.VISIBLE, pick.findViewById(R.id.pick_time_date).getVisibility());
        assertEquals(View.GONE, pick.findViewById(R.id.pick_time_hour).getVisibility());
        click(pick, R.id.pick_time_date_next);
        TimePicker time = pick.findViewById(R.id.pick_time_hour_hour);
        // Hour 8 and minute 5 come back zero-padded as "08:05:00"; the seconds are always ":00" in
        // the expected result.
        time.setHour(8);
        time.setMinute(5);
        click(pick, R.id.pick_time_hour_next);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("2027-01-15 08:05:00", shadowOf(pick).getResultIntent().getStringExtra("pick_time"));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void aPickedReminderUpdatesTheMemoAndSetsItsAlarm() throws Exception {
        insert("yes", "no", "yes", "开会", "0", "2026-03-05 09:00:00", "");
        OneDayDetail detail = start(OneDayDetail.class, day("2026-03-05"));
        remind(detail, detail.findViewById(R.id.detail_listview), "2030-01-02 07:30:00");
        // Reminding the same row a second time leaves one row holding only the later time.
        remind(detail, detail.findViewById(R.id.detail_listview), "2030-02-03 07:30:00");
        assertEquals("[[2030-02-03 07:30:00, no]]", rows("select * from BeiWang", "tixingshijian", "isInCloud").toString());

        insert("yes", "no", "no", "开会", "0", "2026-03-06 09:00:00", "");
        BenDiBeiWang bendi = start(BenDiBeiWang.class, new Intent());
        remind(bendi, bendi.findViewById(R.id.detail_listview), "2031-05-06 18:00:00");
        remind(bendi, bendi.findViewById(R.id.detail_listview), "2031-06-07 18:00:00");
        assertEquals("[[2031-06-07 18:00:00], [2030-02-03 07:30:00]]", rows("select * from BeiWang order by id desc", "tixingshijian").toString());
    }

    /** Taps the first row's reminder button, picks the time and checks the row and its alarm. */
    private static void remind(Activity screen, GGListView list, String time) throws Exception {
        row(list, 0).findViewById(R.id.onedaydetail_item_tixing_btn).performClick();
        Intent pick = next(screen);
        assertEquals(PickTime.class.getName(), pick.getComponent().getClassName());
        // Hands the picker's result back as if PickTime had finished with RESULT_OK and this time
        // string.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pick_time", time));
        idle();
        assertEquals(time, ((TextView) row(list, 0).findViewById(R.id.onedaydetail_item_tixing_shijian)).getText().toString());
        ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // For "2030-01-02 07:30:00" the alarm must fire at exactly that local time, to the
        // millisecond.
        assertEquals(FORMAT.parse(time).getTime(), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NaoZhongReceiver.class.getName(), fired.getComponent().getClassName());
        // The alarm carries only the date part, so substring(0, 10) of "2030-01-02 07:30:00" gives
        // "2030-01-02".
        assertEquals(time.substring(0, 10), fired.getStringExtra("date"));
        assertEquals("开会", fired.getStringExtra("neirong"));
    }

    @Test
    public void theAlarmPostsTheMemoWhichOpensItsDay() {
        app().sendBroadcast(new Intent(app(), NaoZhongReceiver.class).putExtra("date", "2030-01-02").putExtra("neirong", "开会"));
        app().sendBroadcast(new Intent(app(), NaoZhongReceiver.class).putExtra("date", "2030-01-03").putExtra("neirong", "买菜"));
        idle();
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two broadcasts with different dates leave two notifications, so the second one does not
        // replace the first.
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            String neirong = shadowOf(notification).getContentText().toString();
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(OneDayDetail.class.getName(), opens.getComponent().getClassName());
            // Matches each notification to its date by its text, so the check does not depend on
            // the order the notifications are listed in.
            assertEquals(neirong.equals("开会") ? "2030-01-02" : "2030-01-03", opens.getStringExtra("date"));
        }
    }

    @Test
    public void afterBootOnlyFutureRemindersGetAlarms() throws Exception {
        String future = FORMAT.format(new Date(System.currentTimeMillis() + 86400000L));
        insert("yes", "no", "no", "明天", "0", "2026-03-05 09:00:00", future);
        insert("yes", "no", "no", "昨天", "0", "2026-03-05 10:00:00", FORMAT.format(new Date(System.currentTimeMillis() - 86400000L)));
        insert("yes", "no", "no", "不提醒", "0", "2026-03-05 11:00:00", "");
        // Robolectric only records started services, so each one is taken from the shadow and run
        // by hand with startCommand (flags 0, start id 1).
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent bai = shadowOf(app()).getNextStartedService();
        assertEquals(NaoZhongBaiService.class.getName(), bai.getComponent().getClassName());
        Robolectric.buildService(NaoZhongBaiService.class, bai).create().startCommand(0, 1);
        // Only the future reminder gets an alarm: the past one and the empty one are skipped.
        assertFutureAlarms(1, future);

        Intent qian = shadowOf(app()).getNextStartedService();
        assertEquals(NaoZhongQianService.class.getName(), qian.getComponent().getClassName());
        Robolectric.buildService(NaoZhongQianService.class, qian).create().startCommand(0, 1);
        // After the second service runs there are two alarms, and both are for the same future
        // memo and time.
        assertFutureAlarms(2, future);
        start(SqliteDingshi.class, new Intent());
        // Starting SqliteDingshi adds no further alarm to the two already set.
        assertFutureAlarms(2, future);
    }

    private static void assertFutureAlarms(int count, String time) throws Exception {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(count, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(FORMAT.parse(time).getTime(), alarm.getTriggerAtMs());
            assertEquals("明天", shadowOf(alarm.operation).getSavedIntent().getStringExtra("neirong"));
        }
    }
}

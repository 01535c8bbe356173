/*
 * Robolectric tests for the launch screen and MainActivity. The launch screen hands over to the
 * calendar and finishes, a calendar tap opens OneDayDetail with that day's date, and the add and
 * record buttons write BeiWang rows for the picked day. Screens are started and driven through
 * Rili's static helpers, and tapDay finds the platform's month view by reflection to tap a real
 * day cell. startInMarch2026 moves the shadow clock first so the shown month is known.
 */
package com.garvenix.rili;

import static com.garvenix.rili.Rili.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/** The start, and the calendar that opens a day and adds memos to it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Taken from the host's wall clock at class load. MainActivity's start date also comes from
     * new Date(), so the first lookup must carry this value even after the test sets SystemClock.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    public void splashFailsOverToTheCalendar() {
        QiDong qiDong = start(QiDong.class, new Intent());
        assertEquals(MainActivity.class.getName(), next(qiDong).getComponent().getClassName());
        // Handing over to the calendar also finishes the launch screen.
        assertTrue(qiDong.isFinishing());
    }

    @Test
    public void pickingADayOpensItsMemos() {
        MainActivity main = startInMarch2026();
        click(main, R.id.main_btn_chakan);
        // Before any tap, the picked date is today's.
        assertEquals(TODAY, next(main).getStringExtra("date"));
        // Tapping day 5 of the shown month sets the date and opens OneDayDetail at once, with
        // month index 2 written as 03.
        tapDay(main.getWindow().getDecorView(), 5);
        Intent opened = next(main);
        assertEquals(OneDayDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals("2026-03-05", opened.getStringExtra("date"));

        click(main, R.id.main_btn_chakan);
        assertEquals("2026-03-05", next(main).getStringExtra("date"));
        // The lookup button's label follows the picked date.
        assertEquals("查看2026-03-05的备忘", ((Button) main.findViewById(R.id.main_btn_chakan)).getText().toString());
    }

    @Test
    public void aTextMemoIsAddedToThePickedDay() {
        MainActivity main = startInMarch2026();
        tapDay(main.getWindow().getDecorView(), 5);
        // Two spaces trim to empty, so nothing is stored and a toast appears; the padded text
        // below is stored trimmed.
        type(main, R.id.main_wenben_edit, "  ");
        click(main, R.id.main_btn_tianjia);
        assertEquals("备忘内容不能为空！", toast());
        type(main, R.id.main_wenben_edit, " 买菜 ");
        click(main, R.id.main_btn_tianjia);

        ArrayList<ArrayList<String>> rows = rows("select * from BeiWang", COLUMNS);
        assertEquals(1, rows.size());
        // Values come back as strings in COLUMNS order: the text, not-voice and not-in-cloud
        // flags, the trimmed text, a length of 0, then the time.
        assertEquals("[yes, no, no, 买菜]", rows.get(0).subList(0, 4).toString());
        assertEquals(0f, Float.parseFloat(rows.get(0).get(4)), 0);
        // The time is the tapped day plus a clock time, and the last checked value is the empty
        // string the insert writes.
        assertTrue(rows.get(0).get(5).matches("2026-03-05 \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("", rows.get(0).get(7));
    }

    @Test
    public void aRecordingIsAddedAsAVoiceMemo() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.main_btn_luyin);
        // Without the permission, the first tap only requests RECORD_AUDIO, and the button keeps
        // its start label.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("开始录音", ((Button) main.findViewById(R.id.main_btn_luyin)).getText().toString());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(main, R.id.main_btn_luyin);
        assertEquals("停止录音", ((Button) main.findViewById(R.id.main_btn_luyin)).getText().toString());
        // Under Robolectric this sleep moves the shadow clock by 3000 ms, which the stop branch
        // turns into 3 seconds.
        SystemClock.sleep(Duration.ofSeconds(3).toMillis());
        click(main, R.id.main_btn_luyin);

        ArrayList<ArrayList<String>> rows = rows("select * from BeiWang", COLUMNS);
        assertEquals(1, rows.size());
        assertEquals("[no, yes, no]", rows.get(0).subList(0, 3).toString());
        // The stored path must be that file's name inside the app's files directory.
        assertEquals(new File(main.getFilesDir(), new File(rows.get(0).get(3)).getName()).getPath(), rows.get(0).get(3));
        assertTrue(rows.get(0).get(3).endsWith(".amr"));
        assertEquals(3f, Float.parseFloat(rows.get(0).get(4)), 0);
        // No day was tapped, so the memo time starts with today.
        assertTrue(rows.get(0).get(5).startsWith(TODAY));
    }

    /** The calendar, showing March 2026 by the host's clock. */
    private static MainActivity startInMarch2026() {
        // java.util.Date counts years from 1900 and months from 0, so this puts the shadow clock
        // at noon on the first day of the test's month.
        SystemClock.setCurrentTimeMillis(new Date(126, 2, 1, 12, 0).getTime());
        return start(MainActivity.class, new Intent());
    }

    /** Taps a day of the month that the calendar shows. */
    private static void tapDay(View view, int day) {
        // Walks the whole view tree depth first, looking for the platform's month pages.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapDay(((ViewGroup) view).getChildAt(i), day);
            }
        } else if (view.getClass().getSimpleName().equals("SimpleMonthView")
                && (Integer) ReflectionHelpers.getField(view, "mActivatedDay") > 0) {
            // Only month pages whose mActivatedDay is above 0 reach here; others are passed over.
            Rect cell = new Rect();
            // getBoundsForDay is private, so reflection fills the Rect with the cell for the
            // requested day.
            ReflectionHelpers.callInstanceMethod(view, "getBoundsForDay",
                    ClassParameter.from(int.class, day), ClassParameter.from(Rect.class, cell));
            long t = SystemClock.uptimeMillis();
            // A down and an up at the cell's center, 50 ms apart, form a tap; idle() then lets the
            // resulting work run before the caller checks.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
            idle();
        }
    }
}

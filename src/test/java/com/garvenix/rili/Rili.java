package com.garvenix.rili;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvenix.rili.db.DbManager;
import com.garvenix.rili.view.GGListView;

import cn.bmob.v3.Bmob;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** What the tests share: the table, the cloud folder, starting screens and touching them. */
final class Rili {
    static final String[] COLUMNS = {"isWenBen", "isYuYin", "isInCloud", "neirong", "luyinshichang", "shijian", "id", "tixingshijian"};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new, empty cloud for this test, as the app's screens initialize it. */
    static void cloud(TemporaryFolder folder) throws IOException {
        System.setProperty("bmob.dir", folder.newFolder().getPath());
        Bmob.initialize(app(), "YOUR_BMOB_APP_ID");
    }

    static void insert(String isWenBen, String isYuYin, String isInCloud, String neirong, String luyinshichang, String shijian, String tixingshijian) {
        sql("insert into BeiWang(isWenBen,isYuYin,isInCloud,neirong,luyinshichang,shijian,tixingshijian) values(?,?,?,?,?,?,?)",
                isWenBen, isYuYin, isInCloud, neirong, luyinshichang, shijian, tixingshijian);
    }

    static void sql(String sql, Object... args) {
        DbManager.getInstance(app());
        DbManager.open();
        DbManager.zhixing(sql, args);
        DbManager.close();
    }

    /** A text memo whose text is its time. */
    static void text(String shijian) {
        insert("yes", "no", "no", shijian, "0", shijian, "");
    }

    static ArrayList<ArrayList<String>> rows(String sql, String... columns) {
        DbManager.getInstance(app());
        DbManager.open();
        ArrayList<ArrayList<String>> rows = DbManager.chaxun(sql, new ArrayList<String>(Arrays.asList(columns)));
        DbManager.close();
        return rows;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static Intent day(String date) {
        return new Intent(app(), OneDayDetail.class).putExtra("date", date);
    }

    /** Runs what the screen has posted, its next frame included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The lists post their paging a second later, from another thread: waits until it is done. */
    static void waitForList(GGListView list) throws InterruptedException {
        for (int i = 0; i < 100 && ((Boolean) ReflectionHelpers.getField(list, "isRefreshing")
                || (Boolean) ReflectionHelpers.getField(list, "isLoading")); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static SharedPreferences session() {
        return app().getSharedPreferences("Session", Context.MODE_PRIVATE);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Picks a menu item and lets the cloud's answers come in. */
    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Registers with ZhuCe, which also logs in. */
    static void zhuCe(String zhanghao, String mima, String nicheng) {
        ZhuCe zhuCe = start(ZhuCe.class, new Intent());
        type(zhuCe, R.id.rili_zhuce_zhanghao_edit, zhanghao);
        type(zhuCe, R.id.rili_zhuce_mima_edit, mima);
        type(zhuCe, R.id.rili_zhuce_mima2_edit, mima);
        type(zhuCe, R.id.rili_zhuce_nicheng, nicheng);
        click(zhuCe, R.id.rili_zhuce_btn_zhuce);
    }

    /** The view of the list's row at this position of its data. */
    static View row(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** A quick horizontal swipe over the screen, across the middle of a view. */
    static void fling(Activity activity, View over, float fromX, float toX) {
        int[] at = new int[2];
        over.getLocationInWindow(at);
        swipe(activity.getWindow().getDecorView(), fromX, at[1] + over.getHeight() / 2, toX, at[1] + over.getHeight() / 2);
    }

    /** A vertical drag over a view, in its own coordinates. */
    static void drag(View view, float fromY, float toY) {
        swipe(view, 100, fromY, 100, toY);
    }

    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        int steps = (int) Math.max(4, Math.abs(toY - fromY) / 100);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps + 10, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }
}

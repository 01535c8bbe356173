/*
 * Robolectric tests for the account screens and the cloud backup. Each test runs against a fresh
 * cloud that cloud(folder) roots in a new temporary folder. Local memos are placed with insert and
 * read with rows, while users() and beiWang() query the cloud through Bmob and wait on idle() for
 * their callbacks. The login session is kept in preferences under SessionUserID and
 * SessionNicheng; registering sets it, and syncing checks it before uploading. Syncing flips a
 * row's isInCloud from no to yes, and later syncs and downloads skip memos already matched.
 */
package com.garvenix.rili;

import static com.garvenix.rili.Rili.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garvenix.rili.bmob.BeiWang;
import com.garvenix.rili.bmob.UserInfo;
import com.garvenix.rili.view.GGListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The account and the cloud backup, on a new cloud folder for each test. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void newCloud() throws Exception {
        // Runs before each test, so no account or cloud memo carries over from one test to the
        // next.
        cloud(folder);
    }

    @Test
    public void registeringSavesTheAccountAndLogsIn() {
        ZhuCe zhuCe = start(ZhuCe.class, new Intent());
        type(zhuCe, R.id.rili_zhuce_zhanghao_edit, "garvenix");
        type(zhuCe, R.id.rili_zhuce_mima_edit, "secret1");
        type(zhuCe, R.id.rili_zhuce_mima2_edit, "secret2");
        type(zhuCe, R.id.rili_zhuce_nicheng, "小明");
        click(zhuCe, R.id.rili_zhuce_btn_zhuce);
        // Mismatched passwords are refused before anything is saved, so no user exists yet.
        assertEquals("两次密码输入不一致，请重新填写！", toast());
        assertEquals(0, users().size());

        type(zhuCe, R.id.rili_zhuce_mima2_edit, "secret1");
        click(zhuCe, R.id.rili_zhuce_btn_zhuce);
        List<UserInfo> users = users();
        assertEquals(1, users.size());
        assertEquals("garvenix secret1 小明", users.get(0).getZhanghao() + " " + users.get(0).getMima() + " " + users.get(0).getNicheng());
        // The session keeps the saved cloud object's id and the nickname.
        assertEquals(users.get(0).getObjectId(), session().getString("SessionUserID", ""));
        assertEquals("小明", session().getString("SessionNicheng", ""));
        // Registration ends with RESULT_OK, which the login screen uses below to finish itself as
        // well.
        assertEquals(Activity.RESULT_OK, shadowOf(zhuCe).getResultCode());
        assertTrue(zhuCe.isFinishing());
    }

    @Test
    public void loggingInNeedsTheRightPassword() {
        // zhuCe registers and logs in. Clearing the session keeps the account in the cloud but
        // logs it out.
        zhuCe("garvenix", "secret1", "小明");
        session().edit().clear().commit();
        DengLu dengLu = start(DengLu.class, new Intent());
        type(dengLu, R.id.rili_denglu_zhanghao_edit, "garvenix");
        type(dengLu, R.id.rili_denglu_mima_edit, "secret2");
        click(dengLu, R.id.rili_denglu_btn_login);
        assertEquals("登录失败，帐号或密码错误，请重新填写！", toast());
        // A failed login keeps the screen open for another try.
        assertFalse(dengLu.isFinishing());

        // Spaces around the right password still log in, so the input is trimmed before it is
        // compared.
        type(dengLu, R.id.rili_denglu_mima_edit, " secret1 ");
        click(dengLu, R.id.rili_denglu_btn_login);
        assertEquals("小明", session().getString("SessionNicheng", ""));
        assertEquals(users().get(0).getObjectId(), session().getString("SessionUserID", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(dengLu).getResultCode());

        DengLu another = start(DengLu.class, new Intent());
        // The login screen's register button opens ZhuCe, and an OK result from it finishes the
        // login screen too.
        click(another, R.id.rili_denglu_btn_zhuce);
        Intent zhuCe = next(another);
        assertEquals(ZhuCe.class.getName(), zhuCe.getComponent().getClassName());
        shadowOf(another).receiveResult(zhuCe, Activity.RESULT_OK, null);
        assertTrue(another.isFinishing());
    }

    @Test
    public void syncingOneMemoSavesItAndMarksItSynced() throws Exception {
        // Only the second voice memo points at a file that exists; the third one's path names no
        // file.
        File amr = new File(app().getFilesDir(), "1.amr");
        Files.write(amr.toPath(), new byte[]{1, 2, 3});
        insert("yes", "no", "no", "买菜", "0", "2026-03-05 09:00:00", "");
        insert("no", "yes", "no", amr.getPath(), "3", "2026-03-05 10:00:00", "");
        insert("no", "yes", "no", "/gone.amr", "2", "2026-03-05 11:00:00", "");
        // Rows show newest first, so position 0 is the missing-file memo, 1 the recorded one and 2
        // the text memo.
        OneDayDetail detail = start(OneDayDetail.class, day("2026-03-05"));
        GGListView list = detail.findViewById(R.id.detail_listview);
        // While logged out, a sync opens the login screen with a toast and uploads nothing.
        tongbu(list, 0);
        assertEquals(DengLu.class.getName(), next(detail).getComponent().getClassName());
        assertEquals("登陆后才能上传数据！请登陆！", toast());

        zhuCe("garvenix", "secret1", "小明");
        tongbu(list, 0);
        // The missing recording makes the upload fail with a network-failure toast, and the
        // loading popup is closed again.
        assertTrue(toast().startsWith("联网失败"));
        assertFalse(detail.loadingPop.isShowing());
        tongbu(list, 2);
        tongbu(list, 1);
        assertEquals("已同步", ((TextView) row(list, 1).findViewById(R.id.onedaydetail_item_tongbu)).getText().toString());
        // By id descending, the rows are the missing, recorded and text memos; only the two
        // uploaded ones are flagged.
        assertEquals("[[no], [yes], [yes]]", rows("select * from BeiWang order by id desc", "isInCloud").toString());
        List<BeiWang> cloud = beiWang();
        assertEquals(2, cloud.size());
        assertEquals("买菜", cloud.get(0).getNeirong());
        // The cloud copy keeps the local row id as a string, along with the session's user id.
        assertEquals("1", cloud.get(0).getSqlite3id());
        assertEquals(session().getString("SessionUserID", ""), cloud.get(0).getUserId());
        String url = cloud.get(1).getNeirong();
        // The voice memo's content becomes the uploaded file's URL, and the file itself is stored
        // in the cloud folder's files directory.
        assertTrue(url, url.startsWith("http://localhost/bmob/") && url.endsWith(".amr"));
        assertTrue(new File(System.getProperty("bmob.dir"), "files").list()[0].endsWith(".amr"));
        // The time text comes back unchanged through a BmobDate, and the length keeps its 3
        // seconds.
        assertEquals("2026-03-05 10:00:00", cloud.get(1).getShijian().getDate());
        assertEquals(3f, cloud.get(1).getLuyinshichang(), 0);
    }

    @Test
    public void syncingAllSkipsSyncedMemos() {
        insert("yes", "no", "no", "a", "0", "2026-03-05 08:00:00", "");
        // b is already flagged as in the cloud, and d belongs to the next day.
        insert("yes", "no", "yes", "b", "0", "2026-03-05 09:00:00", "");
        insert("yes", "no", "no", "c", "0", "2026-03-05 10:00:00", "");
        insert("yes", "no", "no", "d", "0", "2026-03-06 08:00:00", "");
        zhuCe("garvenix", "secret1", "小明");
        OneDayDetail detail = start(OneDayDetail.class, day("2026-03-05"));
        shadowOf(detail).clickMenuItem(R.id.onedaydetail_action_tongbu);
        // The loading popup stays up until idle() runs the queued work.
        assertTrue(detail.loadingPop.isShowing());
        idle();
        assertFalse(detail.loadingPop.isShowing());
        // Only the picked day's unsynced rows went up, a and c. So the cloud holds 2, and the next
        // day's row stays no.
        assertEquals("[[yes], [yes], [yes], [no]]", rows("select * from BeiWang order by id", "isInCloud").toString());
        assertEquals("[yes, yes, yes]", isInCloud(detail.data));
        assertEquals(2, beiWang().size());

        // The all-days list syncs the remaining row, d, bringing the cloud to 3. A second sync
        // finds nothing, shows exactly one toast and uploads nothing.
        BenDiBeiWang bendi = start(BenDiBeiWang.class, new Intent());
        menu(bendi, R.id.bendi_action_tongbu);
        assertEquals("[yes, yes, yes, yes]", isInCloud(bendi.data));
        assertEquals(3, beiWang().size());
        assertFalse(bendi.loadingPop.isShowing());
        int toasts = ShadowToast.shownToastCount();
        menu(bendi, R.id.bendi_action_tongbu);
        assertEquals("所有数据都已同步过，没有可同步数据！", toast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(bendi.loadingPop.isShowing());
        assertEquals(3, beiWang().size());
    }

    @Test
    public void theCloudListShowsOnlyTheUsersMemos() throws Exception {
        // Without a session, the cloud list refuses with a toast and finishes.
        YunBeiFen loggedOut = start(YunBeiFen.class, new Intent());
        assertEquals("未登陆不能查看云备份记录！", toast());
        assertTrue(loggedOut.isFinishing());

        // Another account uploads one memo first, so the list has to filter by user; registering
        // again switches the session to the second account.
        zhuCe("another", "secret1", "小红");
        insert("yes", "no", "no", "not mine", "0", "2026-04-01 08:00:00", "");
        menu(start(BenDiBeiWang.class, new Intent()), R.id.bendi_action_tongbu);
        zhuCe("garvenix", "secret1", "小明");
        for (int i = 1; i <= 11; i++) {
            text(String.format("2026-03-%02d 08:00:00", i));
        }
        // This sync skips the other account's row, already flagged yes, and uploads the eleven new
        // ones.
        menu(start(BenDiBeiWang.class, new Intent()), R.id.bendi_action_tongbu);

        YunBeiFen yun = start(YunBeiFen.class, new Intent());
        GGListView list = yun.findViewById(R.id.yunbeifen_listview);
        assertEquals(View.GONE, yun.findViewById(R.id.yunbeifen_wushuju).getVisibility());
        // Ten rows per page, newest first; one more page brings the eleventh, which is the oldest.
        assertEquals(10, yun.data.size());
        assertEquals("2026-03-11 08:00:00", ((TextView) row(list, 0).findViewById(R.id.yunbeifen_item_shijian)).getText().toString());
        MemoListTest.loadMore(list, 10);
        assertEquals(11, yun.data.size());
        assertEquals("2026-03-01 08:00:00", yun.data.get(10).get("shijian"));
        MemoListTest.refresh(list);
        // A refresh with nothing newer only shows a toast.
        assertEquals("没有更新内容了！", toast());

        // A rightward fling on the row's time reveals its delete control, and the click removes
        // the row from the list.
        fling(yun, row(list, 0).findViewById(R.id.yunbeifen_item_shijian), 40, 200);
        row(list, 0).findViewById(R.id.yunbeifen_item_delte_ll).performClick();
        idle();
        assertEquals(10, yun.data.size());
        // Twelve is the other account's memo plus these eleven.
        assertEquals(12, beiWang().size());
    }

    @Test
    public void downloadingAddsTheMissingMemosOnce() {
        zhuCe("garvenix", "secret1", "小明");
        insert("yes", "no", "no", "a", "0", "2026-03-05 08:00:00", "");
        insert("yes", "no", "no", "b", "0", "2026-03-05 09:00:00", "");
        menu(start(BenDiBeiWang.class, new Intent()), R.id.bendi_action_tongbu);
        // Deleting a synced row locally leaves its cloud copy, which the download then brings
        // back.
        sql("delete from BeiWang where neirong = ?", "a");

        YunBeiFen yun = start(YunBeiFen.class, new Intent());
        menu(yun, R.id.yunbeifen_action_xiazai);
        assertEquals("所有内容下载成功！", toast());
        // The restored memo gets a new id after b and comes back flagged as in the cloud.
        assertEquals("[[b, yes], [a, yes]]", rows("select * from BeiWang order by id", "neirong", "isInCloud").toString());
        // A second download finds every cloud memo already present locally, so nothing is added.
        menu(yun, R.id.yunbeifen_action_xiazai);
        assertEquals("所有内容已下载过，无需再次下载！", toast());
        assertEquals(2, rows("select * from BeiWang", "id").size());
    }

    /**
     * Clicks the row's sync control and idles so the upload callbacks finish before the caller
     * checks.
     */
    private static void tongbu(GGListView list, int position) {
        row(list, position).findViewById(R.id.onedaydetail_item_tongbu).performClick();
        idle();
    }

    /**
     * Collects the isInCloud value of each adapter row, in list order.
     */
    private static String isInCloud(List<java.util.Map<String, Object>> data) {
        List<Object> flags = new ArrayList<Object>();
        for (java.util.Map<String, Object> row : data) {
            flags.add(row.get("isInCloud"));
        }
        return flags.toString();
    }

    private static List<UserInfo> users() {
        final List<UserInfo> found = new ArrayList<UserInfo>();
        new BmobQuery<UserInfo>().findObjects(new FindListener<UserInfo>() {
            @Override
            public void done(List<UserInfo> list, BmobException e) {
                found.addAll(list);
            }
        });
        // The query answers through a callback, so idle() must run before the list is returned.
        idle();
        return found;
    }

    /** The cloud's memos, oldest first. */
    private static List<BeiWang> beiWang() {
        final List<BeiWang> found = new ArrayList<BeiWang>();
        BmobQuery<BeiWang> query = new BmobQuery<BeiWang>();
        // Sorted by memo time, ascending, so index 0 is the oldest.
        query.order("shijian");
        query.findObjects(new FindListener<BeiWang>() {
            @Override
            public void done(List<BeiWang> list, BmobException e) {
                found.addAll(list);
            }
        });
        idle();
        return found;
    }
}

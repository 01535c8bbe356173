/*
 * Pins down the rules the app rests on by asserting worked cases. YanZheng weighs text with
 * Chinese characters at 1 and every other character at 0.5, and checks account, password, nickname
 * and joke lengths against those weights. DbManager returns columns in the order they are asked
 * for and undoes a batch in which one statement fails. OneDayDetail covers one whole day, and its
 * paging compares strictly against the first and last times it shows.
 */
package com.garvenix.rili;

import static com.garvenix.rili.Rili.*;
import static org.junit.Assert.*;

import android.database.SQLException;

import com.garvenix.rili.db.DbManager;
import com.garvenix.rili.yanzheng.YanZheng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The rules the app rests on: the account rules, the query's column order and the paging bounds. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final YanZheng yanZheng = YanZheng.getInstance();

    /**
     * new char[count] holds count NUL characters, and each one is replaced by the text, so
     * times("a", 3) gives "aaa".
     */
    private static String times(String text, int count) {
        return new String(new char[count]).replace("\0", text);
    }

    @Test
    public void chineseCountsOneAndAnythingElseHalf() {
        assertEquals(2.0, YanZheng.length("ab中"), 0);
        // The full-width stop counts as half, like the space and the "a": 0.5 + 0.5 + 0.5 = 1.5.
        assertEquals(1.5, YanZheng.length(" 。a"), 0);
    }

    @Test
    public void anAccountWeighsThreeToTwelveOnceTrimmed() {
        // "abcde" weighs 2.5, below 3. The next line passes at 3 because the surrounding spaces
        // are trimmed before weighing.
        assertFalse(yanZheng.zhanghao("abcde"));
        assertTrue(yanZheng.zhanghao("  abcdef  "));
        assertTrue(yanZheng.zhanghao("帐号名"));
        assertTrue(yanZheng.zhanghao(times("a", 24)));
        // 25 "a" weigh 12.5, just over 12, and 13 Chinese characters weigh 13.
        assertFalse(yanZheng.zhanghao(times("a", 25)));
        assertFalse(yanZheng.zhanghao(times("中", 13)));
    }

    @Test
    public void aPasswordWeighsThreeToNineOnceTrimmed() {
        assertFalse(yanZheng.mima("abcde"));
        assertTrue(yanZheng.mima(" abcdef "));
        assertTrue(yanZheng.mima(times("a", 18)));
        assertFalse(yanZheng.mima(times("a", 19)));
    }

    @Test
    public void aNicknameWeighsTwoToEightSpacesIncluded() {
        assertFalse(yanZheng.nicheng("小"));
        // Spaces are not trimmed here: " 小 " weighs 0.5 + 1 + 0.5 = 2, while "abc" only weighs
        // 1.5.
        assertTrue(yanZheng.nicheng(" 小 "));
        assertFalse(yanZheng.nicheng("abc"));
        assertTrue(yanZheng.nicheng(times("中", 8)));
        assertFalse(yanZheng.nicheng(times("中", 8) + " "));
    }

    @Test
    public void aJokeWeighsTenOnceTrimmed() {
        // Untrimmed, this text weighs 12.5; trimmed, it weighs 9.5 and fails, while 20 "a" weigh
        // 10 and pass.
        assertFalse(yanZheng.xiaohua("   " + times("a", 19) + "   "));
        assertTrue(yanZheng.xiaohua(times("a", 20)));
        assertTrue(yanZheng.xiaohua(times("笑", 10)));
    }

    @Test
    public void aQueryReturnsTheColumnsInTheOrderAsked() {
        insert("yes", "no", "no", "买菜", "0", "2026-03-05 09:00:00", "2026-03-05 08:00:00");
        assertEquals("[[2026-03-05 08:00:00, 买菜, 1, yes]]",
                rows("select * from BeiWang", "tixingshijian", "neirong", "id", "isWenBen").toString());
    }

    @Test
    public void aFailingBatchIsRolledBackAndTold() {
        text("2026-03-05 09:00:00");
        DbManager.getInstance(app());
        DbManager.open();
        try {
            // The second statement names a missing table, so the SQLException comes out and the
            // first delete is undone. fail() is reached only if no exception is thrown.
            DbManager.piliangZhixing(new ArrayList<String>(Arrays.asList("delete from BeiWang", "delete from NoSuchTable")));
            fail();
        } catch (SQLException expected) {
        } finally {
            DbManager.close();
        }
        assertEquals(1, rows("select * from BeiWang", "id").size());
    }

    @Test
    public void aDayRunsToItsLastSecondAndPagesStrictlyPastItsAnchors() {
        text("2026-03-04 23:59:59");
        text("2026-03-05 00:00:00");
        text("2026-03-05 12:00:00");
        for (int i = 1; i <= 9; i++) {
            text("2026-03-05 12:00:0" + i);
        }
        text("2026-03-05 12:00:01");
        text("2026-03-05 23:59:59");
        text("2026-03-06 00:00:00");
        OneDayDetail detail = start(OneDayDetail.class, day("2026-03-05"));
        // 13 rows fall within 2026-03-05, from 00:00:00 to 23:59:59. The first page is the 10
        // newest, from 23:59:59 down to the first of the two 12:00:01 rows.
        assertEquals(10, detail.data.size());
        assertEquals("2026-03-05 23:59:59", detail.data.get(0).get("shijian"));
        assertEquals("2026-03-05 12:00:01", detail.data.get(9).get("shijian"));

        // Message 3 loads older rows strictly before the last shown time, 12:00:01. It adds only
        // 12:00:00 and 00:00:00, so the duplicate 12:00:01 never appears and the list stops at 12
        // rows.
        detail.mHandler.sendEmptyMessage(3);
        idle();
        assertEquals(12, detail.data.size());
        assertEquals("2026-03-05 00:00:00", detail.data.get(11).get("shijian"));
        int anchorSecond = 0;
        for (Map<String, Object> row : detail.data) {
            anchorSecond += row.get("shijian").equals("2026-03-05 12:00:01") ? 1 : 0;
        }
        assertEquals(1, anchorSecond);

        text("2026-03-05 23:59:59");
        // Message 2 looks for rows strictly after the top time, 23:59:59. The new row with that
        // same time is not found, so the toast shows and the size stays 12.
        detail.mHandler.sendEmptyMessage(2);
        idle();
        assertEquals("没有更新的内容了！", toast());
        assertEquals(12, detail.data.size());
    }
}

/*
 * Robolectric tests for the one-day list and the all-days local list. They cover paging ten rows
 * at a time, loading newer rows by pulling down and older rows by scrolling up, revealing delete
 * with a sideways fling, and where row ads appear. Memos are added with text, and the static
 * loadMore and refresh helpers are shared with CloudTest.
 */
package com.garvenix.rili;

import static com.garvenix.rili.Rili.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.garvenix.rili.view.GGListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The local lists, their paging, deleting and row ads. */
@RunWith(RobolectricTestRunner.class)
public class MemoListTest {

    @Test
    public void aDayShowsItsTenNewestThenOlderAndNewerRows() throws Exception {
        // Twelve memos on one day, one second apart, plus one on each neighbouring day that the
        // day list must leave out.
        for (int i = 0; i < 12; i++) {
            text(String.format("2026-03-05 10:00:%02d", i));
        }
        text("2026-03-04 23:59:59");
        text("2026-03-06 00:00:00");
        // The date is passed without zero padding, yet it still matches the padded times.
        OneDayDetail detail = start(OneDayDetail.class, day("2026-3-5"));
        GGListView list = detail.findViewById(R.id.detail_listview);
        assertEquals(10, detail.data.size());
        assertEquals("2026-03-05 10:00:11", shown(list, 0));
        // Newest first, so the first page holds seconds 11 down to 02, ten rows.
        assertEquals("2026-03-05 10:00:02", detail.data.get(9).get("shijian"));

        // Loading more brings only the last two, seconds 01 and 00, and no neighbouring-day rows.
        loadMore(list, detail.data.size());
        assertEquals(12, detail.data.size());
        assertEquals("2026-03-05 10:00:00", detail.data.get(11).get("shijian"));

        text("2026-03-05 11:00:00");
        // A refresh adds only rows newer than the current top and puts the new one first; a second
        // refresh adds nothing and shows a toast.
        refresh(list);
        assertEquals(13, detail.data.size());
        assertEquals("2026-03-05 11:00:00", shown(list, 0));
        refresh(list);
        assertEquals("没有更新的内容了！", toast());
        assertEquals(13, detail.data.size());
    }

    @Test
    public void theLocalListPagesOverAllDays() throws Exception {
        BenDiBeiWang empty = start(BenDiBeiWang.class, new Intent());
        // With no rows, the empty-state view shows instead of the list.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.bendi_wushuju).getVisibility());
        for (int i = 1; i <= 11; i++) {
            text(String.format("2026-03-%02d 08:00:00", i));
        }
        BenDiBeiWang bendi = start(BenDiBeiWang.class, new Intent());
        GGListView list = bendi.findViewById(R.id.detail_listview);
        assertEquals(View.GONE, bendi.findViewById(R.id.bendi_wushuju).getVisibility());
        assertEquals(10, bendi.data.size());
        // The list spans days: the newest of the eleven comes first, and paging brings the oldest
        // as the eleventh.
        assertEquals("2026-03-11 08:00:00", shown(list, 0));

        loadMore(list, 10);
        assertEquals(11, bendi.data.size());
        assertEquals("2026-03-01 08:00:00", bendi.data.get(10).get("shijian"));
        text("2026-04-01 08:00:00");
        refresh(list);
        assertEquals("2026-04-01 08:00:00", shown(list, 0));
        refresh(list);
        // The second refresh finds nothing newer, so the count stays at 12.
        assertEquals(12, bendi.data.size());
    }

    @Test
    public void aRightFlingShowsDeleteWhichDeletesTheRow() {
        text("2026-03-05 09:00:00");
        text("2026-03-05 10:00:00");
        OneDayDetail detail = start(OneDayDetail.class, day("2026-03-05"));
        GGListView list = detail.findViewById(R.id.detail_listview);
        // Delete starts hidden, and a rightward fling on the row reveals it.
        assertEquals(View.GONE, deleteOf(list, 0).getVisibility());
        fling(detail, shijianOf(list), 40, 200);
        assertEquals(View.VISIBLE, deleteOf(list, 0).getVisibility());
        // The 10:00 row is first because it is newest; deleting it leaves only the 09:00 row in
        // both the table and the list.
        deleteOf(list, 0).performClick();
        idle();
        assertEquals(1, detail.data.size());
        assertEquals("[[2026-03-05 09:00:00]]", rows("select * from BeiWang", "shijian").toString());
        // A fling the other way hides the delete control again.
        fling(detail, shijianOf(list), 200, 40);
        assertEquals(View.GONE, deleteOf(list, 0).getVisibility());

        BenDiBeiWang bendi = start(BenDiBeiWang.class, new Intent());
        list = bendi.findViewById(R.id.detail_listview);
        fling(bendi, shijianOf(list), 40, 200);
        deleteOf(list, 0).performClick();
        idle();
        assertEquals(0, rows("select * from BeiWang", "id").size());
        assertEquals(0, bendi.data.size());
        // Removing the last row brings the empty-state view back.
        assertEquals(View.VISIBLE, bendi.findViewById(R.id.bendi_wushuju).getVisibility());
    }

    @Test
    public void everyOtherRowHoldsAnAd() {
        text("2026-03-05 08:00:00");
        text("2026-03-05 09:00:00");
        text("2026-03-05 10:00:00");
        OneDayDetail detail = start(OneDayDetail.class, day("2026-03-05"));
        GGListView list = detail.findViewById(R.id.detail_listview);
        // Rebinding the rows lets the adapter place its ads before they are checked.
        detail.adapter.notifyDataSetChanged();
        idle();
        for (int i = 0; i < 3; i++) {
            ViewGroup ad = row(list, i).findViewById(R.id.onedaydetail_baidu_ad);
            // Even positions hold one ad view and odd positions an empty container: 0 and 2 have
            // ads, 1 has none.
            assertEquals(i % 2 == 0 ? 1 : 0, ad.getChildCount());
            assertEquals(i % 2 == 0, ad.getChildAt(0) instanceof AdView);
        }
    }

    private static String shown(GGListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.onedaydetail_item_shijian)).getText().toString();
    }

    /** The first row's time, where a swipe touches no button. */
    private static View shijianOf(GGListView list) {
        return row(list, 0).findViewById(R.id.onedaydetail_item_shijian);
    }

    private static View deleteOf(GGListView list, int position) {
        return row(list, position).findViewById(R.id.onedaydetail_item_delte_ll);
    }

    /** Scrolls to the last row and pushes the list up. */
    static void loadMore(GGListView list, int rows) throws InterruptedException {
        // Position 0 is the header, so header count plus rows minus 1 is the last data row; with
        // one header and 10 rows that is position 10.
        list.setSelection(list.getHeaderViewsCount() + rows - 1);
        idle();
        View last = row(list, rows - 1);
        // The drag goes from that row's middle up to y 0. GGListView records a negative move and
        // asks for more once scrolling stops at the footer.
        drag(list, last.getTop() + last.getHeight() / 2, 0);
        waitForList(list);
    }

    /** Drags the list back to its top, then pulls it down. */
    static void refresh(GGListView list) throws InterruptedException {
        // The first drag brings the list back to the top, because GGListView judges the top at the
        // press. The second drag then starts at the top and moves 400 - 100 = 300 pixels, past its
        // 100-pixel threshold.
        drag(list, 100, 3000);
        drag(list, 100, 400);
        waitForList(list);
    }
}

/*
 * Robolectric tests for playing voice memos on the local and cloud lists, and for the menu items
 * that move between screens. Recordings are small files registered with ShadowMediaPlayer as 3000
 * ms long, so playback can prepare and finish on the shadow clock. OneDayDetail keeps one
 * MediaPlayer with nowPlayPosition and playState, read here directly or by reflection. Tapping
 * another row releases the current player before the next one plays, and tapping the playing row
 * stops it. The home item finishes each of the four screens checked.
 */
package com.garvenix.rili;

import static com.garvenix.rili.Rili.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenix.rili.view.GGListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Playing voice memos, and the menus between the lists. */
@RunWith(RobolectricTestRunner.class)
public class PlayAndMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tappingAVoiceMemoPlaysItAndTappingAgainStopsIt() throws Exception {
        // Rows show newest first: position 0 is the missing file, 1 is b with a length of 4, and 2
        // is a with a length of 3.
        insert("no", "yes", "no", recording("a.amr"), "3", "2026-03-05 09:00:00", "");
        insert("no", "yes", "no", recording("b.amr"), "4", "2026-03-05 10:00:00", "");
        insert("no", "yes", "no", "/gone.amr", "5", "2026-03-05 11:00:00", "");
        OneDayDetail detail = start(OneDayDetail.class, day("2026-03-05"));
        GGListView list = detail.findViewById(R.id.detail_listview);
        tap(list, 1, R.id.onedaydetail_item_yuyin);
        assertEquals("播放中", miaoshu(list, 1, R.id.onedaydetail_item_yuyin_miaoshu));
        ImageView yinbo = row(list, 1).findViewById(R.id.onedaydetail_item_yuyin_yinbo);
        // The playing row swaps its wave image for the animated one.
        assertEquals(R.drawable.yuyin_yinbo_dong, shadowOf(yinbo.getDrawable()).getCreatedFromResId());
        assertEquals(1, detail.nowPlayPosition);
        MediaPlayer first = ReflectionHelpers.getField(detail, "mediaPlayer");

        tap(list, 2, R.id.onedaydetail_item_yuyin);
        assertEquals(2, detail.nowPlayPosition);
        assertEquals("播放中", miaoshu(list, 2, R.id.onedaydetail_item_yuyin_miaoshu));
        // Starting row 2 released the first player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Tapping the playing row stops and releases its player, and the label returns to the
        // stored length, 3 followed by 's.
        tap(list, 2, R.id.onedaydetail_item_yuyin);
        assertFalse(detail.playState);
        assertEquals(3f, Float.parseFloat(miaoshu(list, 2, R.id.onedaydetail_item_yuyin_miaoshu).replace("'s", "")), 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(detail, "mediaPlayer")).getState());
        tap(list, 1, R.id.onedaydetail_item_yuyin);
        // Four seconds on the shadow clock pass the 3000 ms media length, so playback completes
        // and the player is released without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(detail.playState);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(detail, "mediaPlayer")).getState());

        // A missing file gives a toast and never starts playing.
        tap(list, 0, R.id.onedaydetail_item_yuyin);
        assertEquals("文件不存在或已被删除！", toast());
        assertFalse(detail.playState);
    }

    @Test
    public void theCloudListPlaysTheUploadedRecording() throws Exception {
        cloud(folder);
        zhuCe("garvenix", "secret1", "小明");
        insert("no", "yes", "no", recording("a.amr"), "3", "2026-03-05 09:00:00", "");
        // Syncing uploads the recording, so the cloud row's content becomes a URL.
        menu(start(BenDiBeiWang.class, new Intent()), R.id.bendi_action_tongbu);
        YunBeiFen yun = start(YunBeiFen.class, new Intent());
        String url = (String) yun.data.get(0).get("neirong");
        // The URL gets its own media info so the shadow player knows it as a 3000 ms source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        GGListView list = yun.findViewById(R.id.yunbeifen_listview);
        tap(list, 0, R.id.yunbeifen_item_yuyin);
        // The cloud list plays from the URL and shows the playing label.
        assertTrue(yun.playState);
        assertEquals("播放中", miaoshu(list, 0, R.id.yunbeifen_item_yuyin_miaoshu));
    }

    @Test
    public void menusMoveBetweenTheLists() throws Exception {
        cloud(folder);
        zhuCe("garvenix", "secret1", "小明");
        OneDayDetail detail = start(OneDayDetail.class, day("2026-03-05"));
        // The day screen links to the cloud list and to the all-days list, and those two link to
        // each other.
        assertOpens(detail, R.id.onedaydetail_action_chakan, YunBeiFen.class);
        assertOpens(detail, R.id.onedaydetail_action_bendiku, BenDiBeiWang.class);
        BenDiBeiWang bendi = start(BenDiBeiWang.class, new Intent());
        assertOpens(bendi, R.id.bendi_action_wangku, YunBeiFen.class);
        YunBeiFen yun = start(YunBeiFen.class, new Intent());
        assertOpens(yun, R.id.yunbeifen_action_bendi, BenDiBeiWang.class);
        // android.R.id.home finishes each screen, PickTime included.
        for (Activity screen : new Activity[]{detail, bendi, yun, start(PickTime.class, new Intent())}) {
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }

    private static void assertOpens(Activity screen, int item, Class<?> opened) {
        // Clicks the menu item and checks the class of the next activity started.
        shadowOf(screen).clickMenuItem(item);
        assertEquals(opened.getName(), next(screen).getComponent().getClassName());
    }

    /** A recording in the app's files that the player knows. */
    private static String recording(String name) throws Exception {
        // Writes three bytes into the app's files directory and registers the path as a 3000 ms
        // source with no prepare delay.
        File file = new File(app().getFilesDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return file.getPath();
    }

    private static void tap(GGListView list, int position, int id) {
        // Idles after the click so the player's callbacks run before the caller checks.
        row(list, position).findViewById(id).performClick();
        idle();
    }

    private static String miaoshu(GGListView list, int position, int id) {
        // Reads a row label, such as the playing text or the stored length.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}

/*
 * Tests of the folder and video screens, run on real MP4 clips scanned into the media provider
 * registered under "media": A holds two clips, and B and C hold one each. Each test builds
 * MainActivity or VideoActivity and waits until the list has an adapter. It then acts as a user
 * would, through row taps, dialog buttons, and contextual action bar items that it reaches through
 * the ListView's private action-mode fields. The delete tests hold back AsyncTask work so the main
 * thread can change the selection and lay the list out while a delete is pending. Afterwards they
 * check the list, the files on disk and what the media queries still return.
 */
package planet.sky.lightzx.hd.videoplayer;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import planet.sky.lightzx.hd.videoplayer.Activity.MainActivity;
import planet.sky.lightzx.hd.videoplayer.Activity.VideoActivity;
import planet.sky.lightzx.hd.videoplayer.Activity.VideoPlayActivity;
import planet.sky.lightzx.hd.videoplayer.Adapter.FolderAdapter;
import planet.sky.lightzx.hd.videoplayer.Model.Folder;
import planet.sky.lightzx.hd.videoplayer.Model.Video;
import planet.sky.lightzx.hd.videoplayer.Utils.VideoandFoldersUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folder and video lists through the fragments as MainActivity and VideoActivity host them. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * TemporaryFolder gives each test a fresh root, so files deleted by one test are back for the
     * next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;

    @Before
    public void scanVideos() throws Exception {
        // Files are copied before the scan because scan only records the files that exist when it
        // walks the folder.
        root = tmp.getRoot();
        for (String path : new String[]{"A/a1.mp4", "A/a2.mp4", "B/b1.mp4", "C/c1.mp4"}) {
            Host.copyClip(root, path);
        }
        // The provider is registered before any activity is built, so the screens' queries find
        // the four clips.
        Robolectric.setupContentProvider(MediaProvider.class, "media").scan(root);
        // Each test starts with the ad flag set; the folder-tap test also runs with it cleared.
        Planet_ConstActivity.isActive_adMob = true;
    }

    /**
     * Rows can only be read once the list has an adapter, so this idles the main looper until one
     * is set and returns the same ListView.
     */
    private static ListView loaded(android.app.Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.listview);
        Host.idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks a contextual action bar item as the list's action mode hands it on. */
    private static void clickAction(ListView list, int itemId) {
        // mChoiceActionMode is set only while a modal multi-choice selection is active, which
        // setItemChecked starts, so a caller must check at least one row first. The item is then
        // handed to the list's callback as a tap on the action bar would hand it.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        ActionMode.Callback callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        callback.onActionItemClicked(mode, new RoboMenuItem(itemId));
    }

    /** Background tasks then run only when the test says, so the main thread can act between. */
    private static PausedExecutorService pauseTasks() {
        // From here on, AsyncTask work is queued on this executor and runs only at runAll, so the
        // test can act on the main thread while it waits.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    /** A layout pass, as a scroll or a resize brings. */
    private static void layOut(ListView list) {
        // Growing the bottom by one pixel changes the bounds, so View.layout calls onLayout
        // instead of skipping a pass with unchanged bounds.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
    }

    private VideoActivity videosOf(String folder) {
        // These are the extras the folder tap puts in its intent: the folder's path, and its name,
        // which becomes the screen's title.
        Intent intent = new Intent().putExtra("path", new File(root, folder).getPath()).putExtra("name", folder);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void launcherListsFoldersWithTheirCounts() throws Exception {
        ListView list = loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Three rows, one per folder with videos, in the order A, B, C.
        assertEquals(3, list.getChildCount());
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText());
        // A holds two clips and C one; the count is shown with the "Videos : " prefix.
        assertEquals("Videos : 2", ((TextView) list.getChildAt(0).findViewById(R.id.videoCount)).getText());
        assertEquals("Videos : 1", ((TextView) list.getChildAt(2).findViewById(R.id.videoCount)).getText());
    }

    @Test
    public void tappingAFolderOpensItsVideosWithAndWithoutAds() throws Exception {
        // The tap must open the same screen whether the ad flag is set or cleared.
        for (boolean ads : new boolean[]{true, false}) {
            Planet_ConstActivity.isActive_adMob = ads;
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView folders = loaded(main);
            // Position 1 is folder B, so the opened screen must show B's single clip.
            folders.performItemClick(folders.getChildAt(1), 1, 0);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
            // The launcher finishes itself when it opens a folder.
            assertTrue(main.isFinishing());
            VideoActivity videos = Robolectric.buildActivity(VideoActivity.class, opened).setup().get();
            ListView list = loaded(videos);
            assertEquals("B", videos.getTitle());
            assertEquals(1, list.getCount());
            assertEquals("b1.mp4", ((Video) list.getItemAtPosition(0)).getName());
        }
    }

    @Test
    public void allVideosListsEveryVideoWithItsDetails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.all_videos);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // "All Videos" opens VideoActivity with no extras at all, and that screen then lists every
        // scanned video under the title "All Videos".
        assertNull(opened.getExtras());
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class, opened).setup().get();
        ListView list = loaded(videos);
        assertEquals("All Videos", videos.getTitle());
        assertEquals(4, list.getCount());
        assertEquals("a1.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText());
        // The duration comes from the provider's duration column in milliseconds and is shown as
        // mm:ss. The resolution comes from its resolution column.
        assertEquals("00:02", ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText());
        assertEquals("64x36", ((TextView) list.getChildAt(0).findViewById(R.id.resolution)).getText());
    }

    @Test
    public void folderDetailsForOneAndForSeveral() throws Exception {
        ListView list = loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Checking row 0 starts the action mode that clickAction needs.
        list.setItemChecked(0, true);
        clickAction(list, R.id.menu_details);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A", text(dialog, R.id.folder_name));
        assertEquals(new File(root, "A").getPath(), text(dialog, R.id.folder_path));
        assertEquals("2", text(dialog, R.id.total_videos));
        // The test expects each clip to be 2911 bytes, so folder A is 2 × 2911 = 5822 bytes, and
        // 5822 / 1024 ≈ 5.69, which is shown as "5.7 KiB".
        assertEquals("5.7 KiB", text(dialog, R.id.size));
        // With two folders checked, the mode title counts them, and the details dialog switches to
        // totals.
        list.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals("2 selected", mode.getTitle().toString());
        clickAction(list, R.id.menu_details);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("2", text(dialog, R.id.total_selected));
        // A and B hold three clips: 3 × 2911 = 8733 bytes, and 8733 / 1024 ≈ 8.53 KiB.
        assertEquals("8.5 KiB", text(dialog, R.id.video_size));
    }

    @Test
    public void deletingTheFirstAndLastFoldersKeepsOnlyTheMiddle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = loaded(main);
        // A and C are checked, leaving B, the middle row, unchecked.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        clickAction(list, R.id.menu_delete);
        // Cancel must touch neither the files nor the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(new File(root, "A/a1.mp4").exists());
        assertEquals(3, list.getAdapter().getCount());
        // The selection survives the cancel, so the same action can be asked for again.
        clickAction(list, R.id.menu_delete);
        assertEquals("Delete Folder", text(ShadowDialog.getLatestDialog(), R.id.title_text));
        // The tasks are paused before OK, so the delete's background work stays pending until
        // runAll.
        PausedExecutorService tasks = pauseTasks();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // while the delete runs, a new selection starts and the list lays out
        list.setItemChecked(1, true);
        // runAll lets the delete finish. The layout pass and the wait then let the list show what
        // is left.
        tasks.runAll();
        layOut(list);
        Host.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("B", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText());
        assertTrue(new File(root, "B/b1.mp4").exists());
        assertFalse(new File(root, "A/a2.mp4").exists());
        assertFalse(new File(root, "C/c1.mp4").exists());
        // fetchAllVideos reads the provider, so this checks that the deleted clips' rows are gone
        // from the media data as well as from disk.
        List<Video> left = new VideoandFoldersUtility(main).fetchAllVideos();
        assertEquals(1, left.size());
        assertEquals("b1.mp4", left.get(0).getName());
    }

    @Test
    public void deleteFolderRemovesOneFolderOrNeighboursAnywhereInTheList() {
        List<Folder> folders = new ArrayList<>();
        for (String name : new String[]{"A", "B", "C", "D"}) {
            folders.add(new Folder(name, "/" + name));
        }
        FolderAdapter adapter = new FolderAdapter(RuntimeEnvironment.getApplication(), folders);
        // This first removes the head of the list by its path, then two adjacent folders in the
        // middle, which leaves only D.
        adapter.deleteFolder(Arrays.asList("/A"));
        adapter.deleteFolder(Arrays.asList("/B", "/C"));
        assertEquals(1, adapter.getCount());
        assertEquals("D", ((Folder) adapter.getItem(0)).getName());
    }

    @Test
    public void videoInfoForOneAndForSeveral() throws Exception {
        // Folder A lists a1.mp4 and a2.mp4, so row 1 is a2.
        ListView list = loaded(videosOf("A"));
        list.setItemChecked(1, true);
        clickAction(list, R.id.info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is the file name without its extension, as the provider's scan stores it.
        assertEquals("a2", text(dialog, R.id.video_title));
        assertEquals("a2.mp4", text(dialog, R.id.video_name));
        assertEquals(new File(root, "A/a2.mp4").getPath(), text(dialog, R.id.video_path));
        assertEquals("video/mp4", text(dialog, R.id.video_mime));
        assertEquals("64x36", text(dialog, R.id.video_resolution));
        assertEquals("00:02", text(dialog, R.id.video_duration));
        // One clip: 2911 / 1024 ≈ 2.84, which is shown as "2.8 KiB".
        assertEquals("2.8 KiB", text(dialog, R.id.video_size));
        // With both of A's clips checked, the dialog shows the count and the sum: 5822 bytes, or
        // 5.7 KiB.
        list.setItemChecked(0, true);
        clickAction(list, R.id.info);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("2", text(dialog, R.id.total_selected));
        assertEquals("5.7 KiB", text(dialog, R.id.video_size));
    }

    @Test
    public void deletingAVideoRemovesItAndEndsTheSelection() throws Exception {
        VideoActivity videos = videosOf("A");
        ListView list = loaded(videos);
        // a1 is checked for deletion, and the delete runs with the tasks held.
        list.setItemChecked(0, true);
        clickAction(list, R.id.delete);
        PausedExecutorService tasks = pauseTasks();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // while the delete runs, one more row is checked and the list lays out
        list.setItemChecked(1, true);
        tasks.runAll();
        layOut(list);
        // Only a2 is left, on disk and in the provider's rows for A.
        Host.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("a2.mp4", ((Video) list.getItemAtPosition(0)).getName());
        assertFalse(new File(root, "A/a1.mp4").exists());
        assertEquals(1, new VideoandFoldersUtility(videos).fetchVideosByFolder(new File(root, "A").getPath()).size());
        // The delete ends the action mode, even though another row was checked while it was
        // pending.
        assertNull(ReflectionHelpers.getField(list, "mChoiceActionMode"));
    }

    @Test
    public void playingAsksForWriteSettingsThenOpensThePlayerOnTheList() throws Exception {
        VideoActivity videos = videosOf("A");
        ListView list = loaded(videos);
        AppOpsManager appOps = (AppOpsManager) videos.getSystemService(Context.APP_OPS_SERVICE);
        // The write-settings app-op is denied, so the tap must ask for the permission instead of
        // opening the player.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), videos.getPackageName(), AppOpsManager.MODE_ERRORED);
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("Permission is required", ShadowToast.getTextOfLatestToast());
        Intent asked = shadowOf(videos).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", asked.getAction());
        // A canceled answer from the settings screen gives a second, different toast.
        shadowOf(videos).receiveResult(asked, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("This permission is required.", ShadowToast.getTextOfLatestToast());

        // Once the op is allowed, the same tap opens the player. It carries the tapped index and
        // folder A's two videos in the "video_info" bundle.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), videos.getPackageName(), AppOpsManager.MODE_ALLOWED);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        Bundle info = play.getBundleExtra("video_info");
        assertEquals(1, info.getInt("video_index"));
        assertEquals(2, ((List<?>) info.getSerializable("video_list")).size());
    }
}

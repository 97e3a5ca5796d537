/*
 * Tests of the media data the app reads. They check which folder each scanned video belongs to,
 * and how a file is turned into a content URI when it is already known, when it is not yet known,
 * and when it is missing. They also check the byte-count text used in the details dialogs.
 */
package planet.sky.lightzx.hd.videoplayer;

import android.content.Context;
import android.net.Uri;

import com.android.providers.media.MediaProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import planet.sky.lightzx.hd.videoplayer.Model.Folder;
import planet.sky.lightzx.hd.videoplayer.Model.Video;
import planet.sky.lightzx.hd.videoplayer.Utils.ExtractThumbUtility;
import planet.sky.lightzx.hd.videoplayer.Utils.TheUtility;
import planet.sky.lightzx.hd.videoplayer.Utils.VideoandFoldersUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MediaDataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFolderHoldsOnlyTheVideosDirectlyInIt() throws Exception {
        // A clip directly in A, and two in its subfolder sub.
        Host.copyClip(tmp.getRoot(), "A/a1.mp4");
        Host.copyClip(tmp.getRoot(), "A/sub/s1.mp4");
        Host.copyClip(tmp.getRoot(), "A/sub/s2.mp4");
        Robolectric.setupContentProvider(MediaProvider.class, "media").scan(tmp.getRoot());
        VideoandFoldersUtility utility = new VideoandFoldersUtility(RuntimeEnvironment.getApplication());
        utility.fetchAllVideos();
        List<Folder> folders = utility.fetchAllFolders();
        // The scan records a clip's own parent as its folder, so sub is a folder of its own and A
        // counts only a1.
        assertEquals(2, folders.size());
        assertEquals("A", folders.get(0).getName());
        assertEquals(1, folders.get(0).getTotalVideos());
        assertEquals("sub", folders.get(1).getName());
        assertEquals(2, folders.get(1).getTotalVideos());
        // Sizes add up per folder: the test expects each clip to be 2911 bytes.
        assertEquals(2 * 2911, folders.get(1).getTotalSize());
        List<Video> inA = utility.fetchVideosByFolder(folders.get(0).getPath());
        assertEquals(1, inA.size());
        assertEquals("a1.mp4", inA.get(0).getName());
    }

    @Test
    public void contentUriFindsInsertsOrGivesNull() throws Exception {
        File known = Host.copyClip(tmp.getRoot(), "A/known.mp4");
        Robolectric.setupContentProvider(MediaProvider.class, "media").scan(tmp.getRoot());
        // This clip is copied after the scan, so the provider does not know it yet.
        File unknown = Host.copyClip(tmp.getRoot(), "A/unknown.mp4");
        Context context = RuntimeEnvironment.getApplication();
        Uri knownUri = ExtractThumbUtility.getVideoContentUri(context, known);
        // The scanned clip is given id 1, and asking again gives the same URI instead of a new
        // row.
        assertEquals("content://media/external/video/media/1", knownUri.toString());
        assertEquals(knownUri, ExtractThumbUtility.getVideoContentUri(context, known));
        // The unknown file is inserted and gets id 2, which the two-video count below confirms.
        assertEquals("content://media/external/video/media/2", ExtractThumbUtility.getVideoContentUri(context, unknown).toString());
        assertEquals(2, new VideoandFoldersUtility(context).fetchAllVideos().size());
        // A file that does not exist gives null.
        assertNull(ExtractThumbUtility.getVideoContentUri(context, new File(tmp.getRoot(), "A/missing.mp4")));
    }

    @Test
    public void byteCountsInBytesBinaryAndDecimalUnits() {
        assertEquals("1023 B", TheUtility.humanReadableByteCount(1023, false));
        // false gives binary units: 1536 / 1024 = 1.5 KiB. Below 1024 the count stays in bytes.
        assertEquals("1.5 KiB", TheUtility.humanReadableByteCount(1536, false));
        // true gives decimal units: 2500000 / 1000² = 2.5 MB.
        assertEquals("2.5 MB", TheUtility.humanReadableByteCount(2500000, true));
    }
}

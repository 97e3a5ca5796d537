/*
 * Tests of VideoPlayActivity running on Robolectric's MediaPlayer shadow over three scanned clips,
 * a, b and c. setUp makes every source last 2000 ms at 640x360 and registers the media provider.
 * open builds the activity, calls each surfaceCreated callback on the fake holder as a display
 * would, and idles the main looper. The tests move playback time forward by advancing the main
 * looper's clock. They read the private mediaPlayer field to see which URI is playing, and check
 * the controls, orientation, navigation, lock, back and surface size.
 */
package planet.sky.lightzx.hd.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import planet.sky.lightzx.hd.videoplayer.Activity.VideoPlayActivity;
import planet.sky.lightzx.hd.videoplayer.Utils.ExtractThumbUtility;
import planet.sky.lightzx.hd.videoplayer.Utils.VideoandFoldersUtility;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VideoPlayActivity activity;

    /** The decoder's part: every source lasts 2 s and is 640x360, and calls out of turn act as on a phone. */
    @Before
    public void setUp() throws Exception {
        Planet_ConstActivity.isActive_adMob = true;
        // Every source reports a length of 2000 ms and is prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // This runs for each MediaPlayer the activity creates.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // as on a phone, a player with no source gives 0 for its length
            ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0));
            // 640x360 is the video size that the zoom and crop sizes in
            // screenSizeAndZoomResizeTheSurface are derived from.
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
        for (String name : new String[]{"a", "b", "c"}) {
            Host.copyClip(this.folder.getRoot(), name + ".mp4");
        }
        provider.scan(folder.getRoot());
    }

    private File clip(String name) {
        return new File(folder.getRoot(), name + ".mp4");
    }

    /** Opens the player as the list does, on a.mp4, b.mp4 and c.mp4 at index. */
    private void openList(int index) {
        Bundle info = new Bundle();
        // fetchAllVideos supplies the list as the list screen would, serialized into the
        // "video_info" bundle together with the start index.
        info.putSerializable("video_list", new VideoandFoldersUtility(RuntimeEnvironment.getApplication()).fetchAllVideos());
        info.putInt("video_index", index);
        open(new Intent().putExtra("video_info", info));
    }

    /** Starts the player, then does the display's part: the surface is created. */
    private void open(Intent intent) {
        this.activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view(R.id.videoSurface)).getFakeSurfaceHolder();
        // It iterates over a copy so that a callback which adds or removes holder callbacks does
        // not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return this.activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs the work the click posted to the main looper before the test reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri playing() {
        // The shadow keeps the source the activity set, so this is the URI that is playing.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(this.activity, "mediaPlayer")).getSourceUri();
    }

    @Test
    public void fromListPlaysInLandscapeWithTheSeekBarFollowing() {
        openList(1);
        assertEquals("b", text(R.id.title));
        // A list entry is played through its content URI from the provider, not its file path.
        assertEquals(ExtractThumbUtility.getVideoContentUri(this.activity, clip("b")), playing());
        assertTrue(this.activity.isPlaying());
        assertEquals("Pause", text(R.id.play_pause));
        assertEquals(View.GONE, view(R.id.loading).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, this.activity.getRequestedOrientation());
        // the bar refreshes every half second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The player shows m:ss, unlike the list's mm:ss. After 1.5 s the bar shows 0:01 of 0:02.
        assertEquals("0:01", text(R.id.current_time));
        assertEquals("0:02", text(R.id.total_time));
        assertTrue(((SeekBar) view(R.id.seek_bar)).getProgress() >= 1000);
    }

    @Test
    public void nextWrapsAndPreviousClamps() {
        // This starts on c, the last entry. Next wraps to a (index 0), previous at index 0 stays
        // on a, and next then moves on to b.
        openList(2);
        click(R.id.next);
        assertEquals("a", text(R.id.title));
        assertEquals(ExtractThumbUtility.getVideoContentUri(this.activity, clip("a")), playing());
        assertTrue(this.activity.isPlaying());
        click(R.id.previous);
        assertEquals("a", text(R.id.title));
        assertEquals(ExtractThumbUtility.getVideoContentUri(this.activity, clip("a")), playing());
        click(R.id.next);
        assertEquals("b", text(R.id.title));
        assertEquals(ExtractThumbUtility.getVideoContentUri(this.activity, clip("b")), playing());
    }

    @Test
    public void theEndResetsTheControllerAndPlayStartsAgain() {
        openList(0);
        // A tap on the video hides the controls.
        click(R.id.video_container);
        assertFalse(view(R.id.play_pause).isShown());
        // 2500 ms is past the 2000 ms length, so playback has completed. The controls come back
        // with Play, progress 0 and 0:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(view(R.id.play_pause).isShown());
        assertEquals("Play", text(R.id.play_pause));
        assertEquals(0, ((SeekBar) view(R.id.seek_bar)).getProgress());
        assertEquals("0:00", text(R.id.current_time));
        // Play after the end starts again from the beginning, within 100 ms.
        click(R.id.play_pause);
        assertTrue(this.activity.isPlaying());
        assertTrue(this.activity.getCurrentPosition() < 100);
        assertEquals("Pause", text(R.id.play_pause));
    }

    @Test
    public void whileLockedOnlyUnlockAnswersAndBackDoesNothing() {
        openList(0);
        click(R.id.lock);
        assertEquals("Unlock", text(R.id.lock));
        assertFalse(view(R.id.play_pause).isShown());
        // The click reaches the hidden button but is ignored while locked, so playback goes on.
        click(R.id.play_pause);
        assertTrue(this.activity.isPlaying());
        this.activity.onBackPressed();
        // Back is ignored while locked. After unlocking, back finishes the activity.
        assertFalse(this.activity.isFinishing());
        click(R.id.lock);
        this.activity.onBackPressed();
        assertTrue(this.activity.isFinishing());
        // back went through the ad: closing it asked for the next one
        assertTrue(((InterstitialAd) ReflectionHelpers.getField(this.activity, "mInterstitialAd")).isLoaded());
    }

    @Test
    public void viewIntentPlaysItsUriAlone() {
        Uri uri = Uri.fromFile(clip("c"));
        // A VIEW intent plays its URI as given, with an empty title. With no list, next keeps the
        // same URI.
        open(new Intent(Intent.ACTION_VIEW, uri));
        assertEquals(uri, playing());
        assertTrue(this.activity.isPlaying());
        assertEquals("", text(R.id.title));
        click(R.id.next);
        assertEquals(uri, playing());
        // a file that can't be read leaves the screen open, and back still closes it
        Uri unreadable = Uri.fromFile(new File(folder.getRoot(), "gone.mp4"));
        // Opening this source now throws IOException, as an unreadable file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(this.activity, unreadable), new IOException("unreadable"));
        open(new Intent(Intent.ACTION_VIEW, unreadable));
        assertFalse(this.activity.isPlaying());
        this.activity.onBackPressed();
        assertTrue(this.activity.isFinishing());
    }

    @Test
    public void screenSizeAndZoomResizeTheSurface() {
        openList(0);
        View surface = view(R.id.videoSurface);
        // the display is 320x470: fitted, 640x360 is 320x180
        this.activity.zoomVideo("in");
        // Zoom in scales the fitted 320x180 by 110%: 352x198.
        assertEquals(352, surface.getLayoutParams().width);
        assertEquals(198, surface.getLayoutParams().height);
        assertEquals("110%", text(R.id.info));
        assertTrue(view(R.id.info).isShown());
        // Crop fills the height: 470 high, and 640 × 470 / 360 ≈ 835.6, so 836 wide.
        click(R.id.screen_size);
        assertEquals("Crop", text(R.id.screen_size));
        assertEquals(836, surface.getLayoutParams().width);
        assertEquals(470, surface.getLayoutParams().height);
    }
}

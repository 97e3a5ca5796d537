/*
 * Full-screen video player that plays one entry of a video list handed over in the intent, or a
 * single URI, on a resizable surface with an overlay controller. onCreate only resolves the URI
 * and registers the surface callback. The MediaPlayer and the controller are built in
 * setupMediaPlayer once surfaceCreated fires. onPrepared then reads the video size, picks the
 * orientation and starts playback. The controller calls back through the listener methods to
 * pause, seek, zoom, resize and step through the list, and loadVideo reuses the same player for
 * each step. The player is released in onBackPressed, exit and onDestroy, or in surfaceDestroyed
 * once the controller has been dropped.
 */
package planet.sky.lightzx.hd.videoplayer.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import planet.sky.lightzx.hd.videoplayer.Model.Video;
import planet.sky.lightzx.hd.videoplayer.Planet_ConstActivity;
import planet.sky.lightzx.hd.videoplayer.R;
import planet.sky.lightzx.hd.videoplayer.Utils.ExtractThumbUtility;
import planet.sky.lightzx.hd.videoplayer.VideoPlayer.ResizeSurfaceView;
import planet.sky.lightzx.hd.videoplayer.VideoPlayer.ScreenUtil;
import planet.sky.lightzx.hd.videoplayer.VideoPlayer.VideoControllerView;

@SuppressWarnings("deprecation")
public class VideoPlayActivity extends Activity implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        VideoControllerView.MediaPlayerControlListener {
    private View mContentView;
    private View mLoadingView;
    private String mVideoPath;
    private String mVideoTitle;
    private Uri mVideoUri;
    private ResizeSurfaceView surfaceView;
    private InterstitialAd mInterstitialAd;
    /**
     * Created in setupMediaPlayer and set to null on back press. A null controller tells
     * surfaceDestroyed to release the player rather than pause it.
     */
    VideoControllerView controllerView;
    MediaPlayer mediaPlayer;
    private int mVideoHeight;
    private int mVideoWidth;
    /**
     * Scaling mode passed to the surface on resize and zoom. It starts as "Fit Screen" and is
     * replaced by changeScreenSize.
     */
    private String mScreenSize = "Fit Screen";
    /**
     * Set by onCompletion and cleared by onPrepared and start. The controller reads it through
     * isComplete.
     */
    private boolean mIsComplete;
    /**
     * Position in videos of the playing entry. loadNextVideo and loadPreviousVideo move it before
     * calling loadVideo.
     */
    private int videoIndex;
    private List<Video> videos = new ArrayList<Video>();

    /**
     * Loads an interstitial ad. onAdClosed calls this again, so another ad can load after one is
     * shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Switches to the entry at videoIndex by refreshing path, title and content URI. If there is
     * no player yet it builds one; otherwise reset returns the existing player to idle so it
     * accepts the new data source, which is then prepared synchronously.
     */
    private void loadVideo() {
        this.mVideoPath = this.videos.get(this.videoIndex).getData();
        this.mVideoTitle = this.videos.get(this.videoIndex).getTitle();
        this.mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(this.mVideoPath));
        this.controllerView.setVideoTitle(this.mVideoTitle);
        if (this.mediaPlayer == null) {
            setupMediaPlayer();
            return;
        }
        this.mediaPlayer.reset();
        try {
            this.mediaPlayer.setDataSource(this, this.mVideoUri);
            this.mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the player and nulls the field, so getDuration, getCurrentPosition and isPlaying fall
     * back to their defaults. A second call does nothing.
     */
    private void resetPlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * Runs on the first load, reached from surfaceCreated or loadVideo. The controller is built on
     * the videoSurfaceContainer frame with brightness, volume and seek gestures enabled.
     */
    private void setupMediaPlayer() {
        this.surfaceView.getHolder().addCallback(this);
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnVideoSizeChangedListener(this);
        this.controllerView = new VideoControllerView.Builder(this, this).withVideoTitle(this.mVideoTitle).withVideoSurfaceView(this.surfaceView).canControlBrightness(true).canControlVolume(true).canSeekVideo(true).build((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        try {
            // The volume keys control playback volume.
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setDataSource(this, this.mVideoUri);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Display and prepare come after the data source. prepare runs synchronously, so this
        // waits until the media is ready or fails, and failures are only printed.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setDisplay(this.surfaceView.getHolder());
            try {
                this.mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                // prepare() after a failed setDataSource finds the player still idle.
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the mode, then resizes the surface for the device's pixel size and the video size
     * recorded in onPrepared.
     */
    public void changeScreenSize(String screenSize) {
        this.mScreenSize = screenSize;
        this.surfaceView.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), this.mVideoWidth, this.mVideoHeight, this.mScreenSize);
    }

    public void exit() {
        resetPlayer();
        finish();
    }

    /**
     * Always 0, so the controller gets no buffering progress from this screen.
     */
    public int getBufferPercentage() {
        return 0;
    }

    public int getCurrentPosition() {
        if (this.mediaPlayer != null) {
            return this.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (this.mediaPlayer != null) {
            return this.mediaPlayer.getDuration();
        }
        return 0;
    }

    public boolean isComplete() {
        return this.mIsComplete;
    }

    /**
     * True when the requested orientation is portrait. toggleRotateScreen uses this to request the
     * other orientation.
     */
    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public boolean isPlaying() {
        if (this.mediaPlayer != null) {
            return this.mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Steps forward and wraps around. With 3 videos at index 2, the index becomes 0. An empty list
     * does nothing.
     */
    public void loadNextVideo() {
        if (this.videos.size() != 0) {
            if (this.videoIndex + 1 >= this.videos.size() || this.videos.size() == 0) {
                this.videoIndex = 0;
                loadVideo();
                return;
            }
            this.videoIndex++;
            loadVideo();
        }
    }

    /**
     * Steps back without wrapping, so at index 0 the first video is loaded again.
     */
    public void loadPreviousVideo() {
        if (this.videos.size() != 0) {
            if (this.videoIndex - 1 >= 0) {
                this.videoIndex--;
                loadVideo();
                return;
            }
            this.videoIndex = 0;
            loadVideo();
        }
    }

    /**
     * Marks playback finished and lets the controller reset its display. start clears the flag
     * again.
     */
    public void onCompletion(MediaPlayer mp) {
        this.mIsComplete = true;
        this.controllerView.resetMediaController();
    }

    /**
     * Resizes only after onPrepared has recorded a positive video size. Here the surface's current
     * width and height are passed as the source size.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mVideoWidth > 0 && this.mVideoHeight > 0) {
            this.surfaceView.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), this.surfaceView.getWidth(), this.surfaceView.getHeight(), this.mScreenSize);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_play);

        mInterstitialAd = new InterstitialAd(this);
        if (Planet_ConstActivity.isActive_adMob) {
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            mInterstitialAd.setAdListener(new InterstitialAdListener());
            requestNewInterstitial();
        }

        // When launched from the list, the bundle carries the whole list under video_list and the
        // position under video_index, which is 0 if missing. Otherwise the intent's data URI is
        // played directly and videos stays empty.
        Bundle data = getIntent().getBundleExtra("video_info");
        if (data != null) {
            this.videos = (List) data.getSerializable("video_list");
            this.videoIndex = data.getInt("video_index");
            this.mVideoPath = this.videos.get(this.videoIndex).getData();
            this.mVideoTitle = this.videos.get(this.videoIndex).getTitle();
            // finish only schedules closing, so the view lookups below still run.
            if (this.mVideoPath == null || this.mVideoPath.isEmpty()) {
                finish();
            } else {
                this.mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(this.mVideoPath));
            }
        } else {
            this.mVideoUri = getIntent().getData();
        }
        this.surfaceView = (ResizeSurfaceView) findViewById(R.id.videoSurface);
        this.mContentView = findViewById(R.id.video_container);
        this.mLoadingView = findViewById(R.id.loading);
        // The player is created only once the surface exists, through surfaceCreated.
        this.surfaceView.getHolder().addCallback(this);
        // Taps on the container show or hide the controller.
        this.mContentView.setOnClickListener(new ControllerToggleListener(this));
    }

    /**
     * Hides the loading view and records the video size used by resizing and zoom. Then it starts
     * playback and updates the controller's play/pause state.
     */
    public void onPrepared(MediaPlayer player) {
        this.mLoadingView.setVisibility(View.GONE);
        this.surfaceView.setVisibility(View.VISIBLE);
        this.mIsComplete = false;
        this.mVideoHeight = player.getVideoHeight();
        this.mVideoWidth = player.getVideoWidth();
        // Orientation follows the video's shape. 1920x1080 requests landscape. A square or
        // taller video requests portrait.
        if (this.mVideoWidth > this.mVideoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.mediaPlayer.start();
        this.controllerView.togglePausePlay();
    }

    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Ignored until onPrepared has stored a positive size. After that, the surface is fitted
        // to the content view and the player's size is passed to the surface through
        // saveMinMaxVideoSize.
        if (this.mVideoHeight > 0 && this.mVideoWidth > 0) {
            this.surfaceView.adjustSize(this.mContentView.getWidth(), this.mContentView.getHeight(), this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight(), "Fit Screen");
            this.surfaceView.saveMinMaxVideoSize(this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
        }
    }

    /**
     * Only a playing player is paused, so a repeated call changes nothing.
     */
    public void pause() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    public void seekTo(int position) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(position);
        }
    }

    /**
     * Clearing the flag makes isComplete false again once playback resumes.
     */
    public void start() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
            this.mIsComplete = false;
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * The first surface builds the player. A recreated surface, such as after the screen returns,
     * reattaches the existing player and resumes it.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (this.mediaPlayer == null) {
            setupMediaPlayer();
            return;
        }
        this.mediaPlayer.setDisplay(this.surfaceView.getHolder());
        this.mediaPlayer.start();
    }

    /**
     * Once back press has nulled the controller, the player is released. Otherwise it is only
     * paused, so surfaceCreated can resume it.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (this.controllerView == null) {
            resetPlayer();
        } else if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
    }

    /**
     * Requests landscape when the requested orientation is portrait, and portrait otherwise.
     */
    public void toggleRotateScreen() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The controller shows the surface's zoom percentage as text, so 150 is shown as 150%.
     */
    public void zoomVideo(String zoomType) {
        this.surfaceView.zoomVideo(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight(), this.mScreenSize, zoomType);
        this.controllerView.showInfo(this.surfaceView.getZoomPercentage() + "%");
    }

    protected void onDestroy() {
        // A screen closed by the system, not by back or exit, still frees its player here.
        resetPlayer();
        super.onDestroy();
    }

    /**
     * A loaded ad takes the back press, and closing it reruns this method through onAdClosed.
     * Otherwise, unless the controller is locked, the player is stopped and released and the
     * controller is dropped before leaving.
     */
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (this.controllerView != null && !this.controllerView.isLocked()) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.controllerView = null;
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Returning false leaves touches unhandled here. Taps reach the container's click listener
     * instead.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Holds the activity and forwards container clicks to its controller.
     */
    class ControllerToggleListener implements View.OnClickListener {
        final VideoPlayActivity activity;

        ControllerToggleListener(VideoPlayActivity videoPlayer) {
            this.activity = videoPlayer;
        }

        public void onClick(View v) {
            this.activity.controllerView.toggleControllerView();
        }
    }

    class InterstitialAdListener extends AdListener {

        InterstitialAdListener() {
        }

        /**
         * Closing the ad resumes the back press it interrupted, then loads the next ad.
         */
        public void onAdClosed() {
            VideoPlayActivity.this.onBackPressed();
            VideoPlayActivity.this.requestNewInterstitial();
        }

        public void onAdLoaded() {
        }
    }
}

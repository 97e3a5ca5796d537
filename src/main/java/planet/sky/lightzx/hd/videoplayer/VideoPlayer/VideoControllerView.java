package planet.sky.lightzx.hd.videoplayer.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import planet.sky.lightzx.hd.videoplayer.R;

/**
 * The controls laid over the player: exit, title, screen size and rotate on top; times, seek bar,
 * previous, play/pause and next below; lock at the side and a centred info text. Hidden, it is
 * GONE and a tap reaches the player's own view, which shows it again. Shown, it takes the touches:
 * a tap hides it, a pinch zooms, and drags change brightness, volume or the position. While locked
 * only the lock button shows and answers; taps still show and hide it.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** The modes the screen size button cycles through, as ResizeSurfaceView.adjustSize takes them. */
    public static final String[] SCREEN_SIZES = {"Fit Screen", "Crop", "Stretch", "Original"};
    private static final int DRAG_NONE = 0;
    private static final int DRAG_SEEK = 1;
    private static final int DRAG_BRIGHTNESS = 2;
    private static final int DRAG_VOLUME = 3;
    private static final int DRAG_IGNORED = 4;

    /** What the controls ask of the player. */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        boolean isComplete();

        int getBufferPercentage();

        boolean isLandscape();

        void toggleRotateScreen();

        void exit();

        void loadNextVideo();

        void loadPreviousVideo();

        void changeScreenSize(String screenSize);

        void zoomVideo(String zoomType);
    }

    private final Activity activity;
    private final MediaPlayerControlListener listener;
    private final Builder builder;
    private final AudioManager audioManager;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final View topBar;
    private final View bottomBar;
    private final TextView title;
    private final TextView currentTime;
    private final TextView totalTime;
    private final TextView info;
    private final SeekBar seekBar;
    private final Button playPause;
    private final Button screenSize;
    private final Button rotate;
    private final Button lock;
    private boolean locked;
    private int screenSizeIndex;
    private int dragMode;
    /** Where the current drag started: position in ms, brightness 0..1 or volume steps. */
    private float dragStart;
    private final Runnable updater = new Runnable() {
        public void run() {
            refresh();
            postDelayed(this, 500);
        }
    };
    private final Runnable hideInfo = new Runnable() {
        public void run() {
            VideoControllerView.this.info.setVisibility(GONE);
        }
    };

    private VideoControllerView(Builder builder, FrameLayout anchor) {
        super(builder.activity);
        this.activity = builder.activity;
        this.listener = builder.listener;
        this.builder = builder;
        LayoutInflater.from(this.activity).inflate(R.layout.video_controller, this, true);
        this.topBar = findViewById(R.id.top_bar);
        this.bottomBar = findViewById(R.id.bottom_bar);
        this.title = findViewById(R.id.title);
        this.currentTime = findViewById(R.id.current_time);
        this.totalTime = findViewById(R.id.total_time);
        this.info = findViewById(R.id.info);
        this.seekBar = findViewById(R.id.seek_bar);
        this.playPause = findViewById(R.id.play_pause);
        this.screenSize = findViewById(R.id.screen_size);
        this.rotate = findViewById(R.id.rotate);
        this.lock = findViewById(R.id.lock);
        for (int id : new int[]{R.id.exit, R.id.screen_size, R.id.rotate, R.id.previous, R.id.play_pause, R.id.next, R.id.lock}) {
            findViewById(id).setOnClickListener(this);
        }
        this.seekBar.setOnSeekBarChangeListener(this);
        this.screenSize.setText(SCREEN_SIZES[0]);
        setVideoTitle(builder.title);
        this.audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
        this.gestureDetector = new GestureDetector(this.activity, new Gestures());
        this.scaleDetector = new ScaleGestureDetector(this.activity, new Pinch());
        anchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show();
    }

    public void setVideoTitle(String title) {
        this.title.setText(title);
    }

    /** Shows Play or Pause as the player is now. */
    public void togglePausePlay() {
        this.playPause.setText(this.listener.isPlaying() ? R.string.pause : R.string.play);
    }

    /** At the end of a video: shown, with Play and the progress at the start. */
    public void resetMediaController() {
        show();
        this.playPause.setText(R.string.play);
        this.seekBar.setProgress(0);
        this.currentTime.setText(time(0));
    }

    public void toggleControllerView() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            removeCallbacks(this.updater);
        } else {
            show();
        }
    }

    /** A centred text for a moment. */
    public void showInfo(String text) {
        this.info.setText(text);
        this.info.setVisibility(VISIBLE);
        removeCallbacks(this.hideInfo);
        postDelayed(this.hideInfo, 1000);
    }

    public boolean isLocked() {
        return this.locked;
    }

    /** Posts the first refresh: the player builds the controller before it has a source. */
    private void show() {
        setVisibility(VISIBLE);
        removeCallbacks(this.updater);
        post(this.updater);
    }

    /** Times, seek bar and the rotate label; a completed video shows its start until it plays again. */
    private void refresh() {
        // isLandscape() is true while portrait is requested, and toggleRotateScreen then asks for
        // landscape: the label names the orientation a press asks for.
        this.rotate.setText(this.listener.isLandscape() ? R.string.landscape : R.string.portrait);
        if (this.listener.isComplete()) {
            return;
        }
        int position = this.listener.getCurrentPosition();
        int duration = this.listener.getDuration();
        this.seekBar.setMax(duration);
        this.seekBar.setProgress(position);
        this.seekBar.setSecondaryProgress(duration * this.listener.getBufferPercentage() / 100);
        this.currentTime.setText(time(position));
        this.totalTime.setText(time(duration));
    }

    public void onClick(View v) {
        int id = v.getId();
        if (this.locked && id != R.id.lock) {
            return;
        }
        if (id == R.id.exit) {
            this.listener.exit();
        } else if (id == R.id.play_pause) {
            if (this.listener.isPlaying()) {
                this.listener.pause();
            } else {
                if (this.listener.isComplete()) {
                    this.listener.seekTo(0);
                }
                this.listener.start();
            }
            togglePausePlay();
        } else if (id == R.id.previous) {
            this.listener.loadPreviousVideo();
        } else if (id == R.id.next) {
            this.listener.loadNextVideo();
        } else if (id == R.id.rotate) {
            this.listener.toggleRotateScreen();
            refresh();
        } else if (id == R.id.screen_size) {
            this.screenSizeIndex = (this.screenSizeIndex + 1) % SCREEN_SIZES.length;
            this.screenSize.setText(SCREEN_SIZES[this.screenSizeIndex]);
            this.listener.changeScreenSize(SCREEN_SIZES[this.screenSizeIndex]);
        } else if (id == R.id.lock) {
            this.locked = !this.locked;
            this.lock.setText(this.locked ? R.string.unlock : R.string.lock);
            this.topBar.setVisibility(this.locked ? GONE : VISIBLE);
            this.bottomBar.setVisibility(this.locked ? GONE : VISIBLE);
        }
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            this.listener.seekTo(progress);
            this.currentTime.setText(time(progress));
        }
    }

    public void onStartTrackingTouch(SeekBar bar) {
    }

    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.locked) {
            this.scaleDetector.onTouchEvent(event);
        }
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this.updater);
        removeCallbacks(this.hideInfo);
    }

    /** Horizontal drags seek, vertical ones change brightness on the left half, volume on the right. */
    private void startDrag(MotionEvent start, boolean horizontal) {
        WindowManager.LayoutParams window = this.activity.getWindow().getAttributes();
        if (horizontal && this.builder.canSeekVideo) {
            this.dragMode = DRAG_SEEK;
            this.dragStart = this.listener.getCurrentPosition();
        } else if (!horizontal && start.getX() < getWidth() / 2f && this.builder.canControlBrightness) {
            this.dragMode = DRAG_BRIGHTNESS;
            this.dragStart = window.screenBrightness >= 0 ? window.screenBrightness
                    : Settings.System.getInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        } else if (!horizontal && start.getX() >= getWidth() / 2f && this.builder.canControlVolume) {
            this.dragMode = DRAG_VOLUME;
            this.dragStart = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            this.dragMode = DRAG_IGNORED;
        }
    }

    /** share: the drag's length against the controller's width (seek) or height (the others). */
    private void dragBy(float share) {
        if (this.dragMode == DRAG_SEEK) {
            // A drag across the whole width moves through the whole video.
            int duration = this.listener.getDuration();
            int position = Math.max(0, Math.min(duration, Math.round(this.dragStart + share * duration)));
            this.listener.seekTo(position);
            showInfo(time(position) + " / " + time(duration));
        } else if (this.dragMode == DRAG_BRIGHTNESS) {
            float brightness = Math.max(0.01f, Math.min(1, this.dragStart + share));
            WindowManager.LayoutParams window = this.activity.getWindow().getAttributes();
            window.screenBrightness = brightness;
            this.activity.getWindow().setAttributes(window);
            // Opened by another app, the player may lack the permission that the list asks for.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this.activity)) {
                Settings.System.putInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Math.round(brightness * 255));
            }
            showInfo(this.activity.getString(R.string.brightness, Math.round(brightness * 100)));
        } else if (this.dragMode == DRAG_VOLUME) {
            int max = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = Math.max(0, Math.min(max, Math.round(this.dragStart + share * max)));
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            showInfo(this.activity.getString(R.string.volume, volume * 100 / max));
        }
    }

    private static String time(int ms) {
        int s = ms / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            VideoControllerView.this.dragMode = DRAG_NONE;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            toggleControllerView();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent start, MotionEvent e, float distanceX, float distanceY) {
            if (VideoControllerView.this.locked || start == null || VideoControllerView.this.scaleDetector.isInProgress()) {
                return false;
            }
            float moveX = e.getX() - start.getX();
            float moveY = start.getY() - e.getY();
            if (VideoControllerView.this.dragMode == DRAG_NONE) {
                startDrag(start, Math.abs(moveX) > Math.abs(moveY));
            }
            dragBy(VideoControllerView.this.dragMode == DRAG_SEEK ? moveX / getWidth() : moveY / getHeight());
            return true;
        }
    }

    private class Pinch extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /** The factor adds up until it passes a step either way; then the video zooms one step. */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if (factor > 1.1f || factor < 0.9f) {
                VideoControllerView.this.listener.zoomVideo(factor > 1 ? "in" : "out");
                return true;
            }
            return false;
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener listener;
        private String title;
        private boolean canControlBrightness;
        private boolean canControlVolume;
        private boolean canSeekVideo;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        /** The player sizes its surface itself; the controller only lies over it. */
        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            return this;
        }

        public Builder canControlBrightness(boolean canControlBrightness) {
            this.canControlBrightness = canControlBrightness;
            return this;
        }

        public Builder canControlVolume(boolean canControlVolume) {
            this.canControlVolume = canControlVolume;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        /** Lays the controller over the anchor, shown, and returns it. */
        public VideoControllerView build(FrameLayout anchor) {
            return new VideoControllerView(this, anchor);
        }
    }
}

package planet.sky.lightzx.hd.videoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The video's surface, sized through its layout params for a screen size mode and zoomed in steps.
 * The modes are the ones VideoControllerView.SCREEN_SIZES names.
 */
public class ResizeSurfaceView extends SurfaceView {
    private static final float ZOOM_STEP = 1.1f;
    private int fitWidth;
    private int fitHeight;
    private int minWidth;
    private int minHeight;
    private int maxWidth;
    private int maxHeight;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * "Fit Screen" shows the whole video, "Crop" fills the screen and cuts what overflows, "Stretch"
     * fills it with no regard to the aspect and "Original" is the video's own size. Any size is 0
     * before the video is known, and then nothing changes.
     */
    public void adjustSize(int deviceWidth, int deviceHeight, int videoWidth, int videoHeight, String screenSize) {
        if (deviceWidth <= 0 || deviceHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        fit(deviceWidth, deviceHeight, videoWidth, videoHeight);
        if ("Crop".equals(screenSize)) {
            float crop = Math.max((float) deviceWidth / videoWidth, (float) deviceHeight / videoHeight);
            setSize(Math.round(videoWidth * crop), Math.round(videoHeight * crop));
        } else if ("Stretch".equals(screenSize)) {
            setSize(deviceWidth, deviceHeight);
        } else if ("Original".equals(screenSize)) {
            setSize(videoWidth, videoHeight);
        } else {
            setSize(this.fitWidth, this.fitHeight);
        }
    }

    /**
     * Keeps the zoom bounds for a video of videoWidth x videoHeight, fitted by adjustSize: from the
     * smaller of its own size and the fitted one up to twice the larger.
     */
    public void saveMinMaxVideoSize(int videoWidth, int videoHeight) {
        this.minWidth = Math.min(videoWidth, this.fitWidth);
        this.minHeight = Math.min(videoHeight, this.fitHeight);
        this.maxWidth = 2 * Math.max(videoWidth, this.fitWidth);
        this.maxHeight = 2 * Math.max(videoHeight, this.fitHeight);
    }

    /**
     * One step larger for zoomType "in", one smaller otherwise, within the saved bounds. A surface
     * not yet sized for the mode, or with no bounds yet, gets them first.
     */
    public void zoomVideo(int deviceWidth, int deviceHeight, int videoWidth, int videoHeight, String screenSize, String zoomType) {
        fit(deviceWidth, deviceHeight, videoWidth, videoHeight);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.width <= 0 || params.height <= 0) {
            adjustSize(deviceWidth, deviceHeight, videoWidth, videoHeight, screenSize);
        }
        if (this.maxWidth == 0) {
            saveMinMaxVideoSize(videoWidth, videoHeight);
        }
        // A size already past a bound (a mode may give one) stays as it is rather than turn back.
        float step;
        if ("in".equals(zoomType)) {
            step = Math.min((float) this.maxWidth / params.width, (float) this.maxHeight / params.height);
            step = Math.max(1, Math.min(ZOOM_STEP, step));
        } else {
            step = Math.max((float) this.minWidth / params.width, (float) this.minHeight / params.height);
            step = Math.min(1, Math.max(1 / ZOOM_STEP, step));
        }
        setSize(Math.round(params.width * step), Math.round(params.height * step));
    }

    /** The current width against the fitted one, in percent. */
    public int getZoomPercentage() {
        return Math.round(getLayoutParams().width * 100f / this.fitWidth);
    }

    /** The size "Fit Screen" gives, which the zoom percentage is against. */
    private void fit(int deviceWidth, int deviceHeight, int videoWidth, int videoHeight) {
        float fit = Math.min((float) deviceWidth / videoWidth, (float) deviceHeight / videoHeight);
        this.fitWidth = Math.round(videoWidth * fit);
        this.fitHeight = Math.round(videoHeight * fit);
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}

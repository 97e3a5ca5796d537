package planet.sky.lightzx.hd.videoplayer.VideoPlayer;

import android.content.Context;

/**
 * The display's size. The unit is always "pixel" in this app, so it is the only one.
 */
public class ScreenUtil {

    public static int getDeviceWidth(Context context, String unit) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context, String unit) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

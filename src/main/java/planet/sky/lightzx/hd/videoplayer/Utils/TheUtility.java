package planet.sky.lightzx.hd.videoplayer.Utils;

import java.util.Locale;

public class TheUtility {
    /**
     * Sizes below one unit stay in bytes ("512 B"). Larger ones get one decimal and the unit,
     * 1000-based with si ("1.5 kB"), 1024-based without ("1.5 KiB").
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}

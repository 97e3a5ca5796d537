package planet.sky.lightzx.hd.videoplayer;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in tests. */
public class Host {
    /** Puts a copy of the test clip at root/path, as a phone's camera or a download would. */
    public static File copyClip(File root, String path) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("src/test/resources/clip.mp4"), file.toPath());
        return file;
    }

    /** The lists load on AsyncTask threads and answer on the main looper. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

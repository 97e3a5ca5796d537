/*
 * Finds the MediaStore video row whose DATA column equals the file's absolute path and builds its
 * URI by appending the row's _ID to the external video URI, so an id of 42 ends it in "/42".
 */
package planet.sky.lightzx.hd.videoplayer.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ExtractThumbUtility {
    /**
     * The content URI of the file's media row. A file that exists but has no row gets one
     * inserted; a missing file gives null.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        ContentResolver resolver = context.getContentResolver();
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (videoFile.exists()) {
            ContentValues values = new ContentValues();
            // The new row carries only the path; the URI the insert gives back is returned as is.
            values.put(MediaStore.Video.Media.DATA, filePath);
            return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }
}

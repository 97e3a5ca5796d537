/*
 * Every read goes through one query that turns cursor rows into Videos with display-ready duration
 * and date. The instance keeps the list from fetchAllVideos, so fetchAllFolders groups it by
 * parent directory without a new query and gives an empty list before the first fetch. Deletion
 * removes each file and then its row, and folder deletion reuses the folder query.
 */
package planet.sky.lightzx.hd.videoplayer.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import planet.sky.lightzx.hd.videoplayer.Model.Folder;
import planet.sky.lightzx.hd.videoplayer.Model.Video;

/**
 * Reads and deletes videos through the MediaStore. fetchAllFolders groups the videos that the last
 * fetchAllVideos returned.
 */
public class VideoandFoldersUtility {
    /**
     * query reads the columns by position, so this order must match indices 0 to 8 there.
     */
    private static final String[] COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE};
    private ContentResolver resolver;
    private ArrayList<Video> videos = new ArrayList<>();

    public VideoandFoldersUtility(Context context) {
        this.resolver = context.getContentResolver();
    }

    private ArrayList<Video> query(String selection, String[] selectionArgs) {
        ArrayList<Video> list = new ArrayList<>();
        // Sorting by DATA puts the videos of one directory next to each other and the folders in
        // path order.
        Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS, selection, selectionArgs,
                MediaStore.Video.Media.DATA);
        // A null cursor yields an empty list.
        if (c == null) {
            return list;
        }
        while (c.moveToNext()) {
            // Duration is in milliseconds; hours appear only from one hour up.
            long seconds = c.getLong(4) / 1000;
            String duration = seconds >= 3600
                    ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                    : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
            // DATE_ADDED holds seconds, while Date takes milliseconds.
            String dateAdded = DateFormat.getDateTimeInstance().format(new Date(c.getLong(7) * 1000));
            list.add(new Video(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), duration,
                    c.getString(5), c.getLong(6), dateAdded, c.getString(8)));
        }
        c.close();
        return list;
    }

    public ArrayList<Video> fetchAllVideos() {
        videos = query(null, null);
        return videos;
    }

    public ArrayList<Folder> fetchAllFolders() {
        // Keeps the folders in the order their first video appears.
        LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
        for (Video video : videos) {
            File parent = new File(video.getData()).getParentFile();
            Folder folder = folders.get(parent.getPath());
            if (folder == null) {
                folder = new Folder(parent.getName(), parent.getPath());
                folders.put(parent.getPath(), folder);
            }
            folder.addVideo(video.getSize());
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * Only the videos directly in path, so the list matches the folder's count.
     */
    public ArrayList<Video> fetchVideosByFolder(String path) {
        // LIKE also matches deeper files, such as /a/b/c.mp4 for /a, and treats % or _ in path as
        // wildcards; the loop keeps only exact parents.
        ArrayList<Video> list = query(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path + "/%"});
        // Walks backwards so a removal does not shift entries not yet checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!new File(list.get(i).getData()).getParent().equals(path)) {
                list.remove(i);
            }
        }
        return list;
    }

    public void deleteVideos(List<Video> list) {
        for (Video video : list) {
            new File(video.getData()).delete();
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?",
                    new String[]{String.valueOf(video.get_ID())});
        }
    }

    public void deleteFolders(List<String> paths) {
        for (String path : paths) {
            // Videos in subfolders of a path are left in place.
            deleteVideos(fetchVideosByFolder(path));
        }
    }
}

// Stand-in for Android's media provider and its media scanner, for runs under Robolectric, which
// has no phone's media store: one SQLite table of video rows, and a scan of a folder that records
// each video file in it and its subfolders, with the duration and size read from its MP4 header.
// The start and the tests register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, _size INTEGER, date_added INTEGER, mime_type TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, duration INTEGER, width INTEGER, height INTEGER, resolution TEXT)");
        return true;
    }

    /** Records every video file under dir, as the media scanner does. */
    public void scan(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isDirectory()) {
                scan(file);
            } else if (mime != null && mime.startsWith("video/")) {
                ContentValues values = new ContentValues();
                String name = file.getName();
                values.put("_data", file.getAbsolutePath());
                values.put("_display_name", name);
                values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                values.put("_size", file.length());
                values.put("date_added", file.lastModified() / 1000);
                values.put("mime_type", mime);
                values.put("bucket_id", String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
                values.put("bucket_display_name", dir.getName());
                try (IsoFile iso = new IsoFile(file.getAbsolutePath())) {
                    if (iso.getMovieBox() == null) {
                        continue;
                    }
                    MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
                    values.put("duration", header.getDuration() * 1000 / header.getTimescale());
                    for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
                        TrackHeaderBox trackHeader = track.getTrackHeaderBox();
                        if (trackHeader.getWidth() > 0) {
                            values.put("width", (int) trackHeader.getWidth());
                            values.put("height", (int) trackHeader.getHeight());
                            values.put("resolution", (int) trackHeader.getWidth() + "x" + (int) trackHeader.getHeight());
                        }
                    }
                }
                insert(null, values);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored, so every query reads the one video table. Android's provider routes
        // each URI to its own table.
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every URI, where Android's provider gives a MIME type for its media
        // URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The URI is ignored, and every row gets an id under the external video URI.
        return ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("video", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("video", values, selection, selectionArgs);
    }
}

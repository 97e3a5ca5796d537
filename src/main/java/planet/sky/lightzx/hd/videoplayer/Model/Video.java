/*
 * Carries one video's columns as the folder utility's query built them, with duration and date
 * already turned into display text and the size kept in bytes for sums and readable output.
 */
package planet.sky.lightzx.hd.videoplayer.Model;

import java.io.Serializable;

import planet.sky.lightzx.hd.videoplayer.Utils.TheUtility;

/**
 * One MediaStore video row. Serializable because the player receives the list in a Bundle.
 */
public class Video implements Serializable {
    /**
     * The row's MediaStore id; deleteVideos removes the row by it.
     */
    private long _ID;
    private String data;
    private String title;
    private String name;
    /**
     * Already formatted from milliseconds: 3725 s gives "1:02:05", 59 s gives "00:59".
     */
    private String duration;
    private String resolution;
    private long size;
    private String dateAdded;
    private String mime;
    /**
     * Not set by the constructor, so it starts false.
     */
    private boolean selected;

    public Video(long _ID, String data, String title, String name, String duration, String resolution, long size, String dateAdded, String mime) {
        this._ID = _ID;
        this.data = data;
        this.title = title;
        this.name = name;
        this.duration = duration;
        this.resolution = resolution;
        this.size = size;
        this.dateAdded = dateAdded;
        this.mime = mime;
    }

    public long get_ID() {
        return _ID;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getResolution() {
        return resolution;
    }

    public long getSize() {
        return size;
    }

    /**
     * Binary units, so 1536 bytes read "1.5 KiB".
     */
    public String getSizeReadable() {
        return TheUtility.humanReadableByteCount(size, false);
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getMime() {
        return mime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

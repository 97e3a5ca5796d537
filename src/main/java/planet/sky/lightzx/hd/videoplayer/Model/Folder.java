/*
 * Tallies one directory's direct videos as the folder grouping feeds them in, one addVideo call
 * per video, and carries a selected flag that only its setter changes.
 */
package planet.sky.lightzx.hd.videoplayer.Model;

/**
 * A folder that holds videos directly, with their count and combined size.
 */
public class Folder {
    private String name;
    private String path;
    private int totalVideos;
    private long totalSize;
    private boolean selected;

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Each call counts one video: sizes of 300 and 200 bytes leave a count of 2 and a total of
     * 500.
     */
    public void addVideo(long size) {
        totalVideos++;
        totalSize += size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

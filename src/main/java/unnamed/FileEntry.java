package unnamed;

/**
 * A folder listing's entry with the time it was last modified (milliseconds since the epoch); the
 * entries of folders are FileEntry objects, those of files RegularFileEntry.
 */
public class FileEntry extends FileItem {
    public long lastModified = 0L;

    public FileEntry(String name, int type) {
        super(name, type);
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}

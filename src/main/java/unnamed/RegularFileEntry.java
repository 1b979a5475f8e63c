package unnamed;

/**
 * A file in a folder listing: a FileEntry with its size in bytes.
 */
public class RegularFileEntry extends FileEntry {
    public long size = 0L;

    public RegularFileEntry(String name, int type) {
        super(name, type);
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}

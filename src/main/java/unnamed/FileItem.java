package unnamed;

/**
 * One entry of a folder listing (FileManager): its name and whether it is a folder (DIRECTORY) or
 * a file (FILE).
 */
public class FileItem {
    public static final int DIRECTORY = 0;
    public static final int FILE = 1;

    public final String name;
    public final int type;

    public FileItem(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public boolean isDirectory() {
        return this.type == DIRECTORY;
    }
}

/*
 * Lists and changes files on the device, mostly on external storage. navigateTo makes sure the
 * path ends in "/", and loadDirectory then fills the folder and file lists, each sorted by name.
 * Only after a listing succeeds does navigateTo record the path and rebuild entries. The static
 * helpers create, delete, rename and size files and report storage space, each working from its
 * own path string.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileManager {

    /**
     * Read once when the class loads; loadDirectory compares paths with it, so
     * it decides where no ".." entry is added.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().toString();
    public static ArrayList selection = new ArrayList();
    public static NameComparator nameComparator = new NameComparator();
    /**
     * Orders items by getName using the shared nameComparator, so sorting follows whatever order
     * that comparator defines.
     */
    public static Comparator fileComparator = new Comparator() {

        public int compareItems(FileItem file1, FileItem file2) {
            return nameComparator.compare(file1.getName(),file2.getName());
        }

        @Override
        public int compare(Object item1, Object item2) {
            return compareItems((FileItem) item1, (FileItem) item2);
        }

    };
    public ArrayList entries = new ArrayList();
    public ArrayList folders = new ArrayList();
    public ArrayList files  = new ArrayList();
    public ArrayAdapter adapter = null;
    public String currentPath = "";

    /**
     * mkdir creates only the last folder in the path, so nothing is made if a parent folder is
     * missing.
     */
    public static void createDirectory(String paramString) {
        File localFile = new File(paramString);
        if (!localFile.exists())
            localFile.mkdir();
    }

    public static void deleteDirectory(String paramString) {
        deleteRecursive(new File(paramString));
    }

    /**
     * Empties a folder before deleting it, going into subfolders first, because File.delete
     * removes only empty directories.
     */
    public static void deleteRecursive(File paramFile) {
      File[] children;

        if (paramFile.exists()) {
            children = paramFile.listFiles();
            // listFiles() returns null for plain files and unreadable directories
            if (children != null) {
                for (int i=0;i< children.length;i++) {
                    if (children[i].isDirectory()) {
                        deleteRecursive(children[i]);
                    } else {
                        children[i].delete();
                    }
                }
            }
           paramFile.delete();
        }
    }

    public static void deleteFile(String paramString) {
        File localFile = new File(paramString);
        if (localFile.exists())
            new File(paramString).delete();
    }

    /**
     * Returns -1 when storage is not mounted. The int block size goes into a long before the
     * multiply, so a large total does not overflow, for example 4096 bytes × 1,000,000 blocks =
     * 4,096,000,000.
     */
    public static long getAvailableSpace() {
        long l = -1;
        if (isExternalStorageMounted()) {
            File localFile = Environment.getExternalStorageDirectory();
            StatFs localStatFs = new StatFs(localFile.getPath());
            l = localStatFs.getBlockSize();
            l *= localStatFs.getAvailableBlocks();
        }
        return l;
    }

    public static long getFileSize(String paramString) {
        return new File(paramString).length();
    }

    /**
     * Works the same way as getAvailableSpace, but counts all blocks instead of the free ones.
     */
    public static long getTotalSpace() {
        long l = -1;
        if (isExternalStorageMounted()) {
            File localFile = Environment.getExternalStorageDirectory();
            StatFs localStatFs = new StatFs(localFile.getPath());
            l = localStatFs.getBlockSize();
            l *= localStatFs.getBlockCount();
        }
        return l;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Does nothing when the old path does not exist.
     */
    public static void renameFile(String oldPath, String newPath) {
      File oldFile = new File(oldPath);
      File newFile = new File(newPath);

        if (oldFile.exists())
            oldFile.renameTo(newFile);
    }

    public ArrayList getFiles() {
        return this.files;
    }

    public ArrayList getFolders() {
        return this.folders;
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    /**
     * Clears both lists before listing. A path that cannot be listed leaves folders holding only
     * "..", and entries and currentPath keep the previous listing.
     */
    public final boolean loadDirectory(String paramString) {
      File[] currentFiles = new File(paramString).listFiles();
      int i;

        this.folders.clear();
        this.files.clear();

        if (currentFiles == null) {
            this.folders.add(0, new FileEntry("..", FileItem.DIRECTORY));
            return false;
        }

        for (i=0; i< currentFiles.length; i++) {
            if (currentFiles[i].isDirectory()) {
              FileEntry fileEntry = new FileEntry(currentFiles[i].getName(), FileItem.DIRECTORY);
                fileEntry.setLastModified(currentFiles[i].lastModified());
                this.folders.add(fileEntry);
            } else {
              RegularFileEntry regularFileEntry = new RegularFileEntry(currentFiles[i].getName(), FileItem.FILE);
                regularFileEntry.setSize(currentFiles[i].length());
                regularFileEntry.setLastModified(currentFiles[i].lastModified());
                this.files.add(regularFileEntry);
            }
        }
        Collections.sort(this.folders, fileComparator);
        Collections.sort(this.files, fileComparator);

        // Only the top folders, as navigateTo passes them (with a trailing "/"), get no "..".
        if ((paramString.equals("/")) || (paramString.equals(externalRoot + "/"))) {
            return true;
        }

        this.folders.add(0, new FileEntry("..", FileItem.DIRECTORY));
        return true;
    }

    /**
     * Folders go first, so ".." stays at the top of entries.
     */
    public final void updateEntries() {
        this.entries.clear();
        this.entries.addAll(this.folders);
        this.entries.addAll(this.files);
    }

    /**
     * Adds a trailing "/" when it is missing, for example "/sdcard" becomes "/sdcard/", so that
     * loadDirectory's root comparison matches. An empty string is left as it is.
     */
    public void navigateTo(String paramString) {

        if (paramString.length() == 0) {
            paramString = "";
        } else if (!paramString.substring(paramString.length() - 1, paramString.length()).matches("/")) {
            paramString = paramString + "/";
        }

        if (loadDirectory(paramString)) {
            this.currentPath = paramString;
            updateEntries();
        }

    }

}

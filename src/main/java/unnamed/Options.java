package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where ManagedStore keeps its files: a folder in the app's files folder.
 */
public final class Options {
    public final File directory;

    public Options(Context context) {
        this.directory = new File(context.getFilesDir(), "managed_store");
    }
}

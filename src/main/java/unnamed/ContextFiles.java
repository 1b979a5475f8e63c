package unnamed;

import android.content.Context;

import java.io.File;

public final class ContextFiles {

    private ContextFiles() {
    }

    /** A data store's file, in the app's files folder. */
    public static File getFile(Context context, String fileName) {
        return new File(context.getApplicationContext().getFilesDir(), "datastore/" + fileName);
    }
}

/*
 * Builds the preferences file for a name by adding ".preferences_pb" to it, so "settings" becomes
 * "settings.preferences_pb", and resolves that name through ContextFiles.getFile. Both arguments
 * are checked for null first.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public abstract class PreferencesFileUtils {

    public static final File getPreferencesFile(Context context, String name) {
        Preconditions.checkNotNullParameter(context, "<this>");
        Preconditions.checkNotNullParameter(name, "name");

        return ContextFiles.getFile(context, Preconditions.stringPlus(name, ".preferences_pb"));
    }
}

package unnamed;

import android.app.Activity;

/**
 * The app access control screen's helper, for the activity that shows it.
 */
public class AccessibilityHelper {
    public final Activity activity;

    public AccessibilityHelper(Activity activity) {
        this.activity = activity;
    }
}

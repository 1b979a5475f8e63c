/*
 * Runs one app session end to end from system properties, printing the screens as they show. A
 * PageLogger, registered before the first launch, prints each resumed fragment. The run then waits
 * for the connected page, lets it close, and relaunches the app. A loop then advances the main
 * looper alongside real time. It prints new chat lines through show, answers each prompt through
 * SessionHarness.answerPrompt, and stops when the end page is started.
 */
package remotecontrol.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import remotecontrol.host.ui.DialogActivity;
import remotecontrol.host.ui.MainActivity;

/**
 * Starts the app under Robolectric, as the README's start command runs it (not a test: surefire
 * runs it only when named). It opens MainActivity from the launcher intent, or from the start link
 * given as -Dlink, and prints each screen as it shows. With a link to a running agent stand-in it
 * goes through the licence check (which refuses; it goes on behind it) to the dialer, dials the
 * link's access code (or -Dcode), and follows the session: connected, the chat, the end. The
 * prompts the session opens (DialogActivity) are shown and answered yes, or no with -Danswer=no.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The page that show last saw. When the page changes, shownChatLines goes back to zero, so the
     * chat's lines are printed from the first.
     */
    private MainActivity.FragmentId shownPage;
    /**
     * How many of the chat container's child views show has printed for the current page.
     */
    private int shownChatLines;

    @Test
    public void run() throws Exception {
        String link = System.getProperty("link", "");
        String code = System.getProperty("code", "");
        // Bounds the follow loop below; the default of 10 gives 600000 ms.
        long minutes = Long.getLong("minutes", 10);
        // The comparison is exact and case-sensitive, so only "no" means no; "No" or any other
        // value answers yes.
        boolean answer = !"no".equals(System.getProperty("answer", "yes"));
        try (SessionHarness app = new SessionHarness(null)) {
            // Registered before launch so that the first MainActivity's creation already installs
            // the fragment logger.
            app.app.registerActivityLifecycleCallbacks(new PageLogger());
            Intent intent = link.isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app.app, MainActivity.class)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app.app, MainActivity.class);
            app.launch(intent);
            // With no link, the run only shows the launcher start. try-with-resources then closes
            // the harness.
            if (link.isEmpty()) {
                return;
            }
            app.toDialer();
            TextView number = app.activity.findViewById(R.id.txtNumber);
            // The code is typed only when the dialer's number field is empty and -Dcode was given.
            // Otherwise whatever the field holds, for example a code from the link, is submitted
            // as it is.
            if (number.length() == 0 && !code.isEmpty()) {
                app.dial(code);
            } else {
                app.click(R.id.btnSubmit);
            }
            // A shown message dialog on the dialer also ends the wait. Neither within the
            // harness's 20000 ms fails the run with an AssertionError.
            app.waitFor("the connected page or a message", () -> {
                return app.page() == MainActivity.FragmentId.FRAGMENT_CONNECTED
                        || (app.activity.mDialerFragment.messageDialog != null && app.activity.mDialerFragment.messageDialog.isAdded());
            });
            if (app.page() != MainActivity.FragmentId.FRAGMENT_CONNECTED) {
                return;
            }
            // Advances only the main looper's clock, so the connected page's five-second step runs
            // at once.
            app.passTime(Duration.ofSeconds(5));
            System.out.println("[app] the connected page closed the app; the user opens it again");
            app.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app.app, MainActivity.class));
            long end = System.currentTimeMillis() + minutes * 60000;
            while (System.currentTimeMillis() < end) {
                // the app's clock goes on with the real one
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                show(app);
                // getNextStartedActivity consumes the intent, so each started activity is handled
                // exactly once.
                Intent next = shadowOf(app.app).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(DialogActivity.class.getName())) {
                    String prompt = app.answerPrompt(next, answer);
                    System.out.println("[app] prompt:" + prompt + " -> " + (answer ? "yes" : "no"));
                } else if (next != null && next.getIntExtra("fragmentID", -1) == MainActivity.FragmentId.FRAGMENT_END.ordinal()) {
                    // The end page is created as Android would create it, and the run stops there.
                    app.activity = app.startActivity(MainActivity.class, next);
                    return;
                } else if (next != null) {
                    // Other activities are logged but not created.
                    System.out.println("[app] opens " + next);
                }
                // This real 100 ms pause matches the 100 ms the looper advanced above.
                Thread.sleep(100);
            }
        }
    }

    /** Prints each page as it shows. */
    private static final class PageLogger implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            // Only a FragmentActivity has a support fragment manager. With false, fragments nested
            // in other fragments are not logged.
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                        new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
                                if (fragment.getView() != null) {
                                    // The fragment's class name gives the label: for example,
                                    // ChatFragment becomes "chat".
                                    print(fragment.getClass().getSimpleName().replace("Fragment", "").toLowerCase(), fragment.getView());
                                } else if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                                    // A dialog fragment without a content view is printed from its
                                    // dialog window's decor view.
                                    print("dialog", ((DialogFragment) fragment).getDialog().getWindow().getDecorView());
                                }
                            }
                        }, false);
            }
        }

        /**
         * Only creation matters here; the other lifecycle callbacks do nothing.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** The chat's new lines. */
    private void show(SessionHarness app) {
        MainActivity.FragmentId page = app.page();
        // Null when the container holds no fragment or the fragment has no view.
        View view = app.shown() == null ? null : app.shown().getView();
        if (page != shownPage) {
            shownPage = page;
            shownChatLines = 0;
        }
        if (page == MainActivity.FragmentId.FRAGMENT_CHAT && view != null) {
            ViewGroup lines = view.findViewById(R.id.message_container);
            // Prints only children not yet printed. For example, with 3 printed and 5 children
            // now, children 3 and 4 are printed and the count ends at 5.
            for (; lines != null && shownChatLines < lines.getChildCount(); shownChatLines++) {
                print("chat", lines.getChildAt(shownChatLines));
            }
        }
    }

    /** The screen's texts, in order. */
    private static void print(String screen, View view) {
        // SessionHarness.texts prefixes each text with " | ", giving lines such as "[app] chat: |
        // hello".
        System.out.println("[app] " + screen + ":" + SessionHarness.texts(view, new StringBuilder()));
    }
}

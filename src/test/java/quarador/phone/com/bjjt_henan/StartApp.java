/*
 * Runs the app's first screens under Robolectric and prints the visible text of each. A fresh
 * start brings up the server and clears leftover state. The splash screen is then built, and at
 * most three screens are followed: each is printed, the clock advances 3 seconds, the guide's
 * start button is pressed if present, and the next started activity is built from its intent. A
 * final settle lets outstanding requests be answered before the test ends.
 */
package quarador.phone.com.bjjt_henan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import quarador.phone.com.bjjt_henan.lunchandlogin.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): the server replacement on this machine and the launcher under Robolectric, the
 * Android host here; prints what the first screens hold. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Set before freshStart so the property is already in place when the server is started
        // there.
        System.setProperty("kckpserver.verbose", "true");
        TestSupport.freshStart();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops early when a screen starts no further activity, so the walk ends after at most
        // three screens.
        for (int i = 0; i < 3 && screen != null; i++) {
            show(screen);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Only the guide screen has this button, and pressing it is what makes the guide start
            // the next screen.
            if (screen.findViewById(R.id.guid_btn_start) != null) {
                screen.findViewById(R.id.guid_btn_start).performClick();
            }
            android.content.Intent next = shadowOf(screen).getNextStartedActivity();
            // Builds the next screen with the very intent that was started, so it receives the
            // same extras.
            screen = next == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        TestSupport.settle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(android.content.Intent intent) {
        try {
            // The started intent names its class by string, so the class is loaded by name. The
            // cast is unchecked because only started activities are passed in.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void show(Activity screen) {
        StringBuilder s = new StringBuilder("=== " + screen.getClass().getSimpleName() + " ===\n");
        texts(screen.getWindow().getDecorView(), s);
        System.out.println(s);
    }

    private static void texts(View v, StringBuilder s) {
        // A hidden or gone view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty fields show their hint in parentheses instead (a missing hint prints as null).
            // Newlines are replaced so each view stays on one output line.
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            s.append("  ").append(v.getClass().getSimpleName()).append(": ").append(text.replace('\n', ' ')).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), s);
            }
        }
    }
}

// The app's host here: no device or emulator can run, so this starts the stand-in servers and runs the app under
// Robolectric from its launcher, then prints the screen it lands on (activity, the URL its WebView loaded, texts).
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belmevex.workhour.activities.landing.LandingActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServers;

/**
 * Runs its one test through JUnit and exits 0 on success, 1 otherwise; the test builds the
 * activity that LandingActivity starts and describes its views after create() only, before start
 * and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServers.startAll();
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent next = shadowOf(landing).getNextStartedActivity();
        ActivityController<Activity> controller =
                Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).create();
        Activity screen = controller.get();
        StringBuilder out = new StringBuilder("activity: " + screen.getClass().getName() + "\n");
        describe(screen.getWindow().getDecorView(), out);
        controller.start().resume().visible();
        System.out.print(out);
    }

    private static void describe(View view, StringBuilder out) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.append("web view loaded: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("text: ").append(((TextView) view).getText()).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

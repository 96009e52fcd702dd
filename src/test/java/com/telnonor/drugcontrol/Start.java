/*
 * Walks the app from its launcher activity as far as it goes by itself. Each screen is built from
 * the intent that reached it, and its visible texts are printed. The main looper is then advanced
 * until the screen starts another activity, which becomes the next screen. The walk stops when a
 * screen finishes or starts nothing within its wait, or after ten screens.
 */
package com.telnonor.drugcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the activity that the manifest names as launcher, against the
 * backend stand-in, and prints each screen it reaches with its visible texts. Not part of the tests.
 */
public class Start extends AppTestBase {

    @Test
    public void run() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        for (int screen = 0; intent != null && screen < 10; screen++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("screen: " + type.getSimpleName() + texts);
            intent = null;
            // Waits at most 100 rounds of 100 ms of looper time, ten simulated seconds, and stops
            // early once the screen is finishing. The 10 ms real sleep gives threads outside the
            // looper time between rounds.
            for (int i = 0; intent == null && i < 100 && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                intent = nextStarted(activity);
            }
        }
    }

    /**
     * Walks the tree depth first. Each shown TextView adds its text, and an empty EditText adds
     * its hint in brackets. A view that is not shown returns at once, so its children are skipped
     * too.
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                texts.append(" | ").append(textView.getText());
            } else if (view instanceof EditText && textView.getHint() != null) {
                texts.append(" | [").append(textView.getHint()).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

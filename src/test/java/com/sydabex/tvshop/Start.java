/*
 * Resolves the intent to start, binds the downloader's service and pauses the choreographer. It
 * then builds the activity and steps the main looper until the activity starts another or the time
 * runs out. Each started activity is built in turn with the same time allowance. When no further
 * activity is started, it prints the last activity's visible view tree with ids, texts and focus.
 */
package com.sydabex.tvshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualeria.base.net.DownloadManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part only, kept out of the plain test run: starts the manifest's launcher activity, or the
 * activity named by -Dactivity (as `am start -n` takes it: pkg/.Cls, .Cls or a full class name), runs the
 * main looper for -Dseconds (default 3) and prints what the screen shows. An activity that the one shown
 * starts is started in its turn, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // For "com.x/.Main", pkg is com.x and cls is ".Main", which becomes com.x.Main.
            // Without a slash, indexOf returns -1, so substring(0) keeps the whole name and the
            // app's package is used.
            String pkg = name.contains("/") ? name.substring(0, name.indexOf('/')) : app.getPackageName();
            String cls = name.substring(name.indexOf('/') + 1);
            intent = new Intent().setComponent(new ComponentName(pkg, cls.startsWith(".") ? pkg + cls : cls));
        }
        // Binding here lets any bind to the downloader's service succeed as it would on a device.
        DownloadManagerTest.bindDownloadService();
        // frames come as the clock moves, so that an endless animation (the loading screen's) lets the looper rest
        ShadowChoreographer.setPaused(true);
        Activity activity = null;
        while (intent != null) {
            // Every activity gets its own window on Robolectric's clock, which idleFor moves on.
            // With the default of 3 s, that is up to 30 rounds of 100 ms.
            long end = SystemClock.uptimeMillis() + 1000L * Integer.getInteger("seconds", 3);
            System.out.println("start " + intent.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // The wait ends early once the activity has started another.
            while (SystemClock.uptimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // getNextStartedActivity takes the intent off the queue; null ends the chain with the
            // current activity as the one printed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("screen of " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only ids whose top byte is 0x7f, the app package's resources, are named. Framework ids
        // and View.NO_ID never reach getResourceEntryName.
        if ((view.getId() >>> 24) == 0x7f) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.isFocused()) {
            line.append(" [focused]");
        }
        System.out.println(line);
        // Each level of children is indented by two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

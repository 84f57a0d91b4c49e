/*
 * Drives the app's activities under Robolectric's paused main looper. prepare resets shared state
 * and makes AsyncTasks run inline, and it should be called before any activity is built in a test.
 * launch and start build activities through their whole lifecycle, and follow chases the intents
 * of activities that finish. idle runs queued main-looper work, and most helpers call it so that
 * posted results are in place before a test asserts. screenshot, home and page read what a started
 * activity shows.
 */
package com.app.autocallrecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.app.autocallrecorder.activities.SplashActivity;
import com.app.autocallrecorder.fragments.HomeFragment;
import com.app.autocallrecorder_pro.R;
import com.cydanix.backup.util.AppPreference;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: starts the activities that the app starts, runs background
 * work and the main looper, and saves what a screen shows.
 */
public class Host {

    /**
     * Readies a fresh run: background tasks run at once on the calling thread (their results
     * come with idle()), and the singletons that outlive a Robolectric test start anew.
     */
    public static void prepare() {
        // Runnable::run is an executor that runs each submitted task in the thread that submits
        // it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        clearStatic(LocalBroadcastManager.class, "mInstance");
        clearStatic(AppPreference.class, "instance");
    }

    /**
     * Nulls a static field by reflection; the first argument of set is null because a static field
     * has no receiver, and a missing field becomes an IllegalStateException that fails the test's
     * setup.
     */
    private static void clearStatic(Class<?> type, String field) {
        try {
            Field singleton = type.getDeclaredField(field);
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        // Runs every task already due on the main looper, including tasks those tasks post, but
        // not tasks scheduled for a later time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a drawer item the way a user does: the drawer is open, and the item's action runs once
     * it has closed (the closing slide is ended at once).
     */
    public static void tapDrawerItem(Activity activity, int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens without animation, so the drawer is fully open before the click.
        drawer.openDrawer(GravityCompat.START, false);
        activity.findViewById(id).performClick();
        // The close follows the click, again without animation, and idle then runs what the click
        // and the close posted.
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    /**
     * Starts the launcher and follows each activity that finishes into the one it started.
     */
    public static Activity launch() {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the chain is followed.
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    public static Activity follow(Activity activity) {
        idle();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so a caller sees only later
        // starts; e.g. a splash screen that finishes after starting the main screen is left behind
        // and the main screen, which stays open, is returned.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        return activity;
    }

    public static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component; the class is loaded by name, and
            // asSubclass throws ClassCastException if it is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the activity must already be laid out
        // when this is called.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/screens on
        // first use; PNG is lossless, so the quality argument of 100 has no effect.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The page fragment at a tab position of the main screen.
     */
    public static <T> T page(Activity main, int position, Class<T> type) {
        HomeFragment home = home(main);
        // The cast throws ClassCastException when the page at that position is of another type.
        return type.cast(home.getPageFragment(home.viewPager, position));
    }

    /**
     * The main screen's fragment that holds the tab pager.
     */
    public static HomeFragment home(Activity main) {
        // The fragment is found by its container id and is null when none is attached there; main
        // must be a FragmentActivity or the cast throws.
        return (HomeFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
    }
}

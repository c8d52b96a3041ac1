/*
 * Base for the Robolectric tests: before each test it fakes an installed home launcher, then
 * offers helpers that launch MainActivity fully, tap drawer items, drain the main looper and
 * inspect the screen. Many UI actions post work to the main looper, so the helpers idle it before
 * a test reads results. cornerWindows reads the overlay views from the shadow window manager, not
 * from the activity, because the corners are windows added outside its layout.
 */
package com.draritro.roundcornerlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the phone's HOME launcher, launching MainActivity, and reading the
 * corner overlay windows and the views on screen.
 */
public abstract class AppTestBase {
    /**
     * Set anew before every test from the Robolectric application.
     */
    protected Context app;

    @Before
    public void registerHomeLauncher() {
        app = RuntimeEnvironment.getApplication();
        // Gives the HOME intent a resolver, so the app finds com.example.launcher as the home app;
        // MainActivityTest expects that package in the currenthomelauncher preference.
        installAnswering(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.example.launcher");
    }

    /** Installs another app, of the given package, whose activity answers the intent. */
    protected void installAnswering(Intent intent, String packageName) {
        ResolveInfo answer = new ResolveInfo();
        answer.activityInfo = new ActivityInfo();
        answer.activityInfo.packageName = packageName;
        answer.activityInfo.name = packageName + ".Main";
        // Only the package manager's resolve table changes, which is enough for intent resolution
        // and for checkActivities to find an answer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, answer);
    }

    protected MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs the activity through create, start, resume and visible; idling then runs the
        // work those callbacks posted.
        idle();
        return controller.get();
    }

    /** Picks a drawer item as a tap on it does. */
    protected static void pick(MainActivity activity, int itemId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
        // Drawer actions commit fragment transactions that run later; running them now lets the
        // caller find the new fragment at once.
        activity.getFragmentManager().executePendingTransactions();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The corner overlay windows on screen. */
    protected List<ImageView> cornerWindows() {
        List<ImageView> corners = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // Only ImageViews count, so any other window views are ignored.
            if (view instanceof ImageView) corners.add((ImageView) view);
        }
        return corners;
    }

    /** The first TextView under root that shows the given text, or null. */
    protected static TextView findText(View root, String text) {
        // Depth-first, checking a view before its children; contentEquals compares characters
        // whatever the CharSequence type, spanned text included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Robolectric tests of MainActivity with its HomeFragment and SettingsFragment, each starting from
 * a fresh launch with the HOME launcher from AppTestBase. They check what the first screen shows
 * and stores, how the service switch depends on the overlay permission set through ShadowSettings,
 * how seek bars and corner switches reach a running RoundRService's windows, the order in which
 * back and exit leave the app, and the dark theme relaunch. Preferences are read and written
 * through MyApplication.prefs, the store the app itself uses.
 */
package com.draritro.roundcornerlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The Robolectric runner supplies the Android classes these tests use on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsHomeWithSwitchAndDrawerAndCountsTheLaunch() {
        MainActivity activity = launch();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.toggleservice) instanceof SwitchCompat);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        TextView header = (TextView) nav.getHeaderView(0).findViewById(R.id.txtHeaderAppTitle);
        assertEquals("Rounded Corners", header.getText().toString());
        // Passes only if a typeface other than Typeface.DEFAULT is set on the header.
        assertNotEquals(Typeface.DEFAULT, header.getTypeface());
        assertEquals("com.example.launcher", MyApplication.prefs.getString("currenthomelauncher", null));
        // A single launch must leave exactly one counted launch.
        assertEquals(1, MyApplication.prefs.getInt("launchCount", 0));
    }

    @Test
    public void switchWithoutOverlayPermissionShowsSnackbarAndTurnsBackOff() {
        MainActivity activity = launch();
        SwitchCompat toggle = (SwitchCompat) activity.findViewById(R.id.toggleservice);
        // No setCanDrawOverlays(true) here, so the permission is missing and the switch must undo
        // itself with isAppOn left false.
        toggle.performClick();
        idle();

        assertFalse(toggle.isChecked());
        assertFalse(MyApplication.prefs.getBoolean("isAppOn", false));
        // Searched from the decor view so the snackbar's text is found wherever it is attached.
        assertNotNull(findText(activity.getWindow().getDecorView(), "Please enable all required permissions."));
    }

    @Test
    public void switchOnWithOverlayPermissionStartsTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch();
        ((SwitchCompat) activity.findViewById(R.id.toggleservice)).performClick();

        // The click alone, with no idle, must already store isAppOn and start the service.
        assertTrue(MyApplication.prefs.getBoolean("isAppOn", false));
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals(RoundRService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void missingOverlayPermissionPanelOpensSystemPageAndIsRecheckedOnReturn() {
        MainActivity activity = launch();
        View panel = activity.findViewById(R.id.viewPermissions);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // While the permission panel shows, tapping a corner row must not write leftTopKey at all.
        activity.findViewById(R.id.viewLeftTop).performClick();
        assertFalse(MyApplication.prefs.contains(HomeFragment.leftTopKey));

        activity.findViewById(R.id.viewSystemOverlay).performClick();
        // The system page is opened for a result, so the activity can check again on return; its
        // data URI names this app's package.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:com.draritro.roundcornerlite", request.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Granting before delivering the result mimics the user enabling the permission there; the
        // panel must then be gone.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void homeBarsAndCornerSwitchesRedrawTheRunningService() {
        ShadowSettings.setCanDrawOverlays(true);
        MyApplication.prefs.edit().putBoolean("isAppOn", true).commit();
        // The service runs before the activity starts, so the seek bar changes below reach a live
        // service.
        Robolectric.buildService(RoundRService.class).create().startCommand(0, 1);
        MainActivity activity = launch();

        SeekBar opacity = (SeekBar) activity.findViewById(R.id.seekbarOpacity);
        // Listeners are called directly with fromUser true; values pass straight through, so
        // progress 40 gives alpha 0.4 and progress 60 gives a 60 pixel height.
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 40, true);
        SeekBar size = (SeekBar) activity.findViewById(R.id.seekbarSize);
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 60, true);
        assertEquals(40, MyApplication.prefs.getInt(HomeFragment.opacityKey, 0));
        for (ImageView corner : cornerWindows()) {
            assertEquals(0.4f, corner.getAlpha(), 0.001f);
            assertEquals(60, corner.getLayoutParams().height);
        }

        // A row click toggles its switch; left top and right top both go off, leaving 4 - 2 = 2
        // corner windows.
        activity.findViewById(R.id.viewLeftTop).performClick();
        activity.findViewById(R.id.chkRightTop).performClick();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.chkLeftTop)).isChecked());
        assertFalse(MyApplication.prefs.getBoolean(HomeFragment.leftTopKey, true));
        assertFalse(MyApplication.prefs.getBoolean(HomeFragment.rightTopKey, true));
        assertEquals(2, cornerWindows().size());
    }

    @Test
    public void backClosesDrawerThenGoesHomeThenPromptsThenLeaves() {
        MainActivity activity = launch();
        pick(activity, R.id.nav_Settings);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof SettingsFragment);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opened without animation, but the close from back still slides.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Robolectric draws no frames: run them, so that the drawer's closing slide ends.
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            // At most 60 frames of 16 ms, about one second of looper time; computeScroll moves the
            // drawer on each frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Back from a fragment other than home returns to HomeFragment rather than leaving.
        activity.onBackPressed();
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);

        // On home, the first back opens the unlock screen as an exit prompt and keeps the
        // activity; the second back finishes it.
        activity.onBackPressed();
        assertEquals(UnlockDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWhileLockedPromptsOnceThenLeaves() {
        MainActivity activity = launch();
        // Exit from the drawer follows the same two-step rule as back.
        pick(activity, R.id.nav_exit);
        assertEquals(UnlockDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        pick(activity, R.id.nav_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void darkThemeSwitchIsStoredAndRelaunchesInDarkTheme() {
        MainActivity activity = launch();
        pick(activity, R.id.nav_Settings);
        activity.findViewById(R.id.viewDarkTheme).performClick();

        assertTrue(MyApplication.prefs.getBoolean("isDarkTheme", false));
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // Masking checks that CLEAR_TOP is among the flags without requiring any other flag to be
        // absent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A fresh launch must read isDarkTheme and apply ThemeBaseDark.
        assertEquals(R.style.ThemeBaseDark, (int) shadowOf(launch()).callGetThemeResId());
    }
}

/*
 * Robolectric tests of RoundRService, which draws the corner overlays as ImageView windows counted
 * through cornerWindows. Each test sets isAppOn and corner preferences, starts the service with
 * the overlay permission granted unless it revokes it, then checks the windows after preference
 * writes, a repeat start, destroy, task removal, boot and orientation changes. Restart requests
 * show as RestartSensor broadcasts and starts as service intents recorded by the shadow
 * application.
 */
package com.draritro.roundcornerlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoundRServiceTest extends AppTestBase {

    @Before
    public void grantOverlay() {
        // Runs before each test; a test that needs the permission missing sets it back to false
        // itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private ServiceController<RoundRService> start() {
        // Flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(RoundRService.class).create().startCommand(0, 1);
    }

    @Test
    public void startDrawsStoredSizeAndOpacityAndARestartKeepsFourWindows() {
        MyApplication.prefs.edit().putBoolean("isAppOn", true)
                .putInt(HomeFragment.sizeKey, 100).putInt(HomeFragment.opacityKey, 50).commit();
        ServiceController<RoundRService> service = start();
        // A second start with id 2 must not add windows: four before and after.
        service.startCommand(0, 2);

        List<ImageView> corners = cornerWindows();
        assertEquals(4, corners.size());
        for (ImageView corner : corners) {
            assertEquals(100, corner.getLayoutParams().width);
            // Opacity 50 must give alpha 0.5, and size 100 a 100 pixel width.
            assertEquals(0.5f, corner.getAlpha(), 0.001f);
        }
    }

    @Test
    public void preferenceChangesRedrawOnlyEnabledCornersAndOffRemovesThem() {
        MyApplication.prefs.edit().putBoolean("isAppOn", true).commit();
        start();
        assertEquals(4, cornerWindows().size());

        MyApplication.prefs.edit().putBoolean(HomeFragment.leftTopKey, false).commit();
        // Writing the preference alone is enough: the service redraws and drops the left top
        // window, 4 to 3.
        assertEquals(3, cornerWindows().size());

        MyApplication.prefs.edit().putBoolean("isAppOn", false).commit();
        // isAppOn false removes every window while the service is still alive.
        assertEquals(0, cornerWindows().size());
    }

    @Test
    public void destroyedServiceAsksForRestartAndNoLongerDraws() {
        MyApplication.prefs.edit().putBoolean("isAppOn", true).commit();
        ServiceController<RoundRService> service = start();
        service.destroy();

        assertEquals(0, cornerWindows().size());
        List<Intent> broadcasts = shadowOf((Application) app).getBroadcastIntents();
        // The last broadcast sent must be the restart request.
        assertEquals("com.draritro.roundcornerlite.RestartSensor", broadcasts.get(broadcasts.size() - 1).getAction());

        MyApplication.prefs.edit().putBoolean("isAppOn", false).commit();
        MyApplication.prefs.edit().putBoolean("isAppOn", true).commit();
        // Toggling isAppOn after destroy must draw nothing, so the destroyed service no longer
        // reacts to preference writes.
        assertEquals(0, cornerWindows().size());
    }

    @Test
    public void startWithoutOverlayPermissionStopsWithoutDrawingOrAskingForRestart() {
        ShadowSettings.setCanDrawOverlays(false);
        MyApplication.prefs.edit().putBoolean("isAppOn", true).commit();
        ServiceController<RoundRService> service = start();
        // Without the permission the service stops itself before drawing.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, cornerWindows().size());

        service.destroy();
        idle();
        // Destroying it after that self stop must not start the service again.
        assertNull(shadowOf((Application) app).getNextStartedService());
    }

    @Test
    public void taskRemovedWhileOnAsksForRestart() {
        MyApplication.prefs.edit().putBoolean("isAppOn", true).commit();
        // Called with a null intent; while isAppOn is true the service must still ask for a
        // restart.
        start().get().onTaskRemoved(null);
        List<Intent> broadcasts = shadowOf((Application) app).getBroadcastIntents();
        assertEquals("com.draritro.roundcornerlite.RestartSensor", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void restartBroadcastAndBootStartTheService() {
        app.sendBroadcast(new Intent("com.draritro.roundcornerlite.RestartSensor"));
        idle();
        assertEquals(RoundRService.class.getName(),
                shadowOf((Application) app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(RoundRService.class.getName(),
                shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
        // The boot receiver also writes the restarted key, the preference write that the next test
        // uses to force a redraw.
        assertTrue(MyApplication.prefs.contains("restarted"));
    }

    @Test
    public void bootPreferenceWriteRedrawsARunningService() {
        MyApplication.prefs.edit().putBoolean("isAppOn", true).commit();
        start();
        ImageView before = cornerWindows().get(0);
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(4, cornerWindows().size());
        // New window objects, not the earlier ones, show the corners were removed and drawn again.
        assertFalse(cornerWindows().contains(before));
    }

    @Test
    public void orientationChangeRedrawsTheCorners() {
        MyApplication.prefs.edit().putBoolean("isAppOn", true).commit();
        ServiceController<RoundRService> service = start();
        MainActivity activity = launch();
        ImageView before = cornerWindows().get(0);

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity's and the service's configuration callbacks must each redraw, checked by
        // window identity before and after.
        activity.onConfigurationChanged(landscape);
        assertEquals(4, cornerWindows().size());
        assertFalse(cornerWindows().contains(before));

        before = cornerWindows().get(0);
        service.get().onConfigurationChanged(landscape);
        assertEquals(4, cornerWindows().size());
        assertFalse(cornerWindows().contains(before));
    }
}

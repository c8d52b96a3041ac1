package com.draritro.roundcornerlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsHomeWithSwitchAndDrawerAndCountsTheLaunch() {
        MainActivity activity = launch();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        assertNotNull(activity.findViewById(R.id.toggleservice));
        assertTrue(activity.findViewById(R.id.toggleservice) instanceof SwitchCompat);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        TextView header = (TextView) nav.getHeaderView(0).findViewById(R.id.txtHeaderAppTitle);
        assertEquals("Rounded Corners", header.getText().toString());
        assertNotEquals(Typeface.DEFAULT, header.getTypeface());
        assertEquals("com.example.launcher", MyApplication.prefs.getString("currenthomelauncher", null));
        assertEquals(1, MyApplication.prefs.getInt("launchCount", 0));
    }
}

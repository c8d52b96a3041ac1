/*
 * Hosts the main screen: a toolbar, a navigation drawer, one fragment slot, and an action-bar
 * switch that turns the corner overlay on or off. The switch writes "isAppOn" and starts
 * RoundRService, and a running service redraws on preference changes, so writes made here,
 * including the orientation saved on configuration changes, reach it. Drawer items swap fragments
 * through showFragment, open other screens or call MarketingHelper. Back navigation returns to
 * Home first and, while "isappunlocked" is false, shows MarketingHelper's exit prompt once before
 * the activity may close.
 */
package com.draritro.roundcornerlite;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draritro.roundcornerlite.marketing.MarketingHelper;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate; used by the back and drawer-item handlers and as the anchor view for
     * Snackbars.
     */
    DrawerLayout drawerLayout;
    private Intent serviceIntent;
    /**
     * Static, so it outlives this activity instance; it holds the class name of the last fragment
     * given to showFragment and lets onBackPressed tell whether Home is shown.
     */
    private  static String currentFragmentName = "";
    /**
     * Makes the exit prompt a one-time step: the first exit attempt at Home shows it and sets this
     * flag, and the next attempt exits. onCreate resets it to false.
     */
    private boolean unlockPromptShown = false;

    /**
     * Replaces whatever sits in content_main without adding to the back stack, so Back never pops
     * fragments and onBackPressed returns to Home by class name instead. The commit runs later,
     * but the name is recorded at once.
     */
    public static void showFragment(Fragment fragment, Activity activity) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_main, fragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
        currentFragmentName = fragment.getClass().getName();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_Home) {
            showFragment(new HomeFragment(), this);
        } else if (id == R.id.nav_Settings) {
            showFragment(new SettingsFragment(), this);
        } else if (id == R.id.nav_Corners) {
            startActivity(new Intent(this, UnlockDialogActivity.class));
        } else if (id == R.id.nav_share) {
            MarketingHelper.shareApp(this);
        } else if (id == R.id.nav_send) {
            MarketingHelper.sendFeedback(this);
        } else if (id == R.id.nav_rateus) {
            MarketingHelper.rateApp(this);
        } else if (id == R.id.nav_bhanufamily) {
            MarketingHelper.showMoreApps(this);
        } else if (id == R.id.nav_exit) {
            // Exit from the drawer follows the same one-time prompt rule as Back at Home. It
            // returns before the drawer is closed and calls super.onBackPressed, so this class's
            // override with its drawer and Home checks is skipped.
            if(!MyApplication.prefs.getBoolean("isappunlocked", false) && !unlockPromptShown) {
                MyApplication.marketingHelper.showExitPrompt(this);
                unlockPromptShown = true;
                return true;
            }
            super.onBackPressed();
            return true;
        }

        // Reached by every item except Exit, so the drawer closes after navigating, sharing,
        // sending feedback, rating or opening the unlock screen.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // Example: with Settings shown, Back loads a fresh HomeFragment instead of leaving; the
        // next Back at Home reaches the prompt check below.
        if (!currentFragmentName.equalsIgnoreCase(HomeFragment.class.getName())) {
            showFragment(new HomeFragment(), this);
            return;
        }
            // With isappunlocked false, the first Back at Home shows the exit prompt and the
            // second one finishes the activity; with it true, the first Back at Home goes straight
            // to the platform handling.
            if(!MyApplication.prefs.getBoolean("isappunlocked", false) && !unlockPromptShown) {
                MyApplication.marketingHelper.showExitPrompt(this);
                unlockPromptShown = true;
                return;
            }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged( Configuration configuration ) {
        // The value is not read here; changing it notifies preference listeners, so a running
        // RoundRService reloads its settings and redraws the corners after a rotation.
        MyApplication.prefs.edit().putInt("dummyforcornerupdate",configuration.orientation).commit();
        super.onConfigurationChanged( configuration );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, since views inflated
        // afterwards take their attributes from the theme in place then.
        if(MyApplication.prefs.getBoolean("isDarkTheme",false)) {
            setTheme(R.style.ThemeBaseDark);
        }
        super.onCreate(savedInstanceState);
        //draw Status bar
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // This flag is needed for the status and navigation bar colours set below to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark)); // draw navigation bar on Android 5.0 and above
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        unlockPromptShown = false;
        // Built once from the application context and reused by the switch handler and the restore
        // step in onCreateOptionsMenu.
        serviceIntent = new Intent(getApplicationContext(), RoundRService.class);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/montserrat.ttf");
        toolbarTitle.setTypeface(font);

        // Kept in a static so other code can reach the current screen.
        MyApplication.currentActivity = this;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle animates the drawer icon as the drawer slides; syncState matches the icon to
        // the drawer's current state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        TextView txtHeaderAppTitle = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txtHeaderAppTitle);
        txtHeaderAppTitle.setTypeface(font);

        //select Home option
        // Always starts on Home, replacing any fragment restored from savedInstanceState.
        showFragment(new HomeFragment(), this);

        // Saves the package name from ScreenUtils.getHomePackageName on each launch; a changed
        // value also notifies a running RoundRService.
        MyApplication.prefs.edit().putString("currenthomelauncher", ScreenUtils.getHomePackageName()).commit();
        MarketingHelper.onAppLaunch(this);
        MarketingHelper.runStartupChecks(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.switch_menu, menu);

        // Set an OnClickListener on the Switch to intercept the onCheckedChanged click
        final SwitchCompat toggle = (SwitchCompat) MenuItemCompat.getActionView(menu.findItem(R.id.toggleservice));
        // A click listener is used because setChecked, called below when restoring state, does not
        // fire it, so only user taps run this code. By then the switch has already toggled, so
        // isChecked gives the new state.
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (toggle.isChecked()) {
                    //permission stuff
                    if (Build.VERSION.SDK_INT >= 23) {
                        //Check whether your app already holds the permission.
                        if (!Settings.canDrawOverlays(MainActivity.this)) {
                            //No permission to draw over other apps, so ask the user to enable it.
                            Snackbar.make(drawerLayout, "Please enable all required permissions.", Snackbar.LENGTH_LONG).show();
                            // The switch goes back to off and isAppOn stays untouched, so nothing
                            // starts without the overlay permission.
                            toggle.setChecked(false);
                            return;
                        }
                    }
                }

                // Turning on starts the service. Turning off only writes the preference: a running
                // RoundRService reacts through its preference listener and removes the corners.
                MyApplication.prefs.edit().putBoolean("isAppOn", toggle.isChecked()).commit();
                if (toggle.isChecked()) {
                    startService(serviceIntent);
                }
            }
        });
        // Check if app is ON or OFF and restore status
        if (MyApplication.prefs.getBoolean("isAppOn", false)) {
            toggle.setChecked(true);
            // Starting an already running service only delivers another onStartCommand, which
            // rebuilds the corners. Here a missing isAppOn counts as off.
            startService(serviceIntent);
        } else {
            toggle.setChecked(false);
            // With isAppOn stored as false, RoundRService.onDestroy sends no restart broadcast
            // after this stop.
            stopService(serviceIntent);
            Snackbar.make(drawerLayout, getString(R.string.txt_message_app_is_off), Snackbar.LENGTH_LONG).show();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up/home button goes through onBackPressed, so it follows the same drawer, Home and
        // exit-prompt steps as the Back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

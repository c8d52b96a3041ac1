/*
 * Draws corner images over other apps as four small overlay windows. A start request runs
 * createOverlays, which clears old views, fetches the window manager and bar heights, builds the
 * window params and caches size, opacity and app lists from preferences; showCorners then sizes,
 * fades and positions fresh views and adds each enabled one. Views, params and cached settings are
 * shared by onStartCommand, the preference listener, onConfigurationChanged and onDestroy.
 * createOverlays must run before showCorners, since only it sets windowManager, and removeCorners
 * runs before every redraw.
 */
package com.draritro.roundcornerlite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Draws four corner ImageViews as system overlay windows. It is sticky, and it broadcasts a
 * restart request when removed or destroyed while "isAppOn" is true. Without the draw-over-apps
 * permission it stops itself and asks for no restart.
 */
public class RoundRService extends Service {

    /**
     * One overlay view per corner. removeCorners sets all four to null, so showCorners creates
     * fresh ImageViews each time it draws.
     */
    private ImageView topLeftCorner;
    private ImageView bottomLeftCorner;
    private ImageView topRightCorner;
    private ImageView bottomRightCorner;
    /**
     * Set only in createOverlays; showCorners adds views through it, so createOverlays must have
     * run before any drawing.
     */
    private WindowManager windowManager;
    /**
     * Gravity pins each window to its screen corner, and showCorners writes the size and y offset
     * into these before adding the views. createOverlays builds them, and a landscape redraw
     * rebuilds them.
     */
    private WindowManager.LayoutParams topLeftParams;
    private WindowManager.LayoutParams bottomLeftParams;
    private WindowManager.LayoutParams topRightParams;
    private WindowManager.LayoutParams bottomRightParams;

    private String blankText = "";
    private final int defaultCornerSize = 28;
    /**
     * In pixels, because it is written straight into LayoutParams width and height. createOverlays
     * and the preference listener read it, and the opacity, from the stored preferences.
     */
    private int cornerSize = defaultCornerSize;
    /**
     * Opacity from 0 to 1, the stored percentage divided by 100; 75 gives 0.75f.
     */
    private float cornerAlpha = 1f;
    /**
     * Pixel heights from ScreenUtils, read only in createOverlays, so they keep their values
     * through rotations until the next start request.
     */
    private int statusBarHeight = 0;
    private int navBarHeight = 0;

    private String skipCornersApps = "";
    private String aboveNavBarApps = "";
    private String belowStatusBarApps = "";

    /**
     * -1 means not yet captured. The first showCorners stores the y already in the params, and
     * later placements offset from these stored values rather than the current y, so repeated
     * redraws never add an offset twice.
     */
    private int topBaseY = -1;
    private int bottomBaseY = -1;
    private boolean isAboveNavBar = false;
    private boolean isBelowStatusBar = false;

    private String pendingText = "";

    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly. Any key
     * change, including ones written by MainActivity, refreshes the cached values and redraws with
     * aboveNavBar false, undoing the placement set by onConfigurationChanged.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // reload the corner settings and redraw on any preference change

            cornerSize = MyApplication.prefs.getInt(HomeFragment.sizeKey, defaultCornerSize);
            // The cast comes before the division so the fraction survives: 60 gives 0.6f, not the
            // 0 that integer division would give.
            cornerAlpha = (float) MyApplication.prefs.getInt(HomeFragment.opacityKey, 100) / 100;
            aboveNavBarApps = MyApplication.prefs.getString(MyApplication.aboveNavBarKey, "");
            belowStatusBarApps = MyApplication.prefs.getString(MyApplication.belowStatusBarKey, "");
            skipCornersApps = MyApplication.prefs.getString(MyApplication.skipCornersKey, "");

                showCorners(true, false, false, -1);
            }
        };

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        super.onStartCommand( intent, flags, startId );
        // Runs on every start request, removing the current corners and creating new views and
        // params each time.
        createOverlays();

        // Registered after createOverlays, so a preference change cannot reach showCorners before
        // windowManager and the params exist.
        MyApplication.prefs.registerOnSharedPreferenceChangeListener( prefsListener );

        if( Build.VERSION.SDK_INT >= 23 ) { //the overlay permission has to be checked at runtime from API 23
            // Stops before any view is added; START_NOT_STICKY asks the system not to recreate the
            // service, and onDestroy skips its restart broadcast under the same check.
            if( !Settings.canDrawOverlays( getApplicationContext() ) ) {
                stopSelf();
                return START_NOT_STICKY;
            }
        }

            showCorners(true, false, false, -1);



        // START_STICKY asks the system to recreate the service after killing it and call
        // onStartCommand again with a null intent, which rebuilds the corners.
        return START_STICKY;
    }

    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    @Override
    public void onTaskRemoved( Intent rootIntent ) {
        //Restarting the service if it is removed.
        if(MyApplication.prefs.getBoolean("isAppOn",true)) {
            sendBroadcast(new Intent("com.draritro.roundcornerlite.RestartSensor"));
        }
        super.onTaskRemoved( rootIntent );
    }

    //The system calls this method when the service is about to be shutdown.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered first so a preference change during teardown cannot redraw corners that are
        // being removed.
        MyApplication.prefs.unregisterOnSharedPreferenceChangeListener( prefsListener );
        removeCorners();
        // Without the draw-over-apps permission a restart would only stop itself again.
        if(MyApplication.prefs.getBoolean("isAppOn",true) && ( Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays( getApplicationContext() ) )) {
            sendBroadcast(new Intent("com.draritro.roundcornerlite.RestartSensor"));
        }
    }

    /**
     * Clears existing corners, fetches the window manager and bar heights, builds fresh params for
     * all four corners and reloads the cached settings. The views created here are dropped by the
     * removeCorners call at the start of showCorners, which builds its own.
     */
    private void createOverlays() {
        removeCorners();
        windowManager = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
        statusBarHeight = ScreenUtils.getStatusBarHeight();
        navBarHeight = ScreenUtils.getNavigationBarHeight( windowManager );

        // one overlay window per corner
        topLeftParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        topLeftParams.gravity = Gravity.TOP | Gravity.LEFT;

        topRightParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        topRightParams.gravity = Gravity.TOP | Gravity.RIGHT;

        // The bottom pair uses other flags than the top pair: FLAG_LAYOUT_NO_LIMITS lets the
        // window extend past the screen edge, which the negative y offsets set in showCorners
        // need, and FLAG_NOT_TOUCHABLE keeps it from taking touches.
        bottomLeftParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        bottomLeftParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

        bottomRightParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        bottomRightParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;


        topLeftCorner = new ImageView( this );
        bottomLeftCorner = new ImageView( this );
        topRightCorner = new ImageView( this );
        bottomRightCorner = new ImageView( this );

        // Same reads as the preference listener, so the first draw uses stored values; a missing
        // size falls back to 28 px and a missing opacity to 100 percent.
        cornerSize = MyApplication.prefs.getInt( HomeFragment.sizeKey, defaultCornerSize );
        cornerAlpha = (float) MyApplication.prefs.getInt( HomeFragment.opacityKey, 100 ) / 100;
        skipCornersApps = MyApplication.prefs.getString( MyApplication.skipCornersKey, "" );
        aboveNavBarApps = MyApplication.prefs.getString( MyApplication.aboveNavBarKey, "" );
        belowStatusBarApps = MyApplication.prefs.getString( MyApplication.belowStatusBarKey, "" );

    }

    /**
     * The aboveNavBar and belowStatusBar parameters give the requested placement. The
     * isAboveNavBar and isBelowStatusBar fields remember the placement last applied.
     */
    private void showCorners( boolean doForceRedraw, boolean aboveNavBar, boolean belowStatusBar, int currentOrientation ) {

        Log.d( "round", "force recreate:" + doForceRedraw + " isAboveNavBar: " + aboveNavBar + " IsBelowStatusBar: " + belowStatusBar );

        // Every call in this class passes doForceRedraw true, so this return is never taken here;
        // with false it would skip a redraw when views exist and the placement matches the last
        // one applied.
        if( !doForceRedraw && topLeftCorner != null && ( aboveNavBar == isAboveNavBar ) && ( belowStatusBar == isBelowStatusBar ) )
            return;

        Log.d( "round", "goind to redraw" );
        // Turning the switch off arrives here through the preference listener: the corners come
        // down and nothing is drawn again. A missing isAppOn counts as on.
        if( !MyApplication.prefs.getBoolean( "isAppOn", true ) ) {
            removeCorners();
            return;
        }

        // removeCorners also nulls the views, so the four checks below create new ones on every
        // redraw.
        removeCorners();

        if( topLeftCorner == null ) topLeftCorner = new ImageView( this );
        if( bottomLeftCorner == null ) bottomLeftCorner = new ImageView( this );
        if( topRightCorner == null ) topRightCorner = new ImageView( this );
        if( bottomRightCorner == null ) bottomRightCorner = new ImageView( this );

        // The stored image index, default 0, picks the images that ScreenUtils.setCornerImages
        // puts on all four views.
        int cornerIndex = MyApplication.prefs.getInt( HomeFragment.cornerIndexKey, 0 );
        ScreenUtils.setCornerImages( cornerIndex, topLeftCorner, bottomLeftCorner, topRightCorner, bottomRightCorner );

        topLeftCorner.setAlpha( cornerAlpha );
        bottomLeftCorner.setAlpha( cornerAlpha );
        topRightCorner.setAlpha( cornerAlpha );
        bottomRightCorner.setAlpha( cornerAlpha );

        //Recreate the LayoutParams when switching to landscape
        if( currentOrientation != -1 ) {
            if( currentOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
                // The rotation is only used for logging; it does not change the params built
                // below.
                int rotation = windowManager.getDefaultDisplay().getRotation();
                String rotationName = "default 0";
                switch( rotation ) {
                    case Surface.ROTATION_0:
                        rotationName = "default 0";
                        break;
                    case Surface.ROTATION_90:
                        rotationName = "rotation_90";
                        break;
                    case Surface.ROTATION_180:
                        rotationName = "rotation_180";
                        break;
                    case Surface.ROTATION_270:
                        rotationName = "rotation_270";
                        break;
                }
                Log.d( "round", "current Orientation passed to function: " + currentOrientation + " oriantation from windowmanager: " + rotation );
                Log.d( "round", rotationName );

                // Fresh params replace the old ones, whose y already carries an offset; placement
                // below starts again from topBaseY and bottomBaseY.
                topLeftParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
                topLeftParams.gravity = Gravity.TOP | Gravity.LEFT;
                topRightParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
                topRightParams.gravity = Gravity.TOP | Gravity.RIGHT;
                bottomLeftParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
                bottomLeftParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                bottomRightParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
                bottomRightParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            }
        }

        // Explicit size overrides WRAP_CONTENT; a cornerSize of 28 makes each window a 28 by 28 px
        // square.
        bottomLeftParams.width = cornerSize;
        bottomLeftParams.height = cornerSize;
        bottomRightParams.width = cornerSize;
        bottomRightParams.height = cornerSize;
        topLeftParams.width = cornerSize;
        topLeftParams.height = cornerSize;
        topRightParams.width = cornerSize;
        topRightParams.height = cornerSize;

        // Example with topBaseY 0 and a status bar height of 63: belowStatusBar true puts both top
        // corners at y 63, false at y 0.
        if( topBaseY == -1 ) topBaseY = topLeftParams.y;
        if( belowStatusBar ) {
            topLeftParams.y = topBaseY + statusBarHeight;
            topRightParams.y = topBaseY + statusBarHeight;
            isBelowStatusBar = true;
        } else {
            Log.d( "round", "IsBelowStatusBar false" );
            topLeftParams.y = topBaseY;
            topRightParams.y = topBaseY;
            isBelowStatusBar = false;
        }
        // Each corner is added only if its own preference, default true, is set; a disabled corner
        // stays detached, and removeCorners skips it because it is not shown.
        if( MyApplication.prefs.getBoolean( HomeFragment.leftTopKey, true ) ) windowManager.addView( topLeftCorner, topLeftParams );

        if( bottomBaseY == -1 ) bottomBaseY = bottomLeftParams.y;
        // With bottom gravity y counts up from the bottom edge, so a negative value moves the
        // window down. Example: bottomBaseY 0 and navBarHeight 126 give y -126 when aboveNavBar is
        // false, lowering the bottom corners by the nav-bar height; true leaves them at 0.
        if( !aboveNavBar ) {
            bottomLeftParams.y = bottomBaseY - navBarHeight;
            bottomRightParams.y = bottomBaseY - navBarHeight;
            isAboveNavBar = false;
            Log.d( "round", "IsAboveNavBar false" );
        } else {
            bottomLeftParams.y = bottomBaseY;
            bottomRightParams.y = bottomBaseY;
            isAboveNavBar = true;
            Log.d( "round", "IsAboveNavBar true" );
        }
        if( MyApplication.prefs.getBoolean( HomeFragment.leftBottomKey, true ) ) windowManager.addView( bottomLeftCorner, bottomLeftParams );

        bottomRightParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        if( MyApplication.prefs.getBoolean( HomeFragment.rightBottomKey, true ) ) windowManager.addView( bottomRightCorner, bottomRightParams );

        topRightParams.gravity = Gravity.TOP | Gravity.RIGHT;
        if( MyApplication.prefs.getBoolean( HomeFragment.rightTopKey, true ) ) windowManager.addView( topRightCorner, topRightParams );

    }

    /**
     * On any configuration change the corners are redrawn with aboveNavBar true. The bottom
     * corners then sit at the baseline without the nav-bar offset.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
// Checks the orientation of the screen
        super.onConfigurationChanged( newConfig );
        Log.i( "round", "onConfigurationChanged" );
        Log.i( "round", "Orientation is: " + ( ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) ? "portrait" : ( ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) ? "landscape" : "unknown" ) ) );

        removeCorners();
        // The new orientation lets showCorners rebuild the params in landscape. A preference write
        // from MainActivity.onConfigurationChanged triggers the listener, which redraws with
        // aboveNavBar false, so the later of the two redraws decides the bottom placement.
        showCorners( true, true, false, newConfig.orientation );
    }

    /**
     * Detaches the currently shown views and drops all four references. isShown filters out views
     * never added, such as corners disabled by preference, and an IllegalArgumentException from
     * removeView is swallowed.
     */
    private void removeCorners() {
        try {
            if( topLeftCorner != null && topLeftCorner.isShown() )
                windowManager.removeView( topLeftCorner );
            if( bottomLeftCorner != null && bottomLeftCorner.isShown() )
                windowManager.removeView( bottomLeftCorner );
            if( topRightCorner != null && topRightCorner.isShown() )
                windowManager.removeView( topRightCorner );
            if( bottomRightCorner != null && bottomRightCorner.isShown() )
                windowManager.removeView( bottomRightCorner );
        } catch( IllegalArgumentException e ) {
        }

        // Nulling makes showCorners build new views and marks the corners as not drawn for its
        // early-return check.
        topLeftCorner = null;
        bottomLeftCorner = null;
        bottomRightCorner = null;
        topRightCorner = null;
    }

}

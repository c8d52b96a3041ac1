/*
 * Sets up process-wide static state when the application starts: the default SharedPreferences,
 * the application context, a MarketingHelper, and a replacement for Typeface.SERIF loaded from an
 * asset font. Activities, receivers and RoundRService read these statics directly, so they stay
 * null until onCreate has run.
 */
package com.draritro.roundcornerlite;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import com.draritro.roundcornerlite.marketing.MarketingHelper;

import java.lang.reflect.Field;

public class MyApplication extends Application {
    /**
     * The single preferences instance the other classes read and write, and that RoundRService
     * listens to.
     */
    public static SharedPreferences prefs;
    public static String skipCornersKey = "apps_skip_corners";
    public static String aboveNavBarKey = "apps_above_navbar";
    public static String belowStatusBarKey = "apps_below_statusbar";
    public static Context appContext;
    public static Activity currentActivity;
    public static MarketingHelper marketingHelper;
    public static boolean enabledByDefault = true;
    public static int defaultCornerSize = 1;
    private static MyApplication instance;

    /**
     * Loads the asset font and writes it into the named static field of Typeface by reflection;
     * with "SERIF", code reading Typeface.SERIF afterwards gets the asset font. Any failure, such
     * as a missing asset or field, is only logged.
     */
    public static void setCustomTypeface(Context ctx, String typefaceFieldName, String fontAssetPath) {
        try {
            final Typeface customTypeface = Typeface.createFromAsset(ctx.getAssets(), fontAssetPath);
            final Field field = Typeface.class.getDeclaredField(typefaceFieldName);
            field.setAccessible(true);
            field.set(null, customTypeface);
        } catch (Exception e) {
            Log.d("font matters : ", "Can not set custom font " + fontAssetPath + " instead of " + typefaceFieldName);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();


        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        instance = this;

        marketingHelper = new MarketingHelper();

        setCustomTypeface(getApplicationContext(), "SERIF", "fonts/montserrat.ttf");

    }
}

/*
 * Sends the user out of the app through intents: store listings, a publisher search, a share
 * chooser and a feedback email, with every store route going through openStore for its web
 * fallback. It also keeps two values in MyApplication.prefs. onAppLaunch raises launchCount, and
 * runStartupChecks reads it together with isRateclicked to decide on a rating dialog, so the count
 * must be raised before the check for a fifth launch to be seen. getAdItems reads the promoted
 * apps from string arrays through the application context.
 */
package com.draritro.roundcornerlite.marketing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.draritro.roundcornerlite.MyApplication;
import com.draritro.roundcornerlite.R;
import com.draritro.roundcornerlite.UnlockDialogActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store, share, email and rating actions, and its promoted apps. The store is opened
 * through its market:// link, or its web page where no store app answers.
 */
public class MarketingHelper {
    /**
     * Shared by the web fallback and the share text, so both point at the same listing; the
     * trailing slash matters because paths are appended directly.
     */
    private static final String storeWebUrl = "https://play.google.com/store/";

    /**
     * Opens market://PATH, or the store's web page at WEBPATH when no store app is there.
     */
    private static void openStore(String path, String webPath, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)));
        } catch (ActivityNotFoundException e) {
            // A second ActivityNotFoundException thrown here is not caught and reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeWebUrl + webPath)));
        }
    }

    public static void openPlayStore(String appId, Activity activity) {
        openStore("details?id=" + appId, "apps/details?id=" + appId, activity);
    }

    public static void rateApp(Activity activity) {
        openPlayStore(activity.getPackageName(), activity);
    }

    public static void installApp(String appId, Activity activity) {
        openPlayStore(appId, activity);
    }

    public static void showMoreApps(Activity activity) {
        String search = "search?q=pub:" + activity.getString(R.string.developer_name);
        openStore(search, search, activity);
    }

    public static void shareApp(Activity activity) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, storeWebUrl + "apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.txt_Sharevia)));
    }

    public static void sendFeedback(Activity activity) {
        sendEmail(activity, "feedback");
    }

    public static void sendSuggestion(Activity activity) {
        sendEmail(activity, "suggestion");
    }

    private static void sendEmail(Activity activity, String topic) {
        // ACTION_SENDTO with a mailto: URI leaves only mail apps as handlers; topic changes only
        // the subject, such as the app name followed by " feedback".
        Intent email = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + topic);
        activity.startActivity(email);
    }

    /**
     * Counts this launch in "launchCount".
     */
    public static void onAppLaunch(Activity activity) {
        // A missing key counts as 0, so the first launch stores 1.
        int launchCount = MyApplication.prefs.getInt("launchCount", 0) + 1;
        // commit writes before returning, so a check made right after sees the new count.
        MyApplication.prefs.edit().putInt("launchCount", launchCount).commit();
    }

    /**
     * On every fifth launch, until the user has chosen to rate, asks for a rating.
     */
    public static void runStartupChecks(final Activity activity) {
        // Returns early unless the count is a multiple of five: counts 5 and 10 prompt, 4 and 6 do
        // not, and a count of 0 would also pass; once isRateclicked is true no prompt appears.
        if (MyApplication.prefs.getBoolean("isRateclicked", false)
                || MyApplication.prefs.getInt("launchCount", 0) % 5 != 0) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.txt_rate_prompt)
                .setPositiveButton(R.string.txt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp(activity);
                        // Set after rateApp, from this button; the Later button stores nothing, so
                        // the prompt comes back five launches later.
                        MyApplication.prefs.edit().putBoolean("isRateclicked", true).commit();
                    }
                })
                .setNegativeButton(R.string.txt_later, null)
                .show();
    }

    /**
     * The promoted apps, one per entry of the ad_app_* string arrays.
     */
    public static List<AdItem> getAdItems() {
        Resources res = MyApplication.appContext.getResources();
        // The arrays are parallel: entry i of each makes item i, and the loop length comes from
        // ids alone, so the other three arrays need at least as many entries or indexing throws.
        String[] ids = res.getStringArray(R.array.ad_app_ids);
        String[] names = res.getStringArray(R.array.ad_app_names);
        String[] descriptions = res.getStringArray(R.array.ad_app_descriptions);
        String[] icons = res.getStringArray(R.array.ad_app_icons);
        List<AdItem> items = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            items.add(new AdItem(ids[i], names[i], descriptions[i], icons[i]));
        }
        return items;
    }

    /**
     * The exit prompt while the app is locked: the unlock screen.
     */
    public void showExitPrompt(Activity activity) {
        // Starts the unlock screen and returns without finishing the calling activity.
        activity.startActivity(new Intent(activity, UnlockDialogActivity.class));
    }
}

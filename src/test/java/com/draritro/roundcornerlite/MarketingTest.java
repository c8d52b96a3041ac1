/*
 * Robolectric tests of the marketing actions as the user reaches them from the drawer and from
 * SettingsFragment, checking the intents that MarketingHelper sends. Every started activity is
 * queued by the activity's shadow and next takes them oldest first, so each action is followed by
 * reading its own intent. They also cover the unlock screen, the rating prompt driven by
 * launchCount and isRateclicked, the web fallback when no store app answers, and the promoted apps
 * read from resources.
 */
package com.draritro.roundcornerlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MarketingTest extends AppTestBase {
    private static final String fullVersionListing = "market://details?id=com.draritro.roundcorner";
    private static final String ownListing = "market://details?id=com.draritro.roundcornerlite";
    private static final String moreApps = "market://search?q=pub:draritro";
    /**
     * Set by each test from launch; next and openSettings act on it.
     */
    private MainActivity activity;

    private Intent next() {
        // Removes and returns the oldest activity start not yet read, or null when none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void openSettings() {
        pick(activity, R.id.nav_Settings);
    }

    @Test
    public void unlockScreenOpensFromDrawerAndCornerDesignAndSellsTheFullVersion() {
        ShadowSettings.setCanDrawOverlays(true);
        activity = launch();
        pick(activity, R.id.nav_Corners);
        // On this version both the Corners drawer item and the corner design row must open the
        // unlock screen.
        assertEquals(UnlockDialogActivity.class.getName(), next().getComponent().getClassName());
        activity.findViewById(R.id.viewCornerDesign).performClick();
        assertEquals(UnlockDialogActivity.class.getName(), next().getComponent().getClassName());

        // Built separately, because the intent above was only recorded, not run.
        UnlockDialogActivity unlock = Robolectric.buildActivity(UnlockDialogActivity.class).setup().get();
        unlock.findViewById(R.id.viewBuyNow).performClick();
        assertEquals(fullVersionListing, shadowOf(unlock).getNextStartedActivity().getDataString());
        unlock.findViewById(R.id.txtClose).performClick();
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void shareFromDrawerAndSettingsSendsTheStoreLink() {
        activity = launch();
        pick(activity, R.id.nav_share);
        Intent fromDrawer = next();
        openSettings();
        activity.findViewById(R.id.viewShare).performClick();
        // Both routes must give the same chooser: the txt_Sharevia title and an ACTION_SEND
        // holding this app's web listing.
        for (Intent chooser : new Intent[]{fromDrawer, next()}) {
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.draritro.roundcornerlite",
                    send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void feedbackAndSuggestionComposeAnEmail() {
        activity = launch();
        pick(activity, R.id.nav_send);
        Intent feedback = next();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@example.com", feedback.getDataString());
        // The subject is the app name plus the topic that sendFeedback passes.
        assertEquals("Rounded Corners feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        openSettings();
        activity.findViewById(R.id.viewSuggestions).performClick();
        assertEquals("Rounded Corners suggestion", next().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateFromDrawerAndSettingsOpensThisAppsListing() {
        activity = launch();
        pick(activity, R.id.nav_rateus);
        assertEquals(ownListing, next().getDataString());
        // The drawer's rate item opens the listing but leaves isRateclicked false; the Settings
        // row sets it.
        assertFalse(MyApplication.prefs.getBoolean("isRateclicked", false));

        openSettings();
        activity.findViewById(R.id.viewRate).performClick();
        assertEquals(ownListing, next().getDataString());
        assertTrue(MyApplication.prefs.getBoolean("isRateclicked", false));
    }

    @Test
    public void ratePromptShowsOnEveryFifthLaunchUntilRated() {
        // Counts traced: 3 becomes 4 on the first launch, no prompt; 5 on the second, prompt;
        // after rating, 9 becomes 10, a multiple of five, yet no dialog because isRateclicked is
        // true.
        MyApplication.prefs.edit().putInt("launchCount", 3).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        activity = launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ownListing, next().getDataString());
        assertTrue(MyApplication.prefs.getBoolean("isRateclicked", false));

        MyApplication.prefs.edit().putInt("launchCount", 9).commit();
        launch();
        // The latest dialog is still the earlier prompt, so the third launch created none.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreAppsOpensTheMakersAppsOrTheirWebPageWithoutAStore() {
        activity = launch();
        pick(activity, R.id.nav_bhanufamily);
        assertEquals(moreApps, next().getDataString());

        openSettings();
        activity.findViewById(R.id.viewMoreApps).performClick();
        assertEquals(moreApps, next().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:draritro"));
        installAnswering(web, "com.example.browser");
        // With checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which sends openStore to its web fallback.
        shadowOf((Application) app).checkActivities(true);
        activity.findViewById(R.id.viewMoreApps).performClick();
        assertEquals(web.getDataString(), next().getDataString());
    }

    @Test
    public void settingsShowsOnePromotedAppWithInstallAndHidesTheEmptySlot() {
        activity = launch();
        openSettings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewAd1).getVisibility());
        assertEquals("Rounded Corners Full", ((TextView) activity.findViewById(R.id.txtAds1AppName)).getText().toString());
        assertEquals("Every corner design", ((TextView) activity.findViewById(R.id.txtAds1AppDescription)).getText().toString());
        // The resources list one promoted app, so the second slot must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.viewAd2).getVisibility());

        activity.findViewById(R.id.btnAds1Install).performClick();
        assertEquals(fullVersionListing, next().getDataString());
    }
}

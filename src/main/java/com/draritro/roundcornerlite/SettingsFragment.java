/*
 * Shows the app's settings and promotion screen: a dark-theme switch, rate, share, suggestion and
 * more-apps rows, and up to two advertised apps. onCreateView sets preferences before calling
 * bindViews, because bindViews reads the theme flag from it. onClick sends each row to
 * MarketingHelper or to a share chooser. Turning the theme switch saves the flag and relaunches
 * the app.
 */
package com.draritro.roundcornerlite;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritro.roundcornerlite.marketing.AdItem;
import com.draritro.roundcornerlite.marketing.MarketingHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled in bindViews from MarketingHelper.getAdItems. Only the first two entries are shown.
     */
    List<AdItem> adItems;
    /**
     * Points to MyApplication.prefs; it is assigned in onCreateView before bindViews first uses
     * it.
     */
    SharedPreferences preferences;
    private View rootView;
    private RelativeLayout darkThemeView;
    private SwitchCompat darkThemeSwitch;
    private LinearLayout rateView, suggestionsView, shareView, moreAppsView;

    /**
     * Builds this package's launch intent and starts it with NEW_TASK and CLEAR_TOP, which clears
     * the activities above it in the task.
     */
    private void restartApp() {
        Intent i = getActivity().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void bindViews(View view) {

        darkThemeView = (RelativeLayout) view.findViewById(R.id.viewDarkTheme);
        darkThemeView.setOnClickListener(this);
        darkThemeSwitch = (SwitchCompat) view.findViewById(R.id.chkDarkTheme);
        darkThemeSwitch.setOnClickListener(this);
        // Dark theme is off until the isDarkTheme key has been written.
        darkThemeSwitch.setChecked(preferences.getBoolean("isDarkTheme", false));
        moreAppsView = (LinearLayout) view.findViewById(R.id.viewMoreApps);
        moreAppsView.setOnClickListener(this);
        rateView = (LinearLayout) view.findViewById(R.id.viewRate);
        rateView.setOnClickListener(this);
        shareView = (LinearLayout) view.findViewById(R.id.viewShare);
        shareView.setOnClickListener(this);
        suggestionsView = (LinearLayout) view.findViewById(R.id.viewSuggestions);
        suggestionsView.setOnClickListener(this);


        // The first item fills ad slot 1 and the second fills slot 2; a slot with no item, or a
        // null item, is hidden. For example, a one-item list fills slot 1 and hides slot 2.
        adItems = MarketingHelper.getAdItems();
        if (adItems.size() > 0) {
            final AdItem item = adItems.get(0);
            if (item != null) {
                ((TextView) view.findViewById(R.id.txtAds1AppName)).setText(item.getAppName());
                ((TextView) view.findViewById(R.id.txtAds1AppDescription)).setText(item.getDescription());
                ImageView imgIcon = (ImageView) view.findViewById(R.id.imgAds1AppIcon);
                // Picasso loads the icon from the item's URL in the background and sets it on the
                // image view when it arrives.
                Picasso.with(getActivity()).load(item.getIconUrl()).into(imgIcon);
                Button btnInstall = (Button) view.findViewById(R.id.btnAds1Install);
                btnInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is final, so the click handler installs the app that was bound
                        // to this slot.
                        MarketingHelper.installApp(item.getAppId(), getActivity());
                    }
                });
            } else
                view.findViewById(R.id.viewAd1).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.viewAd1).setVisibility(View.GONE);
        }

        if (adItems.size() > 1) {
            final AdItem item = adItems.get(1);
            if (item != null) {
                ((TextView) view.findViewById(R.id.txtAds2AppName)).setText(item.getAppName());
                ((TextView) view.findViewById(R.id.txtAds2AppDescription)).setText(item.getDescription());
                ImageView imgIcon = (ImageView) view.findViewById(R.id.imgAds2AppIcon);
                Picasso.with(getActivity()).load(item.getIconUrl()).into(imgIcon);
                Button btnInstall = (Button) view.findViewById(R.id.btnAds2Install);
                btnInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MarketingHelper.installApp(item.getAppId(), getActivity());
                    }
                });
            } else
                view.findViewById(R.id.viewAd2).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.viewAd2).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewDarkTheme:
                // Falls through to the save, like the rows on the home screen: a row tap flips the
                // switch first, while a direct switch tap has already flipped it.
                darkThemeSwitch.setChecked(!darkThemeSwitch.isChecked());
            case R.id.chkDarkTheme:
                preferences.edit().putBoolean("isDarkTheme", darkThemeSwitch.isChecked()).commit();
                // commit has already written the flag synchronously, so it is stored before the
                // relaunch.
                restartApp();
                break;
            case R.id.viewMoreApps:
                MarketingHelper.showMoreApps(getActivity());
                break;
            case R.id.viewRate:
                MarketingHelper.rateApp(getActivity());
                // Records that rate was tapped, in the app-wide preferences.
                MyApplication.prefs.edit().putBoolean("isRateclicked", true).commit();
                break;
            case R.id.viewShare:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The shared text is a store details link ending with this app's package name,
                // under the app name as the subject.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + MyApplication.appContext.getPackageName());
                startActivity(Intent.createChooser(sendIntent,
                        getString(R.string.txt_Sharevia)));
                break;
            case R.id.viewSuggestions:
                MarketingHelper.sendSuggestion(getActivity());
                break;


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting_layout, container, false);
        preferences = MyApplication.prefs;
        bindViews(rootView);
        return rootView;
    }
}

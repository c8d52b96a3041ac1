/*
 * Shows the main settings screen for the corner overlays and saves every change to
 * MyApplication.prefs as soon as it is made. onCreateView inflates the layout, and bindViews then
 * loads the stored values into the sliders and switches and decides whether the overlay permission
 * is missing. The overlayGranted flag is set by bindViews and onActivityResult and read by
 * onClick: until the permission is granted, only the permission controls respond. Any other tap
 * shakes the permission panel instead. Both sliders and each corner switch write through on every
 * change, so nothing needs saving when the screen closes.
 */
package com.draritro.roundcornerlite;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class HomeFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Keys into MyApplication.prefs; renaming a string leaves values saved under the old key
     * unread, and the defaults apply again.
     */
    public static String opacityKey = "selectedOpacity";
    public static String sizeKey = "selectedSize";
    public static String cornerIndexKey = "cornerIndexSelected";
    public static String leftTopKey = "lefttopon";
    public static String rightTopKey = "righttopon";
    public static String leftBottomKey = "leftbottomon";
    public static String rightBottomKey = "rightbottomon";
    private SwitchCompat systemOverlaySwitch, leftTopSwitch, rightTopSwitch, leftBottomSwitch, rightBottomSwitch;
    private SeekBar opacitySeekBar, sizeSeekBar;
    private ImageView cornerDesignImage;
    private RelativeLayout leftTopView, rightTopView, leftBottomView, rightBottomView, cornerDesignView, systemOverlayView;
    private LinearLayout permissionsView;
    /**
     * Starts false, but bindViews recomputes it on every view creation, and onActivityResult
     * recomputes it after the permission screen returns.
     */
    private boolean overlayGranted = false;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_layout, container, false);
        bindViews(rootView);
        // bindViews has already set overlayGranted here, so the shake is scheduled only when the
        // permission is really missing.
        if (!overlayGranted) {
            // Shake the permissions panel to draw attention to it
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Waits 2000 ms, then moves the panel sideways for 2000 ms. The swings shrink
                    // from 25 to 15 to 6 pixels and end at 0, so the panel comes back to where it
                    // started.
                    ObjectAnimator.ofFloat(permissionsView, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f).setDuration(2000).start();
                }
            }, 2000);
        }

        return rootView;
    }

    private void bindViews(View view) {
        opacitySeekBar = (SeekBar) view.findViewById(R.id.seekbarOpacity);
        // Range 0 to 100. When nothing is stored, the default of 100 puts the thumb at the far
        // end.
        opacitySeekBar.setMax(100);
        // The stored value is loaded before the listener is attached, and onProgressChanged
        // ignores changes not made by the user, so loading never writes back.
        opacitySeekBar.setProgress(MyApplication.prefs.getInt(opacityKey, 100));
        opacitySeekBar.setOnSeekBarChangeListener(this);

        sizeSeekBar = (SeekBar) view.findViewById(R.id.seekbarSize);
        // Range 0 to 250, with 28 used when no size has been saved yet.
        sizeSeekBar.setMax(250);
        sizeSeekBar.setProgress(MyApplication.prefs.getInt(sizeKey, 28));
        sizeSeekBar.setOnSeekBarChangeListener(this);

        cornerDesignImage = (ImageView) view.findViewById(R.id.imgCornerDesign);
        cornerDesignImage.setOnClickListener(this);
        // Only index 0 sets a drawable. This image goes in the right_top slot, so it shows the
        // right-top picture for the stored style.
        ScreenUtils.setCornerImages(MyApplication.prefs.getInt(cornerIndexKey, 0), null, null, cornerDesignImage, null);
        cornerDesignView = (RelativeLayout) view.findViewById(R.id.viewCornerDesign);
        cornerDesignView.setOnClickListener(this);

        leftTopView = (RelativeLayout) view.findViewById(R.id.viewLeftTop);
        leftTopView.setOnClickListener(this);

        rightTopView = (RelativeLayout) view.findViewById(R.id.viewRightTop);
        rightTopView.setOnClickListener(this);

        leftBottomView = (RelativeLayout) view.findViewById(R.id.viewLeftBottom);
        leftBottomView.setOnClickListener(this);
        rightBottomView = (RelativeLayout) view.findViewById(R.id.viewRightBottom);
        rightBottomView.setOnClickListener(this);

        systemOverlaySwitch = (SwitchCompat) view.findViewById(R.id.chkSystemOverlay);
        systemOverlaySwitch.setOnClickListener(this);
        leftTopSwitch = (SwitchCompat) view.findViewById(R.id.chkLeftTop);

        leftTopSwitch.setOnClickListener(this);
        // Each corner defaults to on when its key has never been written.
        leftTopSwitch.setChecked(MyApplication.prefs.getBoolean(leftTopKey, true));
        rightTopSwitch = (SwitchCompat) view.findViewById(R.id.chkRightTop);
        rightTopSwitch.setOnClickListener(this);
        rightTopSwitch.setChecked(MyApplication.prefs.getBoolean(rightTopKey, true));
        leftBottomSwitch = (SwitchCompat) view.findViewById(R.id.chkLeftBottom);
        leftBottomSwitch.setOnClickListener(this);
        leftBottomSwitch.setChecked(MyApplication.prefs.getBoolean(leftBottomKey, true));
        rightBottomSwitch = (SwitchCompat) view.findViewById(R.id.chkRightBottom);
        rightBottomSwitch.setOnClickListener(this);
        rightBottomSwitch.setChecked(MyApplication.prefs.getBoolean(rightBottomKey, true));

        // Permissions:
        systemOverlayView = (RelativeLayout) view.findViewById(R.id.viewSystemOverlay);
        systemOverlayView.setOnClickListener(this);
        permissionsView = (LinearLayout) view.findViewById(R.id.viewPermissions);

        // Below Android M the overlay permission comes with installation, so it counts as granted.
        // From M on, canDrawOverlays gives the current answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                systemOverlayView.setVisibility(View.VISIBLE);
                systemOverlaySwitch.setChecked(false);
                overlayGranted = false;
            } else {
                overlayGranted = true;
                systemOverlayView.setVisibility(View.GONE);
            }
        } else {
            overlayGranted = true;
            systemOverlayView.setVisibility(View.GONE);
        }

        // The permissions panel is visible only while the permission is missing, which makes it
        // the element the shake animations move.
        if (overlayGranted)
            permissionsView.setVisibility(View.GONE);
        else
            permissionsView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores requestCode and resultCode and asks canDrawOverlays directly. It repeats the
        // decision from bindViews so the panel and flag match whatever the user chose on the
        // system screen.
        overlayGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                systemOverlayView.setVisibility(View.VISIBLE);
                systemOverlaySwitch.setChecked(false);
                overlayGranted = false;
            } else {
                systemOverlayView.setVisibility(View.GONE);
                overlayGranted = true;
            }
        } else {
            overlayGranted = true;
            systemOverlayView.setVisibility(View.GONE);
        }
        if (overlayGranted)
            permissionsView.setVisibility(View.GONE);
        else
            permissionsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The overlay row and switch always pass. Any other control passes only when
        // overlayGranted is true; otherwise the else branch runs and the panel shakes.
        if (v.getId() == R.id.viewSystemOverlay || v.getId() == R.id.chkSystemOverlay || overlayGranted) {
            switch (v.getId()) {
                case R.id.viewSystemOverlay:
                case R.id.chkSystemOverlay:
                    // Opens the system overlay-permission page for this package. Its return comes
                    // back through onActivityResult with request code 1234.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), 1234);
                    break;

                case R.id.imgCornerDesign:
                case R.id.viewCornerDesign:
                    // Started from MyApplication.currentActivity rather than from this fragment's
                    // own activity.
                    MyApplication.currentActivity.startActivity(new Intent(MyApplication.currentActivity, UnlockDialogActivity.class));
                    break;

                // This falls through on purpose. Tapping the row flips the switch in code and then
                // runs the save below, while tapping the switch itself has already flipped it and
                // only saves. For example, if a row tap turns the switch from on to off, false is
                // written under leftTopKey.
                case R.id.viewLeftTop:
                    leftTopSwitch.setChecked(!leftTopSwitch.isChecked());
                case R.id.chkLeftTop:
                    // commit writes synchronously, so the stored value matches the switch before
                    // onClick returns.
                    MyApplication.prefs.edit().putBoolean(leftTopKey, leftTopSwitch.isChecked()).commit();
                    break;

                case R.id.viewRightTop:
                    rightTopSwitch.setChecked(!rightTopSwitch.isChecked());
                case R.id.chkRightTop:
                    MyApplication.prefs.edit().putBoolean(rightTopKey, rightTopSwitch.isChecked()).commit();
                    break;

                case R.id.viewLeftBottom:
                    leftBottomSwitch.setChecked(!leftBottomSwitch.isChecked());
                case R.id.chkLeftBottom:
                    MyApplication.prefs.edit().putBoolean(leftBottomKey, leftBottomSwitch.isChecked()).commit();
                    break;

                case R.id.viewRightBottom:
                    rightBottomSwitch.setChecked(!rightBottomSwitch.isChecked());
                case R.id.chkRightBottom:
                    MyApplication.prefs.edit().putBoolean(rightBottomKey, rightBottomSwitch.isChecked()).commit();
                    break;
            }
        } else {
            // Reached only when the permission is missing and the tap was not on an
            // overlay-permission control.
            ObjectAnimator.ofFloat(permissionsView, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f).setDuration(2000).start();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made in code, such as setProgress, so only drags by the user are saved.
        if (!fromUser) {
            return;
        }
        switch (seekBar.getId()) {
            case R.id.seekbarOpacity:
                // Commits on every step of a drag, so a sweep from 0 to 100 can cause up to 100
                // separate writes.
                MyApplication.prefs.edit().putInt(opacityKey, progress).commit();
                break;
            case R.id.seekbarSize:
                MyApplication.prefs.edit().putInt(sizeKey, progress).commit();
                break;
        }
    }

    /**
     * Empty bodies that the listener interface requires; all saving happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

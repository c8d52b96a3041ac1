/*
 * Static display and launcher helpers that read system metrics, resources and the package manager
 * through MyApplication.appContext or a given WindowManager. They keep no state, so their callers
 * can use them in any order.
 */
package com.draritro.roundcornerlite;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

public class ScreenUtils {
    /**
     * Takes the usable display height from getMetrics and the full height from getRealMetrics and
     * returns the difference. For example, 1920 real and 1794 usable gives 126; equal heights give
     * 0. Only height is compared, so space taken across the width is not counted.
     */
    public static int getNavigationBarHeight(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        return 0;
    }

    public static String getHomePackageName() {
        // Builds a MAIN/HOME intent and returns the package of the activity the package manager
        // picks to handle it.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = MyApplication.appContext.getPackageManager()
                        .resolveActivity(startMain, PackageManager.MATCH_DEFAULT_ONLY);
        return info.activityInfo.packageName;
    }


    /**
     * Slots passed as null are skipped, so a caller can update just one image. Any index other
     * than 0 leaves every image unchanged.
     */
    public static void setCornerImages(int selectedIndex, ImageView left_top, ImageView left_bottom, ImageView right_top, ImageView right_bottom) {
        switch (selectedIndex) {
            case 0:
                if (left_top != null)
                    left_top.setImageResource(R.drawable.ic_left_top_0);
                if (left_bottom != null)
                    left_bottom.setImageResource(R.drawable.ic_left_bottom_0);
                if (right_top != null)
                    right_top.setImageResource(R.drawable.ic_right_top_0);
                if (right_bottom != null)
                    right_bottom.setImageResource(R.drawable.ic_right_bottom_0);
                break;
        }
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimen by name. A lookup that fails gives 0,
        // and 0 is returned in that case.
        int resourceId = MyApplication.appContext.getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        if (resourceId > 0) {
            result = MyApplication.appContext.getResources().getDimensionPixelSize(
                    resourceId);
        }

        return result;
    }
}

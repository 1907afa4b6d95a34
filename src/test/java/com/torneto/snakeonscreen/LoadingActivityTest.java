/*
 * Checks LoadingActivity under Robolectric: the tip moves on to the next entry of loading_tips
 * with each launch, a failed interstitial leads to the backup ad and then to MainActivity, and the
 * backup ad passes over an app that is already installed. Both tests wait for the backup ad
 * through waitForBackupAd before reading it.
 */
package com.torneto.snakeonscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Sleeps 100 ms up to 100 times and idles the main looper after each sleep, so about ten
     * seconds of real time are allowed; unlike the loop in AppStart, it fails if view_backUp is
     * still not visible.
     */
    static void waitForBackupAd(LoadingActivity loading) throws InterruptedException {
        View backup = loading.findViewById(R.id.view_backUp);
        for (int i = 0; i < 100 && backup.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, backup.getVisibility());
    }

    @Test
    public void tipAdvancesThenFailedInterstitialShowsBackupAdThenMainMenu() throws Exception {
        String[] tips = app.getResources().getStringArray(R.array.loading_tips);
        // The first launch shows tips[0] and the second shows tips[1], so the tip index is kept
        // between launches and advanced by one each time; the first activity is finished before
        // the second is built.
        LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(tips[0], ((TextView) first.findViewById(R.id.txt_tip)).getText().toString());
        first.finish();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(tips[1], ((TextView) loading.findViewById(R.id.txt_tip)).getText().toString());

        waitForBackupAd(loading);
        // The handler does not use its view argument here, so null stands for the tapped close
        // button; closing must start MainActivity.
        loading.onClickExitBackUpAd(null);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backupAdSkipsAnInstalledApp() throws Exception {
        PackageInfo installed = new PackageInfo();
        // Installing the package of backup ad 0 means the ad shown must be ad 1, whose drawable
        // name is loadingScreen_backupad_res_prefix followed by 1.
        installed.packageName = app.getResources().getStringArray(R.array.loading_backupad_packages)[0];
        shadowOf(app.getPackageManager()).installPackage(installed);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitForBackupAd(loading);
        // getCreatedFromResId gives the resource the ImageView's drawable was loaded from,
        // compared with the id found by name.
        int shown = shadowOf(((ImageView) loading.findViewById(R.id.iv_backup_ad)).getDrawable()).getCreatedFromResId();
        assertEquals(app.getResources().getIdentifier(
                app.getString(R.string.loadingScreen_backupad_res_prefix) + 1, "drawable", app.getPackageName()), shown);
    }
}

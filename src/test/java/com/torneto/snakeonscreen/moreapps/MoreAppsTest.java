package com.torneto.snakeonscreen.moreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.torneto.snakeonscreen.DeviceCheck;
import com.torneto.snakeonscreen.MainActivity;
import com.torneto.snakeonscreen.Prefs;
import com.torneto.snakeonscreen.R;
import com.torneto.snakeonscreen.billing.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh app process: BillingManager's singleton starts empty again. */
    private static MainActivity startMain() {
        // Robolectric does not reset static fields between tests. Without this, an earlier
        // singleton would keep the purchases it saw, and adsShowOnlyUntilRemovalIsBought needs its
        // second start to see the new one.
        ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return main;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A package name alone is enough for the shadow package manager to report the app as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void assertOpens(MainActivity main, String uri) {
        assertEquals(uri, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @After
    public void unpaid() {
        BillingClient.ownedPurchases.clear();
    }

    @Test
    public void moreAppsListsAppsNotInstalledAndOpensTheirStorePages() {
        install("com.just4funmobile.donthugme");
        install("com.sam.mouseonscreen");
        MainActivity main = startMain();
        // With nothing installed (storePageFallsBackToWebWithoutStoreApp), this button opens
        // donthugme. Here it opens unicornonscreen, so installed apps are skipped.
        main.findViewById(R.id.topapps_0).performClick();
        assertOpens(main, "market://details?id=com.just4funmobile.unicornonscreen");
        assertEquals(View.VISIBLE, main.findViewById(R.id.topapps_3).getVisibility());

        main.onClickMoreApps(null);
        ListView list = main.findViewById(R.id.listView_topApps);
        // There is one row per catalog app not installed, plus a closing More apps row: with 10
        // catalog apps, 10 - 2 + 1 = 9 rows, the last at index 8.
        assertEquals(AppCatalog.apps.length - 2 + 1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Unicorn on screen: Neighing joke", ((TextView) row.findViewById(R.id.textview_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertOpens(main, "market://details?id=com.just4funmobile.unicornonscreen");
        int last = list.getCount() - 1;
        row = list.getAdapter().getView(last, null, list);
        assertEquals("More apps", ((TextView) row.findViewById(R.id.textview_title)).getText().toString());
        list.performItemClick(row, last, 0);
        assertOpens(main, "market://search?q=pub:TorneTo");
    }

    @Test
    public void shareSocialInfoAndRateOpenTheirIntentsAndDialogs() {
        // Marks the app as run before; in that state, onClickStart below shows the rate dialog.
        Prefs.clearFirstTimeAppRun(app);
        Prefs.setRunsAtLeastOnce(app);
        MainActivity main = startMain();
        main.onClickShare(null);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Look at this snake on my screen! https://play.google.com/store/apps/details?id=com.torneto.snakeonscreen",
                share.getStringExtra(Intent.EXTRA_TEXT));
        main.onClickFacebook(null);
        assertOpens(main, "https://www.facebook.com/");
        install("com.facebook.katana");
        main.onClickFacebook(null);
        assertOpens(main, "fb://page/0");
        main.onClickTwitter(null);
        assertOpens(main, "https://twitter.com/");

        main.onClickInfo(null);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_info_msg), shadowOf(info).getMessage().toString());

        // Makes Settings.canDrawOverlays report true, so that onClickStart goes on to the rate
        // dialog.
        ShadowSettings.setCanDrawOverlays(true);
        main.onClickStart(null);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you like the app? Please rate it on Google Play.",
                ((TextView) rate.findViewById(R.id.msg_text)).getText().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click left on the main looper before Prefs and the started intent are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Prefs.isRated(app));
        assertOpens(main, "market://details?id=com.torneto.snakeonscreen");
    }

    @Test
    public void failedBannerTakesAwayLoadingOverlay() {
        MainActivity main = startMain();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_removeAds).getVisibility());
    }

    @Test
    public void failedInterstitialLetsGameEndJustReset() {
        MainActivity main = startMain();
        main.onClickGame(null);
        shadowOf(Looper.getMainLooper()).idle();
        main.showDialog(6);
        Dialog end = ShadowDialog.getLatestDialog();
        end.findViewById(R.id.dialog_gameend_buttonreset).performClick();
        // Reset closes the dialog without bringing back the loading overlay.
        assertFalse(end.isShowing());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void adsShowOnlyUntilRemovalIsBought() {
        assertTrue(AdUtils.canShowAds(startMain()));
        BillingClient.ownedPurchases.add(new Purchase("com.just4funmobile.purchase.removeads", "token"));
        assertFalse(AdUtils.canShowAds(startMain()));
    }

    @Test
    public void knownDeviceMatchesListedCodeNamesInAnyCase() {
        // Build.DEVICE is final, but ReflectionHelpers can set it under Robolectric. The
        // mixed-case name matches, while an unlisted or empty name does not.
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "pb1-770N");
        assertTrue(DeviceCheck.isKnownDevice());
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "pixel");
        assertFalse(DeviceCheck.isKnownDevice());
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "");
        assertFalse(DeviceCheck.isKnownDevice());
    }

    @Test
    public void storePageFallsBackToWebWithoutStoreApp() {
        String web = "https://play.google.com/store/apps/details?id=com.just4funmobile.donthugme";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves and does not record it. The next started intent is therefore the
        // web fallback.
        shadowOf(app).checkActivities(true);
        MainActivity main = startMain();
        main.findViewById(R.id.topapps_0).performClick();
        assertOpens(main, web);
    }
}

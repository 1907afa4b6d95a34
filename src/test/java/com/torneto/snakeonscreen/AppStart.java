/*
 * The app's start (see README): runs gdpr.GDPRCheckActivity under Robolectric as the launcher would,
 * agrees in the consent dialog, lets LoadingActivity run until its backup ad shows, closes it and
 * lands on MainActivity, printing the texts each screen shows.
 */
package com.torneto.snakeonscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneto.snakeonscreen.gdpr.GDPRCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The texts are printed rather than asserted, so this run fails only if a step throws, for example
 * when no consent dialog or started intent is found.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The country is set before GDPRCheckActivity is built, so the activity already sees it
        // when it starts and the consent dialog read next exists.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
        Activity gdpr = Robolectric.buildActivity(GDPRCheckActivity.class).setup().get();
        // Runs the main-looper work queued during setup, so the dialog is showing before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        print("GDPRCheckActivity + consent dialog", consent.getWindow().getDecorView());
        consent.findViewById(R.id.dialog_btn_ok).performClick();

        // Robolectric only records the intent that the OK click started, so the test builds
        // LoadingActivity itself from that intent.
        Intent next = shadowOf(gdpr).getNextStartedActivity();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, next).setup().get();
        print(next.getComponent().getShortClassName(), loading.getWindow().getDecorView());
        View backup = loading.findViewById(R.id.view_backUp);
        // Polls up to 100 times, 100 ms apart, so for about ten seconds of real time, running
        // main-looper work each time. If the backup view never turns visible, the loop just ends
        // and the print shows whatever is on screen.
        for (int i = 0; i < 100 && backup.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("LoadingActivity backup ad", loading.getWindow().getDecorView());
        // Closing the backup ad is what starts MainActivity, whose intent is read back next.
        loading.onClickExitBackUpAd(null);

        next = shadowOf(loading).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(next.getComponent().getShortClassName(), main.getWindow().getDecorView());
    }

    static void print(String screen, View root) {
        System.out.println("== " + screen);
        printTexts(root);
    }

    /**
     * Walks the view tree depth first and skips any subtree whose root is not shown. It prints
     * each TextView with non-empty text, buttons included since they are TextViews, indented by
     * two spaces.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}

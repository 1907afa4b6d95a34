package com.torneto.snakeonscreen.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.torneto.snakeonscreen.LoadingActivity;
import com.torneto.snakeonscreen.R;
import com.mopub.common.MoPub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GDPRCheckActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Activity start(String country) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(country);
        Activity activity = Robolectric.buildActivity(GDPRCheckActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertOpensLoading(Activity activity) {
        // Takes the oldest started intent not yet read, so each call checks exactly one start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void euStartAsksOnceAndSavesEachAnswer() {
        Activity first = start("de");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertEquals(0, GDPRCheckActivity.getConsentAnswer(app));
        assertTrue(ReflectionHelpers.<Boolean>getField(MoPub.getPersonalInformationManager(), "consentGranted"));
        assertOpensLoading(first);

        // Clears the first dialog, so the assertNull below proves that the second start showed
        // none.
        ShadowDialog.reset();
        Activity later = start("de");
        assertNull(ShadowDialog.getLatestDialog());
        assertOpensLoading(later);

        // With the saved answer cleared, the next start asks again.
        GDPRCheckActivity.resetConsent(app);
        Activity again = start("fr");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        assertEquals(1, GDPRCheckActivity.getConsentAnswer(app));
        assertFalse(ReflectionHelpers.<Boolean>getField(MoPub.getPersonalInformationManager(), "consentGranted"));
        assertOpensLoading(again);
    }

    @Test
    public void outsideEuSavesNoConsentNeededWithoutDialog() {
        Activity activity = start("us");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, GDPRCheckActivity.getConsentAnswer(app));
        assertOpensLoading(activity);
    }
}

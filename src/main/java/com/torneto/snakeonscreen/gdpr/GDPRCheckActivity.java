/*
 * Holds app start until there is an ad-consent decision, then opens LoadingActivity in a fresh
 * task. If ads were removed it moves on at once. Otherwise it guesses EU residence from the
 * telephony country code, stores that flag and initializes the MoPub SDK. When initialization
 * finishes, or a 5 second timer fires first, the path is chosen: outside the GDPR area answer 2 is
 * stored; inside it a stored answer of 0 or 1 is reused and anything else shows ConsentDialog.
 * Answers live in the shared_gdpr_info preferences, and a timer cycles loading texts while the
 * screen is visible.
 */
package com.torneto.snakeonscreen.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.torneto.snakeonscreen.LoadingActivity;
import com.torneto.snakeonscreen.R;
import com.torneto.snakeonscreen.billing.BillingManager;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GDPRCheckActivity extends Activity implements ConsentListener {
    /**
     * Lower-case two-letter codes, matched exactly by isEuCountry against the result of
     * getCountryCode.
     */
    private final static String[] euCountryCodes = {"at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "gb"};
    String[] loadingTexts;
    TextView loadingText;
    Timer loadingTextTimer, initTimeoutTimer;
    /**
     * gdprCountry starts as the telephony guess and may be overwritten by the SDK; decisionMade
     * is set under the activity's lock by whichever of the init callback and the timeout task
     * decides first, so the other one does nothing.
     */
    boolean gdprCountry = false, decisionMade = false;
    private static ConsentDialog consentDialog;


    /**
     * Runs when SDK init finishes. A non-null gdprApplies from the SDK replaces and re-saves the
     * telephony guess; when it is null, the guess saved in onCreate stands.
     */
    private void checkConsent() {
        //function may be already called as sdk is init already and the init callback is fired after some seconds
        if (!claimDecision()) return;

        //cancel timeout task
        if (initTimeoutTimer != null) initTimeoutTimer.cancel();

        //check if gdpr query is needed
        PersonalInfoManager info = MoPub.getPersonalInformationManager();
        if (info.gdprApplies() != null) {
            gdprCountry = info.gdprApplies().booleanValue();
            saveGdprCountry(this, gdprCountry);
        }
        if (gdprCountry) {
            //eu country, we check if there is a decision saved
            checkPreviousAnswer();
        } else {
            skipConsent();
        }
    }

    /**
     * A stored answer of 0 or 1 means the user already chose in the dialog, so the loading screen
     * opens. An answer of -1 (none) or 2 (saved while GDPR did not apply) shows the dialog.
     */
    private void checkPreviousAnswer() {
        //try with a previously saved decision
        int previousAnswer = getConsentAnswer(this);
        if (previousAnswer != -1 && previousAnswer != 2) {
            //call loading screen
            openLoadingScreen();
        } else {
            showConsentDialogSafely(this, this);
        }
    }

    /**
     * Sets decisionMade and returns true only for the first caller, so of the init callback and
     * the timeout task just one decides.
     */
    private synchronized boolean claimDecision() {
        if (decisionMade) return false;
        decisionMade = true;
        return true;
    }

    /**
     * Code 2 records that no consent was needed, which hasConsentDecision counts as decided.
     */
    private void skipConsent() {
        //save and call loading screen
        saveConsentAnswer(this, 2);
        openLoadingScreen();
    }

    @Override
    //back not allowed
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdprcheck);


        if (BillingManager.hasRemovedAds(this)) {
            //no need to do gdpr stuff here
            openLoadingScreen();
            finish();
            return;
        }

        loadingTexts = getResources().getStringArray(R.array.loading_txt);
        loadingText = (TextView) findViewById(R.id.txt_loading_gdpr);
        // The telephony guess is saved now, so isGdprCountry has a value even if the SDK never
        // reports one.
        gdprCountry = isEuCountry();
        saveGdprCountry(this, gdprCountry);
        initSdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling keeps the timeout task from running the decision after the screen is gone.
        if (initTimeoutTimer != null) initTimeoutTimer.cancel();
        initTimeoutTimer = null;
        // The static field would otherwise keep the dialog and this activity reachable.
        consentDialog = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        //start loading text timer
        loadingTextTimer = new Timer();
        // A new Timer is made on each start because a cancelled Timer cannot schedule again; the
        // first text appears after 500 ms, then every 500 ms.
        loadingTextTimer.schedule(new LoadingTextTask(), 500, 500);
    }

    @Override
    protected void onStop() {
        if (loadingTextTimer != null)
            loadingTextTimer.cancel();
        super.onStop();
    }

    /**
     * Builds ConsentDialog with agree mapped to result 0 and disagree to 1. The dialog is shown
     * only if the activity is not finishing, so no window is opened for a closing screen.
     */
    private static void showConsentDialog(final Activity context, final ConsentListener listener) {
        consentDialog = new ConsentDialog(context);
        consentDialog.setConfirmButton(context.getString(R.string.gdpr_dialog_button_agree), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConsentResult(0);
            }
        });
        consentDialog.setCancelButton(context.getString(R.string.gdpr_dialog_button_disagree), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConsentResult(1);
            }
        });
        consentDialog.setMessage(context.getString(R.string.gdpr_consent_msg), context.getString(R.string.gdpr_consent_decline_msg));

        if (!context.isFinishing()) consentDialog.show();
    }

    /**
     * Starts SDK init with legitimate interest disabled and arms a 5 second fallback; the callback
     * and the timer each decide once, kept apart by decisionMade and the timer's cancel. If the
     * SDK is already initialized, the check runs at once without a timer.
     */
    private void initSdk() {
        if (!MoPub.isSdkInitialized()) {
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.mopub_banner_phone_id)).withLegitimateInterestAllowed(false).build();
            MoPub.initializeSdk(this, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    // SDK is ready for use.
                    checkConsent();
                }
            });

            //add safety timeout timer
            initTimeoutTimer = new Timer();
            initTimeoutTimer.schedule(new DelayedConsentTask(), 5000);
        } else {
            checkConsent();
        }

    }

    /**
     * Returns false when the country code is unknown.
     */
    private boolean isEuCountry() {
        boolean found = false;
        String countryCode = getCountryCode(this);
        if (countryCode != null) {
            for (int i = 0; i < euCountryCodes.length; i++) {
                if (countryCode.compareTo(euCountryCodes[i]) == 0) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Sets the answer back to -1, so a start in the GDPR area shows the dialog again; the stored
     * answer time is left as it was.
     */
    public static void resetConsent(Context context) {
        SharedPreferences share = context.getSharedPreferences("shared_gdpr_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putInt("shared_gdpr_info.consentAnswer", -1);
        edit.commit();
    }

    @Override
    public void onConsentResult(int result) {
        // The dialog result is stored as given: 0 for agree and 1 for disagree.
        saveConsentAnswer(this, result);
        //grant or revoke consent in the mopub gdpr manager too
        PersonalInfoManager mgr = MoPub.getPersonalInformationManager();
        if (mgr != null) {
            if (result == 0) mgr.grantConsent();
            else mgr.revokeConsent();
        }

        openLoadingScreen();
    }

    private void openLoadingScreen() {
        Intent i = new Intent(GDPRCheckActivity.this, LoadingActivity.class);
        // NEW_TASK with CLEAR_TASK starts LoadingActivity in an emptied task, so this screen is
        // removed without calling finish and back cannot return to it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private void saveGdprCountry(Context context, boolean isgdprcountry) {
        SharedPreferences share = context.getSharedPreferences("shared_gdpr_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("shared_gdpr_info.isgdprcountry", isgdprcountry);
        edit.commit();
    }

    /**
     * The timeout task runs on a Timer thread, so the dialog is posted to the UI thread whenever
     * the caller is not on the main looper.
     */
    public static void showConsentDialogSafely(final Activity activity, final ConsentListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showConsentDialog(activity, listener);
        } else {
            // Create the runnable.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConsentDialog(activity, listener);
                }
            });
        }
    }

    /**
     * True for 0 (agreed) and 2 (no consent needed); a disagree answer of 1 and no answer (-1)
     * both count as undecided.
     */
    public static boolean hasConsentDecision(Context context) {
        int answer = getConsentAnswer(context);
        //did user answer
        if (answer == 0 || answer == 2) return true;
        return false;
    }

    /**
     * Uses the network country for non-CDMA phones and the SIM country for CDMA phones,
     * lower-cased with a fixed locale. Returns null when the chosen code is not two characters
     * long or when anything throws. A non-CDMA phone without a network country does not fall back
     * to the SIM.
     */
    public static String getCountryCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //To get the cell information's locale, get the cell region:
            String simCountry = tm.getSimCountryIso();
            //To get the phone network information's locale, get the network region:
            //To determine whether the simCard region is coming from a cdma or gsm network, use the phone type:
            int phoneType = tm.getPhoneType();
            if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();

                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            } else if (simCountry != null && simCountry.length() == 2) { // sim country code is available
                return simCountry.toLowerCase(Locale.US);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns -1 when nothing was stored.
     */
    public static int getConsentAnswer(Context context) {
        SharedPreferences share = context.getSharedPreferences("shared_gdpr_info", Context.MODE_PRIVATE);
        return share.getInt("shared_gdpr_info.consentAnswer", -1);
    }

    public static boolean isGdprCountry(Context context) {
        SharedPreferences share = context.getSharedPreferences("shared_gdpr_info", Context.MODE_PRIVATE);
        return share.getBoolean("shared_gdpr_info.isgdprcountry", false);
    }

    private void saveConsentAnswer(Context context, int answer) {
        SharedPreferences share = context.getSharedPreferences("shared_gdpr_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putInt("shared_gdpr_info.consentAnswer", answer);
        // The time of the answer is stored next to it, in milliseconds since the epoch.
        edit.putLong("shared_gdpr_info.consentAnswer_time", System.currentTimeMillis());
        edit.commit();
    }

    /**
     * A TimerTask runs off the UI thread, so each tick posts the text change to it. textIndex
     * starts at -1 so the first tick shows entry 0; with three texts the order is 0, 1, 2, 0.
     */
    class LoadingTextTask extends TimerTask {
        private int textIndex = -1;

        @Override
        public void run() {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            textIndex++;
                            if (textIndex > loadingTexts.length - 1)
                                textIndex = 0;
                            loadingText.setText(loadingTexts[textIndex]);
                        }
                    }
            );
        }
    }

    /**
     * Fires after 5 seconds if SDK init has not finished. Unless checkConsent already decided, it
     * marks decisionMade so that checkConsent later does nothing, and it decides with whatever
     * gdprCountry holds at that moment, which is the telephony guess.
     */
    class DelayedConsentTask extends TimerTask {
        @Override
        public void run() {
            if (!claimDecision()) return;
            if (gdprCountry) {
                checkPreviousAnswer();
            } else {
                skipConsent();
            }
        }
    }
}

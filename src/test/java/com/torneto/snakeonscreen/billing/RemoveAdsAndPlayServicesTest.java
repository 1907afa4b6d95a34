/*
 * Checks the remove-ads purchase through BillingManager and MainActivity, the leaderboard's
 * sign-in and score handling, and that myApplication hands back one tracker. startMain clears
 * BillingManager's static instance before building each MainActivity, so purchases are queried
 * anew each time. BillingClient.ownedPurchases is a static list that the tests fill and that
 * unpaid clears after each test, so no purchase carries into the next test.
 */
package com.torneto.snakeonscreen.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.a_2;
import com.google.android.gms.games.g;
import com.torneto.snakeonscreen.MainActivity;
import com.torneto.snakeonscreen.Prefs;
import com.torneto.snakeonscreen.R;
import com.torneto.snakeonscreen.myApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsAndPlayServicesTest {
    /** A restart of the app process: BillingManager's singleton starts empty again. */
    private static MainActivity startMain() throws Exception {
        // The field is private and static, so it is made accessible and set with a null target.
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the main looper 10 ms lets callbacks posted there run before the test reads
        // the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return main;
    }

    @After
    public void unpaid() {
        BillingClient.ownedPurchases.clear();
    }

    @Test
    public void unpaidPurchaseKeepsAdsAndShowsPrice() throws Exception {
        MainActivity main = startMain();
        Button removeAds = (Button) main.findViewById(R.id.button_removeAds);
        // The button text holds the price; with no owned purchase, clicking it keeps ads on and
        // leaves the button visible.
        assertTrue(removeAds.getText().toString().contains("$1.99"));
        main.onClickRemoveAds(removeAds);
        assertFalse(BillingManager.hasRemovedAds(main));
        assertEquals(View.VISIBLE, removeAds.getVisibility());
    }

    @Test
    public void ownedPurchaseHidesAdsAcrossRestartsUntilRevoked() throws Exception {
        // An owned purchase of the remove-ads product hides the button, and it stays hidden on a
        // second start; after the list is cleared, a further start shows ads and the button again.
        BillingClient.ownedPurchases.add(new Purchase("com.just4funmobile.purchase.removeads", "token"));
        MainActivity main = startMain();
        assertTrue(BillingManager.hasRemovedAds(main));
        assertEquals(View.GONE, main.findViewById(R.id.button_removeAds).getVisibility());
        main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.button_removeAds).getVisibility());

        BillingClient.ownedPurchases.clear();
        main = startMain();
        assertFalse(BillingManager.hasRemovedAds(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_removeAds).getVisibility());
    }

    /**
     * While signed out, openLeaderboardOrSignIn starts sign-in for a result; the test answers
     * RESULT_OK with an account name.
     */
    private static void signIn(MainActivity main) {
        main.openLeaderboardOrSignIn();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(a_2.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(a_2.EXTRA_ACCOUNT_NAME, "player"));
    }

    @Test
    public void leaderboardSignsInThenShowsAndTakesScores() throws Exception {
        MainActivity main = startMain();
        // A score of 99 sent before sign-in is not kept, since the top score reads 0 after signing
        // in; 40, sent while signed in, is read back after a later start and sign-in.
        main.onFinalScore(99);
        signIn(main);
        assertEquals(0, Prefs.getTopScore(main));
        main.openLeaderboardOrSignIn();
        assertEquals(g.ACTION_SHOW_LEADERBOARD, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        main.onFinalScore(40);

        MainActivity later = startMain();
        signIn(later);
        assertEquals(40, Prefs.getTopScore(later));
    }

    @Test
    public void applicationKeepsOneTracker() {
        // Repeated calls must return one non-null tracker, the same object each time.
        myApplication app = (myApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getTracker());
        assertSame(app.getTracker(), app.getTracker());
    }
}

/*
 * Listens for messages from a paired wearable. A "/button_pressed" message starts SnakeService
 * with zero delay plus the stored size, sound and icon preferences. On Android M and later, the
 * service starts only if overlay permission is already granted; otherwise a long toast is shown.
 * Any other path goes to the superclass handler.
 */
package com.torneto.snakeonscreen;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListenerService extends WearableListenerService {

    @TargetApi(Build.VERSION_CODES.M)
    private void startIfCanDrawOverlays() {
        // The permission is not requested here; the user only sees the info string.
        if (!Settings.canDrawOverlays(this)) {
            Toast.makeText(this, R.string.wearable_run_info, Toast.LENGTH_LONG).show();
        } else {
            startSnakeService();
        }
    }

    private void startSnakeService() {
        Intent serviceIntent = new Intent(this, SnakeService.class);
        // Index and time are both 0, so a wearable start never uses the saved delay.
        serviceIntent.putExtra(Prefs.EXTRA_DELAY_INDEX, 0);
        serviceIntent.putExtra(Prefs.EXTRA_DELAY_TIME, 0);
        serviceIntent.putExtra(Prefs.EXTRA_HIDE_ICON, Prefs.isTransparentIcon(this));
        serviceIntent.putExtra(Prefs.EXTRA_SIZE, Prefs.getSnakeSize(this));
        serviceIntent.putExtra(Prefs.EXTRA_SOUND, Prefs.isSound(this));
        startService(serviceIntent);
        // Recorded after startService returns, for isPressedStart to read later.
        Prefs.setPressedStart(this, true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startOverlayService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startIfCanDrawOverlays();
        } else {
            startSnakeService();
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Case-insensitive, so "/Button_Pressed" also matches.
        if (messageEvent.getPath().equalsIgnoreCase("/button_pressed")) {
            startOverlayService();
        }
        else
            super.onMessageReceived(messageEvent);
    }
}

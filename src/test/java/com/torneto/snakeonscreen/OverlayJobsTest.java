/*
 * Drives the overlay side of the app under Robolectric: the settings panel and the Prefs it
 * writes, the start button with and without overlay permission, the rating prompt and custom-delay
 * checks, SnakeService as a foreground service with a window overlay, the notification tap, the
 * widget, the live wallpaper engine and the wear message service. Results are read from
 * Robolectric shadows: started activities and services, dialogs by id, toasts and the views the
 * window manager holds. SnakeService runs its own looper, reached through its serviceLooper field
 * by reflection, so the service tests idle that looper or join its thread rather than the main
 * one.
 */
package com.torneto.snakeonscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a fresh MainActivity through create, start and resume, so it reads whatever
     * Prefs hold at that moment.
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity settings() {
        MainActivity main = main();
        main.onClickSettings(null);
        return main;
    }

    @Test
    public void settingsAreSavedAndShownAgain() {
        MainActivity main = settings();
        // Clicking rg_custom selects delay index 2, and each checkbox click flips its box: the
        // transparent icon turns on and sound, which starts checked, turns off.
        main.findViewById(R.id.rg_custom).performClick();
        main.findViewById(R.id.checkbox_noticon).performClick();
        main.findViewById(R.id.checkbox_sound).performClick();
        SeekBar seek = main.findViewById(R.id.sb_animalZoom);
        // setProgress alone is not what the assertions rely on; the listener's onStopTrackingTouch
        // is called as a finished drag would, and the size 40 is then read from Prefs.
        seek.setProgress(40);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(2, Prefs.getDelay(app));
        assertTrue(Prefs.isTransparentIcon(app));
        assertFalse(Prefs.isSound(app));
        assertEquals(40, Prefs.getSnakeSize(app));

        // A second MainActivity reads the same Prefs, so its panel must show every choice saved
        // above.
        main = settings();
        assertEquals(R.id.rg_custom, ((RadioGroup) main.findViewById(R.id.rg_group)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) main.findViewById(R.id.checkbox_noticon)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.checkbox_sound)).isChecked());
        assertEquals(40, ((SeekBar) main.findViewById(R.id.sb_animalZoom)).getProgress());
    }

    @Test
    public void startWithoutOverlayPermissionAsksForItThenExplains() {
        // The overlay permission flag stays as set for the rest of this test, so the permission
        // stays refused after the result returns.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = main();
        main.onClickStart(null);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // Result code 0 is RESULT_CANCELED; advancing the main looper 500 ms lets delayed work run
        // before dialog 3 is checked, and no service may have started.
        shadowOf(main).receiveResult(ask, 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(main).getDialogById(3).isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startRunsSnakeServiceWithTheSettingsAndCustomDelay() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = settings();
        main.findViewById(R.id.rg_custom).performClick();
        main.findViewById(R.id.checkbox_noticon).performClick();
        ((EditText) main.findViewById(R.id.ed_delay_custom)).setText(" 42 ");
        main.onClickStart(null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SnakeService.class.getName(), start.getComponent().getClassName());
        // Worked through: custom gives delay index 2, the typed 42 becomes the delay time, hide
        // icon is on, sound stays on because its box was not clicked, and size is 0 because the
        // seek bar was not moved.
        assertEquals(2, start.getIntExtra(Prefs.EXTRA_DELAY_INDEX, -1));
        assertEquals(42, start.getIntExtra(Prefs.EXTRA_DELAY_TIME, -1));
        assertTrue(start.getBooleanExtra(Prefs.EXTRA_HIDE_ICON, false));
        assertTrue(start.getBooleanExtra(Prefs.EXTRA_SOUND, false));
        assertEquals(0, start.getIntExtra(Prefs.EXTRA_SIZE, -1));
        // Starting the service finishes MainActivity.
        assertTrue(main.isFinishing());
        assertEquals("42", ((EditText) main().findViewById(R.id.ed_delay_custom)).getText().toString());
    }

    @Test
    public void laterStartAsksForRatingAndDecliningStartsTheSnake() {
        ShadowSettings.setCanDrawOverlays(true);
        // After a first run, the start button shows rating dialog 2 and starts nothing; its
        // negative button declines, and the service starts once the main looper runs.
        Prefs.setRunsAtLeastOnce(app);
        MainActivity main = main();
        main.onClickStart(null);
        assertNull(shadowOf(app).getNextStartedService());
        AlertDialog rate = (AlertDialog) shadowOf(main).getDialogById(2);
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SnakeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void invalidCustomDelayShowsDialogAndStartsNothing() {
        ShadowSettings.setCanDrawOverlays(true);
        // Index 2 makes the custom field count, and setRated keeps the rating dialog away, so each
        // of the empty, non-numeric and too-large inputs reaches the check and shows dialog 1;
        // afterwards the field reads "15", nothing starts and MainActivity stays open.
        Prefs.setDelay(app, 2);
        Prefs.setRated(app);
        MainActivity main = main();
        EditText delay = main.findViewById(R.id.ed_delay_custom);
        for (String text : new String[]{"", "abc", "601"}) {
            delay.setText(text);
            main.onClickStart(null);
            assertTrue(shadowOf(main).getDialogById(1).isShowing());
        }
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("15", delay.getText().toString());
        assertFalse(main.isFinishing());
    }

    private ServiceController<SnakeService> runSnake() {
        // Delay index 1 with sound off; startCommand passes flags 0 and start id 1.
        Intent intent = new Intent(app, SnakeService.class).putExtra(Prefs.EXTRA_DELAY_INDEX, 1).putExtra(Prefs.EXTRA_SOUND, false);
        ServiceController<SnakeService> snake = Robolectric.buildService(SnakeService.class, intent).create().startCommand(0, 1);
        idle(snake);
        return snake;
    }

    private static void idle(ServiceController<SnakeService> snake) {
        // Runs the work posted to the service's own looper, where the overlay is set up, before
        // any assertion reads it.
        shadowOf((Looper) ReflectionHelpers.getField(snake.get(), "serviceLooper")).idle();
    }

    /**
     * Waits up to five seconds for the looper thread to end after destroy; join returns quietly on
     * timeout, and the following assertions then catch a service that did not stop.
     */
    private static void awaitStop(ServiceController<SnakeService> snake) throws InterruptedException {
        ((Looper) ReflectionHelpers.getField(snake.get(), "serviceLooper")).getThread().join(5000);
    }

    private List<View> overlays() {
        // The window manager's shadow lists the views added to it, which here are the snake
        // overlays.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void snakeServiceRunsInForegroundWithTheOverlay() throws InterruptedException {
        ServiceController<SnakeService> snake = runSnake();
        Notification n = shadowOf(snake.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_msg), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The overlay added first must hold a FieldSurfaceView at view_Scan, and once the service
        // is destroyed and its thread has ended the list must be empty.
        assertTrue(overlays().get(0).findViewById(R.id.view_Scan) instanceof FieldSurfaceView);
        snake.destroy();
        awaitStop(snake);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void notificationTapRemovesSnakeAndOpensMainMenu() throws InterruptedException {
        // The pressed-start flag is set before the run starts.
        Prefs.setPressedStart(app, true);
        ServiceController<SnakeService> snake = runSnake();
        Notification n = shadowOf(snake.get()).getLastForegroundNotification();
        // The PendingIntent's saved intent carries the action "fix_snake"; building
        // LoadingActivity with it must stop SnakeService.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("fix_snake", tap.getAction());
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, tap).setup();
        assertEquals(SnakeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        snake.destroy();
        awaitStop(snake);
        // The next activity is read only after a pause and resume, once the service's thread has
        // ended; it carries animalWasRemoved as true, and MainActivity built from it stays open.
        loading.pause().resume();
        Intent next = shadowOf(loading.get()).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("com.just4funmobile.main.animalWasRemoved", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void widgetTapOpensLoadingScreen() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget runs WidgetProvider for the appwidget layout; clicking iv_widget sends its
        // PendingIntent, which must start LoadingActivity once the main looper idles.
        int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.appwidget);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.iv_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void wallpaperEngineFitsTheSnakeToEachSurfaceAndDraws() {
        // The engine's background bitmap must match the surface: 320 by 480 first, then 480 by 320
        // after the size change.
        WallpaperService.Engine engine = Robolectric.buildService(SnakeWallpaperService.class).create().get().onCreateEngine();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 480);
        engine.onVisibilityChanged(true);
        Bitmap background = ReflectionHelpers.getField(engine, "background");
        assertEquals(320, background.getWidth());
        assertEquals(480, background.getHeight());

        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 320);
        background = ReflectionHelpers.getField(engine, "background");
        assertEquals(480, background.getWidth());
        // After onSurfaceDestroyed, a new surface of 480 by 320 must still give a background 320
        // high.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 320);
        background = ReflectionHelpers.getField(engine, "background");
        assertEquals(320, background.getHeight());
    }

    @Test
    public void wearButtonStartsSnakeOtherMessagesDoNot() {
        // "/other" starts nothing; "/button_pressed" without overlay permission shows the
        // wearable_run_info toast and starts nothing, and with permission starts SnakeService with
        // delay index 0.
        WearMessageListenerService wear = Robolectric.buildService(WearMessageListenerService.class).create().get();
        ShadowSettings.setCanDrawOverlays(true);
        wear.onMessageReceived(new MessageEvent("/other"));
        assertNull(shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(false);
        wear.onMessageReceived(new MessageEvent("/button_pressed"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.wearable_run_info), ShadowToast.getTextOfLatestToast());
        ShadowSettings.setCanDrawOverlays(true);
        wear.onMessageReceived(new MessageEvent("/button_pressed"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SnakeService.class.getName(), start.getComponent().getClassName());
        assertEquals(0, start.getIntExtra(Prefs.EXTRA_DELAY_INDEX, -1));
    }
}

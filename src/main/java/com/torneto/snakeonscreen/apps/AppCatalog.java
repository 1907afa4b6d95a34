/*
 * Keeps a fixed catalog of other apps to promote, keyed by numeric id, and shows only those not
 * installed under either of their two package names. countMissingApps refreshes the hidden flag on
 * each shared static AppIcon; getAppInfos and showRotatingApps both call it first and then read
 * those flags. getAppInfos builds list rows followed by a closing more-apps row. showRotatingApps
 * fills the ImageViews given to init, starting at a rotation index kept in Prefs that moves
 * forward every two minutes.
 */
package com.torneto.snakeonscreen.apps;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torneto.snakeonscreen.R;
import com.torneto.snakeonscreen.Prefs;

import java.util.ArrayList;

/**
 * All state is static; init must run before getAppInfos or showRotatingApps, because screenUtils and
 * viewIds stay null until then.
 */
public class AppCatalog {

    /**
     * Icons placed by the latest showRotatingApps call, in slot order; each call replaces it with
     * a new list.
     */
    static ArrayList<AppIcon> shownApps;
    /**
     * ImageView ids given to init; their count is how many icons showRotatingApps places and also
     * sets how far the rotation index moves.
     */
    static int[] viewIds;
    /**
     * Supplies the installed-package check and the app-page opener used below.
     */
    static ScreenUtils screenUtils;

    // promoted app ids, in rotation order
    public static final AppIcon[] apps = {
            new AppIcon(0),
            new AppIcon(2),
            new AppIcon(11),
            new AppIcon(201),

            new AppIcon(3),
            new AppIcon(4),
            new AppIcon(6),
            new AppIcon(5),
            new AppIcon(7),
            new AppIcon(8),
            new AppIcon(9),

            new AppIcon(10),
            new AppIcon(200),
            new AppIcon(12),
            new AppIcon(13),

            new AppIcon(14),
            new AppIcon(15),
            new AppIcon(16),
            new AppIcon(17)
    };


    /**
     * Maps a catalog id to the first package name to check and to open; an id with no case gets
     * the text "null", not a null reference, so callers always receive a String.
     */
    private static final String getPrimaryPackage(int appId) {
        switch (appId) {
            case 0: {
                return "com.torneto.mouseonscreen";
            }
            case 6: {
                return "com.torneto.firephonescreen";
            }
            case 10: {
                return "com.torneto.buginphone";
            }
            case 4: {
                return "com.torneto.spiderinphone";
            }
            case 2: {
                return "com.torneto.xrayscanner";
            }
            case 8: {
                return "com.torneto.virtualcola";
            }
            case 5: {
                return "com.usefullapps.megazoomcamera";
            }
            case 7: {
                return "com.jut4fun.geckoinphone";
            }
            case 11: {
                return "com.torneto.lizardinphone";
            }
            case 13: {
                return "com.torneto.earthworminphone";
            }
            case 3: {
                return "com.torneto.antsonscreen";
            }
            case 12: {
                return "com.torneto.butterflyinphone";
            }
            case 9: {
                return "com.torneto.simplevoicechanger";
            }
            case 14: {
                return "com.torneto.frogwalkingonscreen";
            }
            case 15: {
                return "com.torneto.ladybuginphone";
            }
            case 16: {
                return "com.torneto.snailinphone";
            }
            case 17: {
                return "com.torneto.flyinphone";
            }
            case 201: {
                return "com.just4funmobile.catwalksinphone";
            }
            case 200: {
                return "com.just4funmobile.bunnyinphone";
            }
        }

        return "null";
    }

    /**
     * Second package name per id, checked only when the first is not installed; for several ids,
     * such as 3 and 13, it equals the primary name, so the second check repeats the first.
     */
    private static final String getAlternatePackage(int appId) {
        switch (appId) {
            case 0: {
                return "com.sam.mouseonscreen";
            }
            case 6: {
                return "com.sam.firephonescreen";
            }
            case 10: {
                return "com.sam.buginphone";
            }
            case 4: {
                return "com.sam.spiderinphone";
            }
            case 2: {
                return "com.sam.xrayscanner";
            }
            case 8: {
                return "com.sam.virtualcola";
            }
            case 5: {
                return "com.sam.megazoomcamera";
            }
            case 7: {
                return "com.torneto.geckoinphone";
            }
            case 11: {
                return "com.sam.lizardinphone";
            }
            case 13: {
                return "com.torneto.earthworminphone";
            }
            case 3: {
                return "com.torneto.antsonscreen";
            }
            case 12: {
                return "com.torneto.butterflyinphone";
            }
            case 9: {
                return "com.sam.simplevoicechanger";
            }
            case 14: {
                return "com.torneto.frogwalkingonscreen";
            }
            case 15: {
                return "com.torneto.ladybuginphone";
            }
            case 16: {
                return "com.torneto.snailinphone";
            }
            case 17: {
                return "com.sam.flyinphone";
            }
            case 201: {
                return "com.just4funmobile.catwalksinphone";
            }
            case 200: {
                return "com.just4funmobile.bunnyinphone";
            }
        }

        return "null";
    }

    /**
     * Row title used by getAppInfos; every id in apps has a case here.
     */
    private static final String getTitle(int appId) {
        switch (appId) {
            case 0: {
                return "Mouse on Screen Scary Joke";
            }
            case 6: {
                return "Fire Phone Screen effect";
            }
            case 10: {
                return "Bug in Phone funny joke";
            }
            case 4: {
                return "Spider in phone funny joke";
            }
            case 2: {
                return "XRay Body Scanner Simulator";
            }
            case 8: {
                return "Virtual Cola drinking";
            }
            case 5: {
                return "Mega Zoom Camera";
            }
            case 7: {
                return "Gecko in Phone scary joke";
            }
            case 11: {
                return "Lizard in phone funny joke";
            }
            case 13: {
                return "Earthworm in phone slimy joke";
            }
            case 3: {
                return "Ants on screen funny joke";
            }
            case 12: {
                return "Butterfly in Phone lovely joke";
            }
            case 9: {
                return "Easy Voice Changer";
            }
            case 14: {
                return "Frog walking on screen joke";
            }
            case 15: {
                return "Ladybug in Phone Funny joke";
            }
            case 16: {
                return "Snail in Phone best joke";
            }
            case 17: {
                return "Fly in phone funny joke";
            }
            case 201: {
                return "Cat walks in phone cute joke";
            }
            case 200: {
                return "Bunny in Phone cute joke";
            }
        }

        return "null";
    }

    /**
     * The four lookups share one id set, so adding an app means a case in each of them plus an
     * entry in apps.
     */
    private static final String getDescription(int appId) {
        switch (appId) {
            case 0: {
                return "Realistic effect of mouse on the screen. Scare all of your friends!";
            }
            case 6: {
                return "Fire simulator on the screen of your phone.";
            }
            case 10: {
                return "Throw animated bugs on the screen of your mate's phone.";
            }
            case 4: {
                return "Frightful spider walking on the screen of your phone!";
            }
            case 2: {
                return "Turn your phone into an X-ray machine simulator.";
            }
            case 8: {
                return "Drink a virtual Cola using your mobile phone or a tablet";
            }
            case 5: {
                return "Take a photo even with x50 zoom. Download to check you zoom level.";
            }
            case 7: {
                return "Gecko is walking on the screen of your phone.";
            }
            case 11: {
                return "Crawling lizard on the screen of your phone.";
            }
            case 13: {
                return "Slithery earthworm on the screen of your phone or tablet";
            }
            case 3: {
                return "Very realistic Ants walks on the screen of your phone.";
            }
            case 12: {
                return "A butterfly is flying on the screen of your phone.";
            }
            case 9: {
                return "Change your voice into voice of child, alien, robot or cyborg.";
            }
            case 14: {
                return "A green frog walks on the screen of your phone";
            }
            case 15: {
                return "Ladybug walking on the screen of your phone - cool effect!";
            }
            case 16: {
                return "A snail is crawling on the screen of your phone.";
            }
            case 17: {
                return "Flies walking on the screen of your phone or tablet.";
            }
            case 201: {
                return "Cute cat walking and meowing on the screen of your phone. Realistic animation.";
            }
            case 200: {
                return "A bunny is hopping on the screen of your phone. Realistic animation.";
            }
        }

        return "null";
    }

    /**
     * Stores the array reference as given and fetches the shared ScreenUtils instance both public
     * builders need.
     */
    public static void init(Context context, int[] initViewsId) {
        viewIds = initViewsId;
        screenUtils = ScreenUtils.getInstance(context);
    }

    public static AppInfo[] getAppInfos(Context context) {
        // Also refreshes each hidden flag, which the loop below reads; with n visible apps the
        // array holds n app rows plus one.
        int notInstalledApps = countMissingApps(context);
        AppInfo[] appsList = new AppInfo[notInstalledApps + 1];//one additional item - "more apps"

        int currentListItem = 0;
        // Walks apps in declared order, so list rows ignore the current rotation start.
        for (int i = 0; i < apps.length; i++) {
            AppIcon iconRec = apps[i];
            if (!iconRec.hidden) {
                // Resolves the list drawable by name, e.g. id 201 looks up apps_list_201;
                // getIdentifier returns 0 when no such drawable exists.
                int resId = context.getResources().getIdentifier("apps_list_" + iconRec.index, "drawable", context.getPackageName());
                appsList[currentListItem] = new AppInfo(resId, getTitle(iconRec.index), getDescription(iconRec.index), getPrimaryPackage(iconRec.index), getAlternatePackage(iconRec.index));
                currentListItem++;
                if (currentListItem > (appsList.length - 1))
                    break;
            }
        }


        // Index n is the slot just after the last visible app, e.g. with 5 visible apps rows 0 to
        // 4 are apps and row 5 is this entry, which carries no package names.
        appsList[notInstalledApps] = new AppInfo(R.drawable.j4f_logo, context.getResources().getString(R.string.moreApps_j4fapps_title), context.getResources().getString(R.string.moreApps_j4fapps_desc), null, null);


        return appsList;
    }

    /**
     * Marks an app hidden when its primary or, failing that, its alternate package is installed,
     * and returns how many stay visible. It overwrites the flags on the shared static array each
     * call, so they reflect install state at call time.
     */
    private static int countMissingApps(Context context) {
        int notInstalledApps = 0;
        for (int i = 0; i < apps.length; i++) {
            apps[i].hidden = screenUtils.isInstalled(getPrimaryPackage(apps[i].index), context);
            if (!apps[i].hidden)
                apps[i].hidden = screenUtils.isInstalled(getAlternatePackage(apps[i].index), context);
            if (!apps[i].hidden)
                notInstalledApps++;
        }
        return notInstalledApps;
    }


    public static void showRotatingApps(final Activity activity) {
        // Long.MIN_VALUE means no time is stored yet; the first call saves the current time, so
        // the index cannot advance until two minutes later.
        long lastChangeTime = Prefs.getOtherGamesRotationTime(activity);
        if (lastChangeTime == Long.MIN_VALUE) {
            lastChangeTime = System.currentTimeMillis();
            Prefs.setOtherGamesRotationTime(activity);
        }
        int currentIconToRotate = Prefs.getOtherGamesRotationIndex(activity);
        // advance the rotation once the interval has passed
        if ((System.currentTimeMillis() - lastChangeTime) > 120000L) {
            // Steps the start index by one less than the slot count, e.g. 4 slots move it from 0
            // to 3; past the last index (18 with 19 apps) it restarts at 0, e.g. 17 + 3 = 20
            // becomes 0.
            currentIconToRotate = currentIconToRotate + viewIds.length - 1;
            if (currentIconToRotate > (apps.length - 1)) {
                currentIconToRotate = 0;
            }

            // Saves the new index and restarts the timer, so the next step waits another 120000
            // ms.
            Prefs.setOtherGamesRotationIndex(activity, currentIconToRotate);
            Prefs.setOtherGamesRotationTime(activity);
        }

        // Refreshes hidden flags so installed apps are skipped in the loop below.
        countMissingApps(activity);
        shownApps = new ArrayList<>();

        // Hides every slot first, so slots left unfilled when too few apps are visible stay blank.
        for (int i = 0; i < viewIds.length; i++) {
            ImageView img = (ImageView) activity.findViewById(viewIds[i]);
            img.setVisibility(View.INVISIBLE);
        }

        int j = 0;
        // Visits each app at most once, starting at the rotation index and wrapping to 0, until
        // all slots are filled; hidden apps use no slot.
        for (int i = 0; i < apps.length; i++) {
            if (j >= viewIds.length) {
                break;
            }
            if (currentIconToRotate > (apps.length - 1)) {
                currentIconToRotate = 0;
            }

            // The post-increment moves on to the next app for the following pass; the wrap check
            // above keeps the index inside apps.
            final AppIcon icon = apps[currentIconToRotate++];
            if (!icon.hidden) {
                ImageView img = (ImageView) activity.findViewById(viewIds[j]);
                // When a slot's view is missing, the app is not shown but j still advances, so
                // that slot stays empty.
                if (img != null) {
                    shownApps.add(icon);
                    int imgId = icon.getIconId(activity);
                    img.setImageResource(imgId);
                    img.setVisibility(View.VISIBLE);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener captures this icon, so the slot opens the page of the
                            // app it showed at setup time, passing both package names.
                            screenUtils.openAppPage(activity, getPrimaryPackage(icon.index), getAlternatePackage(icon.index));
                        }
                    });

                    // Records which slot now holds this app.
                    icon.viewId = viewIds[j];
                }
                j++;
            }
        }
    }
}

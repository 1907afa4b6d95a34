/*
 * Reports whether the running device's Build.DEVICE code name appears in a fixed list. The lookup
 * is lazy: isKnownDevice runs the comparison when the checked flag is false and then returns the
 * stored result.
 */
package com.torneto.snakeonscreen;

import android.os.Build;

public class DeviceCheck {

    // Matches Build.DEVICE (lower-cased) against the list of known devices.
    private static void checkDevice() {
        // Build.DEVICE is the device code name, not the marketing model name.
        final String deviceName = android.os.Build.DEVICE;
        matched = false;
        for (int i = 0; i < knownDevices.length; i++) {
            // A null or empty name never matches, so the result stays false.
            if (deviceName != null && deviceName.length() > 0) {
                // Both sides are lower-cased, so mixed-case entries such as "PB1-770N" match
                // regardless of case.
                if (deviceName.toLowerCase().compareTo(knownDevices[i].toLowerCase()) == 0) {
                    matched = true;
                    break;
                }
            }
        }
    }

    /**
     * Each call with checked false repeats the scan before returning matched.
     */
    public static boolean isKnownDevice() {
        if (!checked)
            checkDevice();
        return matched;
    }

    private static boolean checked = false;
    private static boolean matched = false;
    /**
     * Repeated entries such as "v2806" and "fortuna3g" do not change the result, because the loop
     * stops at the first match.
     */
    private static final String[] knownDevices = new String[]{
            "goyavewifi", "goyave3g", "gtel3g", "grandneove3g",
            "j1pop3g", "goyave3gsea", "goyavewifixtc", "gtelwifi",
            "j5lte", "grandprimevelte", "fortunalte", "PB1-770N",
            "fortuna3g", "vivalto3mveml3g", "rossaltexsa", "j13g", "fortuna3g",
            "PHQ525",
            "klte",
            "A37f", "A6020a46", "heatqlte", "TB3-730X",
            "fortunave3g", "j7e3g", "hlteskt", "Kraft-A6000", "virgo", "g4stylusn",
            "LS-5017",
            "v2806"
            , "HWGRA",
            "PGN528",
            "K50a40",
            "A33",
            "A6020a40",
            "j53g",
            "grandprimeve3g",
            "C6740N",
            "hwALE-H",
            "A16C3H",
            "on7xelte",
            "iris702",
            "A6600d40",
            "i6_Metal_ONE",
            "v2806",
            "vivalto3mveml3gsea",
            "e73g",
            "coreprimelte",
            "A1601",
            "HWCAM-H",
            "hwRIO-L01",
            "ZE500KL",
            "j1nlte",
            "core33g"
    };
}

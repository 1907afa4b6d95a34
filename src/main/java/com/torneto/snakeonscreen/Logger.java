/*
 * Writes info-level messages under the tag "Snake" while the static flag is true.
 */
package com.torneto.snakeonscreen;

import android.util.Log;

public class Logger {

    private static boolean enabled = true;


    public static final void log(String string) {
        if (enabled) {
            Log.i("Snake", string);
        }
    }
}

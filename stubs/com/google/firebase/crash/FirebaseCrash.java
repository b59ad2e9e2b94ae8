/*
 * Stand-in for Firebase Crash Reporting (com.google.firebase:firebase-crash), a crash-report service
 * not rebuilt here: a report is written to the log.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}

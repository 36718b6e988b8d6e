package com.sydarel.animationtester.android.helpers;

import android.util.Log;

/**
 * A class to encapsulate Logs, so the final program need not have logging active.
 */
public class Trazas {

    private String Tag = "Trazas";
    private final Boolean noTracing = true; // If true, the logs won't be traced

    /**
     * The given tag replaces the default.
     */
    public Trazas(String tag) {
        this.Tag = tag;
    }

    public void log(String s) {
        // noTracing is fixed at true, so this branch never runs and nothing reaches Log.
        if (!noTracing) {
            Log.i(Tag, s);
        }
    }
}

/*
 * Stores the current time in milliseconds under "restarted" on each broadcast; like any preference
 * write, this can make a running RoundRService redraw.
 */
package com.draritro.roundcornerlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication.prefs.edit().putLong("restarted", System.currentTimeMillis()).commit();
    }
}

/*
 * Starts RoundRService whenever it receives a broadcast, whatever the intent's action.
 */
package com.draritro.roundcornerlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive( Context context, Intent intent ) {
        context.startService(new Intent(context, RoundRService.class));
    }
}

/*
 * Starts ActivityMain when its broadcast arrives; FLAG_ACTIVITY_NEW_TASK is needed because a
 * receiver's context is not an Activity and has no task to join.
 */
package com.VELROTIA.bpsim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.VELROTIA.bpsim.Activities.ActivityMain;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, ActivityMain.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }
}

/*
 * Handles the beacon broadcast by opening PushNotificationActivity for the beacon's stop. It sets
 * the shared stopNotifiche flag, which makes IBeaconService skip further notifications. It also
 * records the beacon in the removed list, so getIBeaconNotification passes over it afterwards.
 */
package com.minotec.ortobotanicopd.ibeacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minotec.ortobotanicopd.PushNotificationActivity;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;

public class ResponseBeaconReceiver extends BroadcastReceiver {

    public ResponseBeaconReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While the flag stays set, later broadcasts are ignored.
        if(!OrtoBotanicoApplication.stopNotifiche) {
            OrtoBotanicoApplication.stopNotifiche = true;
            Intent pushIntent = new Intent(context, PushNotificationActivity.class);
            IBeacon iBeacon = (IBeacon)intent.getExtras().getSerializable("com.minotec.ortobotanicopd.STATUS");
            int tappa_id = iBeacon._tappaID;

            // Required because startActivity is called from a receiver context rather than an
            // activity.
            pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pushIntent.putExtra("com.minotec.ortobotanicopd.STATUS", tappa_id);
            if (!OrtoBotanicoApplication._arrRemovedIBeacons.contains(iBeacon)) {
                OrtoBotanicoApplication._arrRemovedIBeacons.add(iBeacon);
            }
            context.startActivity(pushIntent);
        }
    }
}

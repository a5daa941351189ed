/*
 * Logs receipt of any broadcast it is registered for and starts the ResetAlarms service with an
 * intent that carries no extras.
 */
package scheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import services.ResetAlarms;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        Log.i("REBOOTALARM", "reboot received");
        Log.i("REBOOTALARM", "starting service");
        Intent service = new Intent(pContext, ResetAlarms.class);
        pContext.startService(service);
    }
}

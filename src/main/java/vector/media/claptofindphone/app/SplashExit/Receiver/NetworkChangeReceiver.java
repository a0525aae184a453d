/*
 * Broadcast receiver that forwards each broadcast to the activity given to its constructor: a
 * SplashActivity gets onNetworkChanged and an ExitActivity gets refreshContent. An instance made
 * with the no-argument constructor has no activity and ignores what it receives.
 */
package vector.media.claptofindphone.app.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import vector.media.claptofindphone.app.SplashExit.activities.ExitActivity;
import vector.media.claptofindphone.app.SplashExit.activities.SplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
    /**
     * onReceive uses this field, not its own context argument, to pick the target.
     */
    Context context;

    public NetworkChangeReceiver() {
        super();
    }
    public NetworkChangeReceiver(Context context) {
        super();
        this.context=context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Notify the activity this receiver was created for.
        if(this.context instanceof SplashActivity) {
            ((SplashActivity) this.context).onNetworkChanged();
        }
        else if(this.context instanceof ExitActivity)
            ((ExitActivity)this.context).refreshContent();
    }

}

/*
 * Wraps the system connectivity service to answer whether the active network is connected.
 */
package link.zhidou.zdlibrary.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connectivity.
 */
public class NetworkState {
    private final ConnectivityManager mCm;

    private NetworkState(Context context) {
        // The application context is used so no Activity is held; mCm stays null if the service is
        // missing.
        mCm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkState from(Context context) {
        return new NetworkState(context);
    }

    /**
     * True if the active network is connected.
     */
    public boolean isConnected() {
        // There is no active network info when no default network exists; both a missing service
        // and that case yield false.
        NetworkInfo info = mCm == null ? null : mCm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Told when connectivity changes.
     */
    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean isConnectedAvailable, boolean isWiFiConnected);
    }
}

/*
 * Tells whether the device's active network is Wi-Fi or mobile data, by asking ConnectivityManager
 * for the active network info on every call.
 */
package mivetec.zanimljivageografija.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    /**
     * Only Wi-Fi and mobile data count as internet. A null result (no active network) or any other
     * network type returns false.
     */
    public static boolean isInternetEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getType is read only after the null check, so a device with no active network never
        // reaches it.
        return networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }
}

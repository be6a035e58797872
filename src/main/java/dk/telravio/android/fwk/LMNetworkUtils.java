/*
 * Reports whether the device has an active network that is both available and connected, using
 * ConnectivityManager.
 */
package dk.telravio.android.fwk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LMNetworkUtils
{
    public static Boolean checkInternetConnection(Context context)
    {
        boolean result = false;
        // First, check we have any sort of connectivity
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();

        // With no active network the result stays false, before any method is called on the info.
        if (activeNetInfo != null)
        {
            result =
                    connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected();
        }

        return result;
    }
}

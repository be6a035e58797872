/*
 * Static wrappers that send Firebase Analytics events and screen names, each getting the analytics
 * client from the passed context on every call. The singleton instance holds no state, since both
 * methods are static and need no instance.
 */
package dk.telravio.android.control.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper {

    private static FirebaseHelper instance = new FirebaseHelper();

    public static FirebaseHelper getInstance(){return instance; }

    public static void registerEvent(Context context, String item){
        Bundle bundle = new Bundle();
        // The item text goes under the standard item-name parameter of a view-item event, so each
        // call logs exactly one such event.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public static void setScreenName(Activity c, String name){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        mFirebaseAnalytics.setCurrentScreen(c, name, null);
    }
}

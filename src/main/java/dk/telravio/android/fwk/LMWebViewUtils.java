package dk.telravio.android.fwk;

import android.app.Activity;
import android.content.Intent;

import dk.telravio.android.control.GeneralWebViewActivity;

public class LMWebViewUtils
{
    /**
     * Build the intent for the general webview.
     *
     * @param activity
     * @param webViewType
     * @param url
     */
    public static Intent startActivityWebView(Activity activity, GeneralWebViewActivity.ViewType webViewType, String url)
    {
        // Only builds the intent despite the name; the caller must start it.
        Intent intent = new Intent().setClass(activity, GeneralWebViewActivity.class);
        intent.putExtra("EXTRAS_KEY_WEBVIEW_TYPE", webViewType);
        intent.putExtra("EXTRAS_KEY_WEBVIEW_URL", url);
        return intent;
    }
}

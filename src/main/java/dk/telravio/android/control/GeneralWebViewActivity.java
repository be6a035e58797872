/*
 * Shows a web page in a WebView, picked by a URL and a view type passed as intent extras. For the
 * three non-PDF types it shows a spinner that can't be cancelled until the page finishes. For some
 * of those types it also adds the user token from application state to the URL, while PDF loads
 * the URL as given. The shared WebViewClient intercepts links: a return-to-main link closes the
 * screen, tel: and mailto: links go to the dialer or an email chooser, and any load error shows a
 * toast and closes the activity.
 */
package dk.telravio.android.control;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.telravio.android.R;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMViewUtils;

import java.net.URLEncoder;

public class GeneralWebViewActivity extends BaseActivity {

	public static final String EXTRAS_KEY_WEBVIEW_URL = "EXTRAS_KEY_WEBVIEW_URL";
	public static final String EXTRAS_KEY_WEBVIEW_TYPE = "EXTRAS_KEY_WEBVIEW_TYPE";


	public enum ViewType {
		INFOCENTER, PDF, COMPETENCE, RELATEDORDERS;
	}

	/**
	 * Set only for the non-PDF types and left null for PDF, which is why onPageFinished checks it
	 * before dismissing.
	 */
	ProgressDialog dialog;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.general_webview);

		final Intent intent = getIntent();
		String url = intent.getExtras().getString(EXTRAS_KEY_WEBVIEW_URL);

		// Enums are Serializable, so the caller puts the ViewType itself into the extras and it is
		// read back here with a cast.
		ViewType viewType = (ViewType) intent.getExtras().get(EXTRAS_KEY_WEBVIEW_TYPE);

		switch (viewType){
			case RELATEDORDERS:
			case COMPETENCE:
			case INFOCENTER: {
				dialog = new ProgressDialog(this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(getApplicationContext().getString(R.string.getting_data));
				dialog.setCancelable(false);
				dialog.show();

				WebView webView = (WebView) findViewById(R.id.webview);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(yourWebClient);

				switch (viewType){
					case INFOCENTER:
						// No separator is added, so the URL extra must already end where the token
						// can be appended directly.
						webView.loadUrl(url + ApplicationState.getInstance().getUserToken());
						break;
					case RELATEDORDERS:
						String sagsnr = getIntent().getExtras().getString("SagsNr");
						// Replaces the {sagsnr} placeholder with the URL-encoded case number from
						// the "SagsNr" extra, then appends the token; for example SagsNr "12 34"
						// becomes "12+34" in the URL.
						webView.loadUrl(url.replace("{sagsnr}" , URLEncoder.encode(sagsnr) ) + ApplicationState.getInstance().getUserToken());
						break;
					default:
						// COMPETENCE reaches this branch and loads its URL without a token.
						webView.loadUrl(url);
				}

				break;
			}

			case PDF: {
				WebView webView = (WebView) findViewById(R.id.webview);
				webView.setWebViewClient(yourWebClient);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl(url);
				break;
			}
		}

	}

	/**
	 * Returning true from shouldOverrideUrlLoading stops the WebView from loading the link itself.
	 */
	private android.webkit.WebViewClient yourWebClient = new android.webkit.WebViewClient() {
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This closes the screen and returns true so the WebView does not load the link.
			if (url.startsWith("applme://infocenter?returnmain")) {
				finish();
				return true;
			} else if (url.startsWith("tel:")) {
				try {
					// ACTION_DIAL opens the dialer with the number filled in; the user still has
					// to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					new LMAlert(getApplicationContext(), getString(R.string.contact_webview_call_alertcaption), getString(R.string.contact_webview_call_alert_body)).show();
				}
				return true;
			} else if (url.startsWith("mailto:")) {
				try {
					String emailAddreses = url.substring(url.indexOf((int) ':') + 1, url.length());
					String[] receivers = { emailAddreses };
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setType("plain/text");
					email.putExtra(android.content.Intent.EXTRA_EMAIL, receivers);
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.contact_webview_mailbody));
					startActivity(Intent.createChooser(email, getString(R.string.contact_webview_mailquestion)));
				} catch (Exception e) {
					new LMAlert(getApplicationContext(), getString(R.string.contact_webview_mailalertcaption), getString(R.string.contact_webview_mailalert_body)).show();
				}
				return true;
			}

			// Every other link loads normally inside the WebView.
			return false;

		}

		// Any reported load error ends the screen rather than leaving a broken page on display.
		@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LMViewUtils.showToastLong(getApplicationContext(), getString(R.string.webview_http_error));
			finish();
		}

		@Override public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

}

/*
 * Static helpers that make product-detail views open URLs and that build document link rows. One
 * listener hands the URL to any app that handles ACTION_VIEW. Another opens it in
 * GeneralWebViewActivity as the PDF view type. createLink inflates a link row with a name, a
 * description and an optional icon.
 */
package dk.telravio.android.control.products;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.GeneralWebViewActivity;

public class ProductDetailsFragmentUtil {

	private static final String GOOGLE_DOC_URL = "http://docs.google.com/gview?embedded=true&url=";
	
	public static void setOpenBrowserOnClickListener(final Context ctx, View v, final String url)
	{
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is parsed when the view is clicked, not when the listener is set.
				Uri webpage = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
				ctx.startActivity(intent);
			}
		});
	}

	public static void setWebViewOnClickListener(final Context ctx, View v, final String url)
	{
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras are passed under literal keys, so GeneralWebViewActivity must read
				// exactly these names.
				Intent localIntent = new Intent().setClass(ctx,
						GeneralWebViewActivity.class);
				localIntent.putExtra(
						"EXTRAS_KEY_WEBVIEW_TYPE",
						GeneralWebViewActivity.ViewType.PDF);
				localIntent.putExtra(
						"EXTRAS_KEY_WEBVIEW_URL",
						url);
				ctx.startActivity(localIntent);
			}
		});
	}
	
	public static void setPdfOnClickListener(final Context ctx, View v, final String url)
	{
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

				ctx.startActivity(localIntent);
			}
		});
	}

	public static View createLink(
			final Context ctx, ViewGroup container, String linkText, String urlText, int iconId
	) {

		LayoutInflater inflater = (LayoutInflater) ctx
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the container for layout parameters but not attached; the caller adds
		// the returned view.
		View root = inflater.inflate(R.layout.snippet_product_detail_document_link_entry, container, false);

		TextView linkTxt = (TextView) root.findViewById(R.id.product_link_name);
		TextView linkUrlTxt = (TextView) root.findViewById(R.id.product_link_description);
		ImageView icon = (ImageView) root.findViewById(R.id.icon);

		linkTxt.setText(linkText);
		linkUrlTxt.setText(urlText);

		// The icon is only replaced for a positive resource id and when the inflated view is an
		// AppCompatImageView; otherwise the layout's own icon stays.
		if (iconId > 0 && icon instanceof AppCompatImageView)
		{
			icon.setImageResource(iconId);
		}

		return root;
	}
}

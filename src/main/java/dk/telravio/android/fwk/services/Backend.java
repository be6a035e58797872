/*
 * Runs one Request at a time on a single background thread. It builds the JSON body, POSTs it to
 * the server URL plus the request's prefix, maps the JSON reply and hands the result to the
 * CallBack on the Handler's thread. A failure goes first to the callback's onError, then to
 * LMGeneralErrorHandler when it is unhandled or the login has expired. An optional ProgressDialog
 * is shown before the work is queued and dismissed when the work ends, whatever the outcome.
 */
package dk.telravio.android.fwk.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import dk.telravio.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Takes a subclass of a baserequest and performs the request
 */
public class Backend {
	// wait up to 60 seconds
	private static final int CONNECTION_TIMEOUT_MS = 60000;

	/**
	 * A fixed pool of one thread, so requests run one after another in the order send was called.
	 */
	private ExecutorService executorService;
	private String serverUrl;
	/**
	 * Every success and error callback is posted here, so CallBack methods run on this handler's
	 * thread and not on the worker.
	 */
	private Handler handler;
	private LMGeneralErrorHandler errorHandler;
	
	
	public Backend(Handler handler, String url) {
		executorService  = Executors.newFixedThreadPool(1);
		this.handler = handler;
		this.errorHandler = new LMGeneralErrorHandler();
		this.serverUrl = url;
	}

	/**
	 * Convenience overload that builds a non-cancelable spinner dialog with the getting_data text
	 * and keeps error handling on.
	 */
	public <T> void  send(Request<T> req, final CallBack<T> cb, final Context context) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(R.string.getting_data));
	    progressDialog.setCancelable(false);
	    progressDialog.show();
		send(req, cb, context, progressDialog);
	}

	public <T> void  send(Request<T> req, final CallBack<T> cb, final Context context, final ProgressDialog progressDialog) {
		send(req, cb, context, progressDialog, true /* handle errors */);
	}

	/**
	 * Returns at once, because the network work runs on the executor. With handleErrors false, a
	 * failure produces no callback at all, only the dialog dismissal.
	 */
	public <T> void send(final Request<T> req, final CallBack<T> callback, final Context context, final ProgressDialog progressDialog, final boolean handleErrors) {
		if (progressDialog != null)
			progressDialog.show();

		Runnable runner = new Runnable() {
			public void run() {
				try {
					JSONObject res = postToServer(serverUrl + req.getUrlPrefix(), req.createRequest());
					T resObj = req.mapResponse(res);

					postResult(callback, resObj);
				} catch (final Exception ex) {
					if (handleErrors) {
						handler.post(new Runnable() {
							public void run() {
								// onError returning true means the callback handled the error, yet
								// an expired login still reaches the general handler so the stored
								// token and username are cleared.
								if (!callback.onError(ex) || errorHandler.isLoginExpired(ex)) {
									errorHandler.onError(ex, context);
								}
							}
						});
					}
				} finally {
					// Runs on the worker thread after success or failure; any exception from
					// dismiss is swallowed so it cannot hide the result.
					try {
						if (progressDialog != null)
							progressDialog.dismiss();
					} catch (Exception iae) {
						// progressDialog isn't attached to window, just ignore
					}
				}
			}
		};
		executorService.execute(runner);
	}
	
	private <T> void postResult(CallBack<T> cb, final T res) {
		final CallBack<T> callBack = cb;
		handler.post(new Runnable() {
			public void run() {
				callBack.onSuccess(res);
			}
		});
	}
	
	/**
	 * Writes the JSON body, or {} when data is null, and parses the reply as a JSONObject. A read
	 * timeout becomes a RuntimeException with a fixed message. Any other failure, a JSON parse
	 * error included, becomes a PostException with the HTTP status, the status message and the
	 * error body.
	 */
	private JSONObject postToServer(String url, JSONObject data) throws PostException, IOException {
		URL postUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)postUrl.openConnection();

        try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setReadTimeout(CONNECTION_TIMEOUT_MS);

			PrintWriter pw = new PrintWriter(conn.getOutputStream());
			if (data != null) {
				pw.write(data.toString());
			} else {
				pw.write(new JSONObject().toString());
			}
			
			pw.flush();

			return new JSONObject(readStream(conn));
		} catch (SocketTimeoutException ste) {
			throw new RuntimeException("Forbindelsen svarede ikke i tide");
		} catch (Exception ex) {
			int responseCode = conn.getResponseCode();
			String responseMessage = conn.getResponseMessage();
			// there is no error stream when the server answered successfully
			InputStream errorStream = conn.getErrorStream();
			String errorBody = null;
			if (errorStream != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(errorStream));
				errorBody = readFromStream(br);
			}

			throw new PostException(responseCode, responseMessage, errorBody);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
	
	private String readStream(URLConnection conn) throws IOException {

		InputStream in = conn.getInputStream(); // must always call to open connection. response code will be set.
		// Decompresses only when the server declares gzip content encoding; otherwise the raw
		// stream is read as is.
		InputStream is = "gzip".equals(conn.getContentEncoding()) ? new GZIPInputStream(in) : in;
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		String content = readFromStream(br);
		// Closing the reader also closes the response stream beneath it.
		br.close();

		return content;
	}

	/**
	 * Reads 2048 chars at a time until read returns -1; the first pass appends nothing because cnt
	 * starts at 0. A 3000-char body is read as 2048, then 952, then the loop ends.
	 */
	private String readFromStream(Reader reader) throws IOException {
		char[] buffer = new char[2048];
		StringBuilder content = new StringBuilder();
		int cnt = 0;
		do {
			content = content.append(buffer, 0, cnt);
			cnt = reader.read(buffer);		
		} while (cnt > -1);
		return content.toString();
	}

}

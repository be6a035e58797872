package dk.telravio.android.control.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dk.telravio.android.data.model.DetailProductWithExtras;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.ProductDetailsResponse;

/**
 * Looks up one scanned line's product number on the server, without a progress dialog. The
 * listener gets the product with the line's id and number, or null when the product was not
 * found, the request failed or no one is logged in. A cancelled lookup reports nothing.
 */
public class AsyncGetProductDetail {

    public interface OnGetDataDone {
        void receivedDataDone(DetailProductWithExtras detailProductWithExtras);
    }

    private final Context context;
    private final OnGetDataDone onGetDataDone;
    private final int lineId;
    private final String productNo;
    private boolean cancelled = false;

    public AsyncGetProductDetail(Context context, OnGetDataDone onGetDataDone, int lineId, String productNo) {
        this.context = context;
        this.onGetDataDone = onGetDataDone;
        this.lineId = lineId;
        this.productNo = productNo;
    }

    public void execute() {
        // Scanning needs no login, but the server answers only a logged-in user; asking without a
        // token would end in the expired-login dialog. The answer still comes later, like a reply.
        if (ApplicationState.getInstance().getUserToken() == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        onGetDataDone.receivedDataDone(null);
                    }
                }
            });
            return;
        }
        Services.getInstance().getProductDetailsNoWait(productNo, new CallBack<ProductDetailsResponse>() {
            @Override
            public void onSuccess(ProductDetailsResponse response) {
                if (cancelled) {
                    return;
                }
                DetailProductWithExtras product = new DetailProductWithExtras(response);
                product.setId(lineId);
                product.setProductNumber(productNo);
                product.setProductName(response.getName());
                product.setAbbreviation(response.getPriceUnit());
                onGetDataDone.receivedDataDone(product);
            }

            @Override
            public boolean onError(Exception ex) {
                // The server answers an unknown number with an error; the line stays unknown.
                if (!cancelled) {
                    onGetDataDone.receivedDataDone(null);
                }
                return true;
            }
        }, context);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return true;
    }
}

/*
 * Turns a VIEW intent whose data URI carries a space-separated "varenumre" query parameter into
 * shopping-cart entries. Product details are fetched one number at a time, each request started
 * from the previous one's success callback, and collected in a list. Once every number is fetched,
 * each product goes into the persistent cart at its minimum delivery quantity, and the tab
 * activity is opened on the basket. onNewIntent runs the same path as onCreate.
 */
package dk.telravio.android.control.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.ProductDetailsResponse;
import dk.telravio.android.json.model.response.ProductEntry;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity that handles the intent from draca calculation.
 */
public class DracaCalcAddToShoppingListActivity extends BaseActivity {

    /**
     * Collects responses across the chained requests; the cart is only touched after the last one
     * arrives.
     */
    ArrayList<ProductEntry> productEntries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Returns true only for ACTION_VIEW; any other action is ignored and nothing loads.
     */
    private boolean handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final String[] numrearEtAll = intent.getData().getQueryParameter("varenumre").split(" ");
            for (String s : numrearEtAll) {
                Log.d("INTENT ACTION", s);
            }
            // Copied into a mutable ArrayList because loadProduct removes elements, and the
            // fixed-size list from Arrays.asList would throw on remove.
            loadProduct(new ArrayList<>(Arrays.asList(numrearEtAll)));
            return true;
        }


        return false;
    }

    /**
     * Each call consumes one number, so "123 456" takes two requests and then a third call that
     * fills the cart.
     */
    private void loadProduct(final ArrayList<String> varenumre) {
        if (!varenumre.isEmpty()) {
            final String varenummer = varenumre.remove(0); // always get first element in arraylist!

            CallBack<ProductDetailsResponse> callBack = new CallBack<ProductDetailsResponse>() {
                @Override
                public void onSuccess(ProductDetailsResponse response) {
                    // If the activity is finishing, the chain stops here and the cart is left
                    // unchanged.
                    if (!isFinishing()) {
                        productEntries.add(response);
                        loadProduct(varenumre);
                    }
                }
            };

            Services.getInstance().getProductDetails(varenummer, callBack, this, null);
        } else {
            final ShoppingCart shoppingCart = PersistentState.getInstance().getShoppingCart();

            // Add products to shopping cart AFTER you acquired them all
            for (ProductEntry entry : productEntries) {
                shoppingCart.add(entry, entry.getMinDelivery(), this, ApplicationState.getInstance().getUserName());
            }

            // Go to the basket in the tab activity
            Intent intent = new Intent().setClass(this, LmTabActivity.class);
            intent.setAction("ACTION_SELECT_BASKET");
            startActivity(intent);
            finish();
        }
    }
}

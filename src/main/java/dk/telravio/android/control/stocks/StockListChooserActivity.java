/*
 * Lets the user pick one stock from a list passed in the starting intent and returns the choice to
 * the caller. onCreate reads the list and the current stock id, and resets that id to 0 when it
 * matches no entry. It hands both, together with the user's default stock, to
 * StockListChooserAdapter for marking. Tapping a row returns its id and name as a RESULT_OK result
 * and closes the screen.
 */
package dk.telravio.android.control.stocks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.json.model.response.MobilLagerHovedView;
import dk.telravio.android.json.model.response.MobilLagerListView;

public class StockListChooserActivity extends BaseActivity {
    protected StockListAdapter<MobilLagerHovedView> adapter;

    private MobilLagerListView stockView;
    private int stockId;
    private String stockName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Analytics - set screen name
        FirebaseHelper.setScreenName(this, getString(R.string.track_worksheet_storage));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_ordertype_base);

        // The intent must carry the "StockList" and "StockId" extras; the id is kept only if some
        // listed stock has it.
        stockView = (MobilLagerListView) (getIntent()
                .getExtras().get("StockList"));
        stockId = (getIntent().getExtras().getInt("StockId"));
        boolean stockIdAvailable = false;
        for (MobilLagerHovedView stockView : stockView.getArrayListLagerHoved()) {
            if (stockView.getId() == stockId) {
                stockIdAvailable = true;
            }
        }
        if (!stockIdAvailable)
            stockId = 0;
        initToolbar();
        setTitle("Vælg Lager");

        // The adapter's default stock comes from the user config's selected key, which must be a
        // numeric string, since Integer.valueOf throws otherwise.
        final ListView listView = (ListView) findViewById(R.id.list_view_order_ordertype);

        // Assign adapter to ListView
        listView.setAdapter(new StockListChooserAdapter(this,
                stockView.getArrayListLagerHoved(), stockId, Integer.valueOf(ApplicationState.getInstance().getUserConfig().getStdStocksKeyValueList().getSelectedKey())));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Results use the keys "StockId" and "StockValue", the latter holding the stock's
                // name.
                stockId = stockView.getArrayListLagerHoved().get(position).getId();
                stockName = stockView.getArrayListLagerHoved().get(position).getNavn();

                Intent mIntent = new Intent();
                mIntent.putExtra("StockId", stockId);
                mIntent.putExtra("StockValue", stockName);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

}

/*
 * Draws one summary row per order line status, showing the product number, amount, unit,
 * description and an error icon. Each status row is matched to its request line by lineId. The
 * shown amount comes either from the status's moq2 count or from the requested amount. The list
 * starts empty and request and response are fixed at construction, so the caller must add status
 * items whose line ids fit both lists.
 */
package dk.telravio.android.control.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.json.model.request.OrderLineRequest;
import dk.telravio.android.json.model.request.OrderRequest;
import dk.telravio.android.json.model.response.OrderLineStatusResponse;
import dk.telravio.android.json.model.response.OrderResponse;

import java.util.ArrayList;

/**
 * Adapter class for setting order lines
 */
public class OrderSummaryLineAdapter extends LMArrayAdapter<OrderLineStatusResponse> {
    private final Context ctx;
    private OrderRequest request;
    private OrderResponse response;

    public OrderSummaryLineAdapter(Context context, OrderRequest request, OrderResponse response) {
        super(context, R.layout.order_summary_line_entry, new ArrayList<OrderLineStatusResponse>());
        this.request = request;
        this.response = response;
        ctx = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(ctx).inflate(R.layout.order_summary_line_entry, parent, false);
        }

        RelativeLayout gridImage = (RelativeLayout) rowView.findViewById(R.id.gridImage);
        gridImage.setBackgroundResource(R.color.white);
        TextView productNumberTextview = (TextView) rowView.findViewById(R.id.text_view_order_entry_product_number);
        TextView amountTextview = (TextView) rowView.findViewById(R.id.text_view_order_entry_amount);
        TextView unitTextview = (TextView) rowView.findViewById(R.id.text_view_order_entry_unit);
        TextView descriptionTextview = (TextView) rowView.findViewById(R.id.text_view_order_entry_description);
        ImageView errorImageview = (ImageView) rowView.findViewById(R.id.image_view_order_entry_error);

        OrderLineStatusResponse orderline = getItem(position);
        // lineId is 1-based: a lineId of "3" becomes 3 minus 1, which is index 2 of the request's
        // order lines. A non-numeric id makes Integer.valueOf throw NumberFormatException.
        OrderLineRequest requestOrderline = (OrderLineRequest) request.getOrderLines().get(Integer.valueOf(orderline.getLineId()) - 1);
        productNumberTextview.setText(String.format("%s", requestOrderline.getProductNr()));

        // The moq2 count replaces the requested amount only when it is above 0 and the line status
        // is not 2. For example, a count of 12 with status 1 shows the rounded 12, while the same
        // count with status 2 shows the rounded requested amount.
        if (orderline.getMoq2Count() > 0 && orderline.getLineStatus() != 2) {
            amountTextview.setText(String.valueOf(LMPriceUtils.round(orderline.getMoq2Count(), 2, 4)));
        } else {
            amountTextview.setText(String.valueOf(LMPriceUtils.round(requestOrderline.getAmount(), 2, 4)));
        }

        unitTextview.setText(requestOrderline.getUnit());
        descriptionTextview.setText(requestOrderline.getDescription());

        // The icon checks the status at the same 1-based position in the response's summary, not
        // the orderline item itself. Any message other than exactly "Ok" shows the icon.
        if (!((OrderLineStatusResponse) response.getOrderSummeryResponse().getOrderLinesStatus().get(Integer.valueOf(orderline.getLineId()) - 1)).getMessage().equals("Ok")){
            errorImageview.setVisibility(View.VISIBLE);
        }else{
            errorImageview.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}

/*
 * Lets the user pick a job status from a list supplied by the caller and returns the choice as an
 * activity result. The caller passes the statuses under JobStatus and the current status value
 * under SelectedStatus, and both are handed to WorkStatusLineAdapter for display.
 */
package dk.telravio.android.control.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.json.model.response.MobilStatusItem;

import java.util.ArrayList;

public class WorkStatusChooserActivity extends BaseActivity
{
    //region Variables and Members

    private ArrayList<MobilStatusItem> arrayListStatus;

    //endregion


    //region Base Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FirebaseHelper.setScreenName(this, getString(R.string.track_worksheet_jobstatus));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_ordertype_base);
        arrayListStatus = (ArrayList<MobilStatusItem>)getIntent().getExtras().get("JobStatus");
        // getInt returns 0 when SelectedStatus is missing, so 0 then counts as the current status.
        final int selectedStatus = getIntent().getExtras().getInt("SelectedStatus");
        initToolbar();
        setTitle("Vælg jobstatus");
        ListView listview = (ListView)findViewById(R.id.list_view_order_ordertype);
        WorkStatusLineAdapter adapter = new WorkStatusLineAdapter(this, arrayListStatus, selectedStatus);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a different status returns RESULT_OK with its value and name. Tapping
                // the current one just finishes, so the caller gets the default canceled result
                // and no change.
                if (selectedStatus != arrayListStatus.get(position).getStatusValue()) {
                    Intent i = new Intent();
                    i.putExtra("SelectedStatusId", arrayListStatus.get(position).getStatusValue());
                    i.putExtra("SelectedStatusName", arrayListStatus.get(position).getStatusNavn());
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    //endregion

}

/*
 * Lets the user choose a ydelse from the list in the "YdelsesListe" extra and returns its code and
 * description as "SelectedConsumption" and "SelectedDescription". There are three paths: tapping a
 * row, scanning a barcode with an external scanner app (request code 0), or creating one in
 * WorkConsumptionHourUnknownConsumptionActivity (request code 150), whose result is passed
 * straight back. ydelsesList is set in onCreate and read by each of these paths.
 */
package dk.telravio.android.control.work;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.json.model.response.MobilYdelsesListItem;
import dk.telravio.android.json.model.response.MobilYdelsesListView;

public class WorkConsumptionHourConsumptionPickerActivity extends BaseActivity {

    /**
     * Source list passed in by the caller. It supplies the rows, the scan lookup and the list
     * handed to the create screen.
     */
    private MobilYdelsesListView ydelsesList;
    private String selectedConsumption;
    private String selectedDescription;

    /**
     * Acts only on RESULT_OK with non-null data. The scan branch runs whenever a "SCAN_RESULT"
     * extra is present, whatever the request code, and the create branch runs for request code
     * 150.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {

                //Scan result
                if (data.getStringExtra("SCAN_RESULT") != null) {
                    String result = data.getStringExtra("SCAN_RESULT");
                    boolean showError = true;


                    // Matching ignores case by lowercasing both sides, so a scan of "ab12" matches
                    // the code "AB12". The loop keeps going after a match, so with duplicate codes
                    // the result from the last match is the one kept.
                    for (int a = 0; a < ydelsesList.getYdelser().size(); a++) {
                        if (ydelsesList.getYdelser().get(a).getYdelse().toLowerCase().equals(result.toLowerCase())) {
                            Intent i = new Intent();
                            i.putExtra("SelectedConsumption", ydelsesList.getYdelser().get(a).getYdelse());
                            i.putExtra("SelectedDescription", ydelsesList.getYdelser().get(a).getBeskrivelse());
                            setResult(RESULT_OK, i);
                            finish();
                            showError = false;
                        }
                    }

                    // When no entry matches, an error alert naming the scanned text is shown and
                    // the picker stays open.
                    if (showError) {
                        new LMAlert(this,
                                getString(R.string.dialog_title_error),
                                String.format("Kunne ikke finde ydelsen ud fra barcoden: %s", result)).show();
                    }
                }

                //Create new consumption result
                if (requestCode == 150) {

                    // Result from the create screen; its code and description are copied into a
                    // new intent and returned unchanged.
                    selectedConsumption = data.getExtras().getString("SelectedConsumption");
                    selectedDescription = data.getExtras().getString("SelectedDescription");


                    Intent i = new Intent();
                    i.putExtra("SelectedConsumption", selectedConsumption);
                    i.putExtra("SelectedDescription", selectedDescription);
                    this.setResult(RESULT_OK, i);
                    finish();

                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_consumption_picker);

        // The caller must supply "YdelsesListe". "SelectedConsumption" is optional and only marks
        // the preselected row.
        ydelsesList = (MobilYdelsesListView) getIntent().getExtras().get("YdelsesListe");
        selectedConsumption = getIntent().getExtras().getString("SelectedConsumption");

        initToolbar();
        setTitle("Vælg Ydelse");

        ListView statusesListView = (ListView) findViewById(R.id.list_view_consumptions);
        statusesListView.setAdapter(new WorkConsumptionHourConsumptionPickerAdapter(this, ydelsesList.getYdelser(), selectedConsumption));
        statusesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes the same list handed to the adapter, so the tapped row and
                // the returned entry match.
                selectedConsumption = ydelsesList.getYdelser().get(i).getYdelse();
                selectedDescription = ydelsesList.getYdelser().get(i).getBeskrivelse();

                Intent intent = new Intent();
                intent.putExtra("SelectedConsumption", selectedConsumption);
                intent.putExtra("SelectedDescription", selectedDescription);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        Button addConsumption = (Button) findViewById(R.id.createNewConsumption);
        addConsumption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 150 routes the create screen's result to the pass-through branch in
                // onActivityResult.
                Intent newConsumptionIntent = new Intent();
                newConsumptionIntent.setClass(WorkConsumptionHourConsumptionPickerActivity.this, WorkConsumptionHourUnknownConsumptionActivity.class);
                newConsumptionIntent.putExtra("ConsumptionList", ydelsesList);
                startActivityForResult(newConsumptionIntent, 150);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case R.id.menu_scan:
                try {
                    // The scanner intent action comes from a string resource. If no installed app
                    // handles it, the download dialog is offered instead.
                    Intent intent = new Intent(getString(R.string.barcode_open_url));
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    showDownloadDialog();
                }
                break;
        }


        // Reached for every item, including after starting a scan, so the base class still sees
        // each selection.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Alert dialog offering to download ZXing
     */
    private void showDownloadDialog() {

        AlertDialog.Builder downloadAlert = new AlertDialog.Builder(this);
        downloadAlert.setTitle(R.string.barcode_download_zxing);
        downloadAlert.setMessage(R.string.barcode_install_zxing);
        downloadAlert.setIcon(android.R.drawable.ic_dialog_alert);
        downloadAlert.setPositiveButton(R.string.shop_detail_error_yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Tries the market uri first and falls back to the direct-download uri when no
                // activity can open it.
                Uri uri = Uri.parse(getString(R.string.barcode_zxing_market));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Market is not installed
                    uri = Uri.parse(getString(R.string.barcode_zxing_direct));
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        // A null listener means the No button only dismisses the dialog.
        downloadAlert.setNegativeButton(R.string.shop_detail_error_no_button, null);
        downloadAlert.show();
    }
}

/*
 * Lets the user edit a scanned line whose product is not known: it shows the product number and
 * amount from the passed DetailProductWithExtras and lets the user type or scan a new number and
 * type a new amount. Save returns the edited object in the intent with IsDelete false. Delete
 * looks for a line with the same id among ApplicationState's reg lines and returns that Id with
 * IsDelete true. Scanning starts an external barcode app through an intent action taken from
 * resources, and onActivityResult takes the scanned number.
 */
package dk.telravio.android.control.scanner;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.database.MobilScannerGenericLine;
import dk.telravio.android.data.model.DetailProductWithExtras;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMPromptDialog;

public class ScannerGenericProductUnknownActivity extends BaseActivity {
    /**
     * Lets onActivityResult tell the barcode scan's result apart from other results.
     */
    private final int REQUEST_CODE_PRODUCT_SCAN = 150;

    private DetailProductWithExtras detailProductWithExtras;
    private TextView productNrValue;
    private TextView amountValue;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Save returns the object with every edit made on this screen, marked as not a delete.
        if (itemId == R.id.menu_save) {
            getIntent().putExtra("DetailProductWithExtras", detailProductWithExtras);
            setResult(RESULT_OK, getIntent());
            getIntent().putExtra("IsDelete", false);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_generic_product_unknown);

        Bundle extras = getIntent().getExtras();
        detailProductWithExtras =
                (DetailProductWithExtras) extras.getSerializable("DetailProductWithExtras");

        Button deleteButton = (Button) findViewById(R.id.buttonDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a reg line whose id matches this product's id returns a delete result; the
                // break stops at the first match, and with no match the screen stays open.
                for (MobilScannerGenericLine line : ApplicationState.getInstance().getRegObject().getRegLines()) {
                    if (line.getId() == detailProductWithExtras.getId()) {
                        setResult(RESULT_OK, getIntent());
                        getIntent().putExtra("Id", line.getId());
                        getIntent().putExtra("IsDelete", true);
                        finish();
                        break;
                    }
                }
            }
        });


        this.initToolbar();
        ImageView launchScannerImage = (ImageView) findViewById(R.id.imageViewScannerIcon);
        launchScannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app handles the scan action, startActivityForResult throws
                // ActivityNotFoundException and the user is offered a download instead.
                try {
                    //start zxing to scan barcode
                    Intent intent = new Intent(getString(R.string.barcode_open_url));

                    startActivityForResult(intent, REQUEST_CODE_PRODUCT_SCAN);

                } catch (ActivityNotFoundException e) {
                    showDownloadDialog();
                }
            }
        });

        productNrValue = (TextView) findViewById(R.id.productNrValue);
        amountValue = (TextView) findViewById(R.id.amountValue);
        // Initial values come from the passed object; the amount is shown through String.valueOf.
        productNrValue.setText(detailProductWithExtras.getProductNumber());
        amountValue.setText(String.valueOf(detailProductWithExtras.getAmount()));

        LinearLayout productNrSelecterGrid = (LinearLayout) findViewById(R.id.productNrSelecterGrid);
        productNrSelecterGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed product numbers are lowercased before they are shown and stored, so "AB12"
                // becomes "ab12".
                LMPromptDialog dialog = new LMPromptDialog(
                        ScannerGenericProductUnknownActivity.this,
                        getString(R.string.product_nr),
                        getString(R.string.work_detail_info_detail),
                        detailProductWithExtras.getProductNumber(), 50,
                        true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        String productNumber = input.toLowerCase();
                        productNrValue.setText(productNumber);
                        detailProductWithExtras.setProductNumber(productNumber);
                        return true;
                    }
                };
                dialog.show();
            }
        });

        LinearLayout amountGrid = (LinearLayout) findViewById(R.id.amountGrid);
        amountGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is parsed as a double, but the raw text is what gets shown, so
                // entering "3" stores 3.0 while displaying "3"; input that is not a number changes
                // nothing.
                LMPromptDialog dialog = new LMPromptDialog(
                        ScannerGenericProductUnknownActivity.this,
                        getString(R.string.count),
                        getString(R.string.work_detail_info_detail),
                        String.valueOf(detailProductWithExtras.getAmount()), 50,
                        LMEnumUtils.KeyboardLayout.ADDMINUSNUMBERS,
                        true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        try {
                            double amount = Double.parseDouble(input);
                            amountValue.setText(input);
                            detailProductWithExtras.setAmount(amount);
                        } catch (NumberFormatException e) {
                            // Ignore input that is not a number
                        }
                        return true;
                    }
                };
                dialog.show();
            }
        });
    }

    /**
     * Yes opens the market URI from resources, falling back to the direct URI if no app can open
     * it; no passes a null listener and only closes the dialog.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
        downloadDialog.setTitle(R.string.barcode_download_zxing);
        downloadDialog.setMessage(R.string.barcode_install_zxing);
        downloadDialog.setIcon(android.R.drawable.ic_dialog_alert);
        downloadDialog.setPositiveButton(R.string.shop_detail_error_yes_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(ScannerGenericProductUnknownActivity.this
                                        .getString(R.string.barcode_zxing_market)));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Can't reach market - try directly product site
                            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(ScannerGenericProductUnknownActivity.this
                                            .getString(R.string.barcode_zxing_direct)));
                            startActivity(fallbackIntent);
                        }
                    }
                });
        downloadDialog.setNegativeButton(R.string.shop_detail_error_no_button, null);
        downloadDialog.show();
    }

    /**
     * Only a RESULT_OK from the scan request whose intent has a non-null SCAN_RESULT updates the
     * product number; unlike typed input, the scanned value is not lowercased.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PRODUCT_SCAN) {
                if (intent != null) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    if (contents != null) {
                        detailProductWithExtras.setProductNumber(contents);
                        productNrValue.setText(contents);
                    }
                }
            }
        }
    }
}

/*
 * Lets the user enter a consumption number and text that are not in the list passed in the
 * ConsumptionList extra, and returns them to the caller. A number can be typed or read from an
 * external barcode scanner started by intent; when no scanner is installed, a dialog offers to
 * open a download page. On save, both fields must be filled, numeric numbers in reserved ranges
 * are refused, and a number that exactly matches a listed consumption prompts the user to take the
 * listed entry instead. Accepted values go back under SelectedConsumption and SelectedDescription
 * with RESULT_OK.
 */
package dk.telravio.android.control.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.json.model.response.MobilYdelsesListItem;
import dk.telravio.android.json.model.response.MobilYdelsesListView;

public class WorkConsumptionHourUnknownConsumptionActivity extends BaseActivity {
	
	private EditText editConsumptionNr;
	private EditText editConsumptionText;
	private MobilYdelsesListView ydelsesList;
	/**
	 * Both are overwritten from the edit fields on every save, so their initial empty values only
	 * matter before the first save.
	 */
	private String selectedConsumption = "";
	private String selectedDescription = "";
	private ImageView imgBarcode;
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.menu_save, menu);
	        return super.onCreateOptionsMenu(menu);
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        if (item.getItemId() == R.id.menu_save) {
	        	selectedConsumption = editConsumptionNr.getText().toString();
	        	selectedDescription =editConsumptionText.getText().toString();
	        	
	        	// These are plain empty-string checks, so a field holding only spaces counts as
	        	// filled.
	        	if(!selectedConsumption.equals("") && !selectedDescription.equals("")){
	        	
	        		boolean disallowed = false;
	        	
			        // Only text that parses as an int is range-checked. Anything else, such as
			        // "A12", skips the check and is allowed through.
			        try {
			            // check for range
			        	int intInput = Integer.parseInt(selectedConsumption);
			        	// Both bounds are inclusive, so 90000 and 95000 are refused, as is exactly
			        	// 5000; 4999 and 95001 pass.
			        	if (intInput >= 90000 && intInput <= 95000) {
			                disallowed = true;
			        	}
			        	if((intInput == 5000)){
			        		disallowed = true;
			        	}
			        } catch (NumberFormatException nfe) {
			        }
			        
			        if(disallowed){
			        	LMAlert alertObj = new LMAlert(this, getString(R.string.dialog_title_error), getString(R.string.work_consumption_number_errortext));
					    alertObj.show();
			        } else {
			        
			        
			        	boolean uknownConsumption = true;
			        	int foundPlace = 0;
			        	
				        // Matching here is exact and case-sensitive, unlike the scanner check. The
				        // loop does not stop on a hit, so with duplicates the last matching index
				        // wins.
				        for(int i=0; i < ydelsesList.getYdelser().size(); i++){
				        	if(ydelsesList.getYdelser().get(i).getYdelse().equals(selectedConsumption)){
				        		uknownConsumption = false;
				        		foundPlace = i;
				        	}
				        }
				        
				        // With no match the entry is treated as unknown and returned exactly as
				        // typed.
				        if(uknownConsumption){
				        	Intent resultIntent = new Intent();
		        			resultIntent.putExtra("SelectedConsumption", selectedConsumption);
		        			resultIntent.putExtra("SelectedDescription", selectedDescription);
		        			setResult(Activity.RESULT_OK,resultIntent);
		        			finish();
				        } else {
				        	// Copied into a final local so the dialog's click listener can read
				        	// it.
				        	final int foundPlacePass = foundPlace;
				        	new AlertDialog.Builder(this)
				    	    .setTitle(R.string.dialog_title_error)
				    	    .setMessage("Ydelsesnr blev fundet ud fra de ydelser du har mulighed for at vælge imellem, dette er derfor ikke en ukendt ydelse. Vil du benytte dig af den kendte ydelse, med følgende beskrivelse: " + ydelsesList.getYdelser().get(foundPlace).getBeskrivelse())
				    	    .setIcon(android.R.drawable.ic_dialog_alert)
				    	    .setPositiveButton(R.string.shop_detail_error_yes_button, new DialogInterface.OnClickListener() {
				    	        // Choosing yes returns the listed number and description instead
				    	        // of the typed ones. Choosing no only closes the dialog and leaves
				    	        // the screen open for editing.
				    	        public void onClick(DialogInterface dialog, int which) { 
				    	        	// Set new consumption nr
				    	        	Intent resultIntent = new Intent();
				        			resultIntent.putExtra("SelectedConsumption", ydelsesList.getYdelser().get(foundPlacePass).getYdelse());
				        			resultIntent.putExtra("SelectedDescription", ydelsesList.getYdelser().get(foundPlacePass).getBeskrivelse());
				        			setResult(Activity.RESULT_OK,resultIntent);
				        			finish();
				    	            
				    	        }
				    	     })
				    	     .setNegativeButton(R.string.shop_detail_error_no_button, null)
				    	     .show();
				        }
			        }
	        	} else {
	        		LMAlert alertObj = new LMAlert(this, getString(R.string.dialog_title_error), "Både ydelsesnr og ydelses tekst skal være udfyldt.");
				    alertObj.show();
	        	}
		        
	       }
		return super.onOptionsItemSelected(item);
	    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_hour_unknown_consumption);
		
		
		editConsumptionNr = (EditText) findViewById(R.id.editConsumptionNr);
		editConsumptionText = (EditText) findViewById(R.id.editConsumptionText);
		
		
		initToolbar();
		
		// Read with get and cast, so the caller must put a MobilYdelsesListView under this key.
		// The save and scan loops assume it is non-null.
		ydelsesList = (MobilYdelsesListView) getIntent().getExtras().get("ConsumptionList");
		
		imgBarcode = (ImageView) findViewById(R.id.imgBarcode);
		imgBarcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
		            // Start Barcodescanner
		        	// Configure intent for scannigresults
		            Intent intent = new Intent(getString(R.string.barcode_open_url));
		            // Request code 0 is not checked in onActivityResult, so any OK result carrying
		            // SCAN_RESULT is treated as a scan.
		            startActivityForResult(intent, 0);
		        } catch (ActivityNotFoundException exception) {
		        	// If no app is found, do this
		            showDownloadDialog();
		        }
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Cancelled scans and results without data are ignored and leave the fields as they were.
	    if (resultCode == Activity.RESULT_OK) {
	        if (intent != null) {
	        	// Pick an item out of the barcodescanning.
	        	if(intent.getStringExtra("SCAN_RESULT") != null){
	        		//Get value from Barcode scanner
		        	String contents = intent.getStringExtra("SCAN_RESULT");
		        	boolean found = false;
		        	
		        	// Go through the available consumptions
		        	for(int i=0; i < ydelsesList.getYdelser().size(); i++){
		        		// Case is ignored here, so a scanned "ab1" matches a listed "AB1". The
		        		// number field gets the scanned text as-is, not the listed spelling.
		        		if(ydelsesList.getYdelser().get(i).getYdelse().toLowerCase().equals(contents.toLowerCase())){
		        			found = true;
		        			editConsumptionNr.setText(contents);
		        			editConsumptionText.setText(ydelsesList.getYdelser().get(i).getBeskrivelse());
		        		}
		        	}
		        	
		        	// If value matched a known consumption, post an alert-dialog
		        	if(!found){
					    // An unknown scan fills only the number; the description is left for the
					    // user to type.
					    editConsumptionNr.setText(contents);
					    
					    // Save re-reads the number from the field, so this value is replaced on
					    // the next save.
					    selectedConsumption = contents;
		        	} else {
		        		// A known scan has already filled both fields above, so this alert only
		        		// warns and nothing is cleared.
		        		LMAlert alertObj = new LMAlert(this, getString(R.string.dialog_title_error), "Ydelsesnr blev fundet ud fra de ydelser du har mulighed for at vælge imellem, dette er derfor ikke en ukendt ydelse.");
					    alertObj.show();
		        	}
	        	}
	        }     
	    }
	}
	
	private void showDownloadDialog() {
	      // If user does not have the app, install it
	      AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
	      downloadDialog.setTitle(R.string.barcode_download_zxing);
	      downloadDialog.setMessage(R.string.barcode_install_zxing);
	      downloadDialog.setIcon(android.R.drawable.ic_dialog_alert);
	      downloadDialog.setPositiveButton(R.string.shop_detail_error_yes_button, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialogInterface, int i) {
	              // Opens the store address from resources first; if no app handles it, the direct
	              // download address is started instead.
	              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.barcode_zxing_market)));
	              try {
					  startActivity(intent);
				  } catch (ActivityNotFoundException ex) {
					  Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.barcode_zxing_direct)));
					  startActivity(marketIntent);
				  }
	          }
	      });
	      downloadDialog.setNegativeButton(R.string.shop_detail_error_no_button, null);
	      downloadDialog.show();
	  }

}

/*
 * Lets the user pick a start and an end time of day and returns them to the calling activity as
 * four ints. onCreate turns the StartDate and EndDate extras into two Calendars, caches their
 * hours and minutes, shows them and wires two tappable rows to time slider dialogs. Each dialog's
 * listener updates both the Calendar and the cached ints for its side, so reopening a dialog
 * starts from the last choice. The save menu item accepts the pair only when the end is strictly
 * later than the start.
 */
package dk.telravio.android.control.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.dateslider.DateSliderDialogFragment;
import dk.telravio.android.control.dateslider.TimeSliderDialogFragment;
import dk.telravio.android.control.dateslider.labeler.TimeLabeler;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMDateUtils;

import java.util.Calendar;

public class WorkConsumptionHourTimeStartEndActivity extends BaseActivity {
	
	private LinearLayout gridStartDate;
	private LinearLayout gridEndDate;
	
	/**
	 * Placeholders only. onCreate always replaces both, and the listeners later change only their
	 * hour and minute in place, so the date part stays as parsed.
	 */
	private Calendar dateStartFifteen = Calendar.getInstance();
	private Calendar dateEndFifteen = Calendar.getInstance();
	
	private TextView dateStartValue;
	private TextView dateEndValue;
	
	private ImageView arrowWorkStart;
	private ImageView arrowWorkEnd;
	
	/**
	 * Cached hour and minute for each side. Save compares and returns these, not the Calendars.
	 */
	private int hourStart;
	private int minsStart;
	private int hourEnd;
	private int minsEnd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_hour_consumption_chooser);
		
		// Any failure here, such as missing extras or a string the parser rejects, drops to the
		// fallback below, so the screen always opens with two times.
		try {
			dateStartFifteen = LMDateUtils.getNearestfifteenMinsFromCalendar(LMDateUtils.getCalendarWithTimeFromString(getIntent().getExtras().getString("StartDate")));
			dateEndFifteen = LMDateUtils.getNearestfifteenMinsFromCalendar(LMDateUtils.getCalendarWithTimeFromString(getIntent().getExtras().getString("EndDate")));
		} catch (Exception exception) {
			// Fall back to now and one hour ahead
			dateStartFifteen = LMDateUtils.getNearestfifteenMinsFromCalendar(Calendar.getInstance());
			// The end starts from the same rounded now and then moves one hour. When the rounded
			// start falls in hour 23, the end lands in hour 0 of the next day, and save then
			// rejects the defaults because it compares only the clock.
			dateEndFifteen = LMDateUtils.getNearestfifteenMinsFromCalendar(Calendar.getInstance());
			dateEndFifteen.add(Calendar.HOUR_OF_DAY, 1);
		}
				
		hourStart = dateStartFifteen.get(Calendar.HOUR_OF_DAY);
		minsStart = dateStartFifteen.get(Calendar.MINUTE);
		
		hourEnd = dateEndFifteen.get(Calendar.HOUR_OF_DAY);
		minsEnd = dateEndFifteen.get(Calendar.MINUTE);
		
		initToolbar();
		
		gridStartDate = (LinearLayout) findViewById(R.id.gridStartDate);
		gridEndDate = (LinearLayout) findViewById(R.id.gridEndDate);
		arrowWorkStart = (ImageView) findViewById(R.id.arrowWorkStart);
		arrowWorkEnd = (ImageView) findViewById(R.id.arrowWorkEnd);
		dateStartValue = (TextView) findViewById(R.id.dateStartValue);
		dateStartValue.setText(LMDateUtils.getHourMinStringFromCalendar(dateStartFifteen));
		dateEndValue = (TextView) findViewById(R.id.dateEndValue);
		dateEndValue.setText(LMDateUtils.getHourMinStringFromCalendar(dateEndFifteen));
		
		enableItems();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_save) {
			// Only hour and minute are compared, never the date, so the end must be later on the
			// clock. 09:15 to 09:30 passes, while 09:15 to 09:15 and 22:00 to 01:00 are rejected.
			if(hourStart < hourEnd){
				returnCorrect();
			} else if(hourStart == hourEnd && minsStart < minsEnd){
				returnCorrect();
			} else {
				LMAlert alertObj = new LMAlert(this, getString(R.string.dialog_title_error), "Slut skal ligge efter start.");
			    alertObj.show();
			}
			
		}
		// Reached for every item, including after a successful save has already called finish.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Start datepicker
	 */
	private void enableItems() {
		// Start
		dateStartValue.setTextColor(getResources().getColor(R.color.black));
		arrowWorkStart.setVisibility(View.VISIBLE);
		gridStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog opens at the current start Calendar, which the listener below keeps
				// in step with the last choice.
				TimeSliderDialogFragment dialog = TimeSliderDialogFragment.newInstance(dateStartFifteen, 15, "Start");
				dialog.setOnDateSetListener(mTimeSetListenerForStart);
				dialog.show(getSupportFragmentManager(), TimeSliderDialogFragment.TAG);
			}
		});
		
		// End
		dateEndValue.setTextColor(getResources().getColor(R.color.black));
		arrowWorkEnd.setVisibility(View.VISIBLE);
		gridEndDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TimeSliderDialogFragment dialog = TimeSliderDialogFragment.newInstance(dateEndFifteen, 15, "Slut");
				dialog.setOnDateSetListener(mTimeSetListenerForEnd);
				dialog.show(getSupportFragmentManager(), TimeSliderDialogFragment.TAG);
			}
		});
	}
	
	
	/**
	 * Set StartTime
	 */
	private DateSliderDialogFragment.OnDateSetListener mTimeSetListenerForStart = new DateSliderDialogFragment.OnDateSetListener() { 

		@Override
		public void onDateSet(Calendar date) {
			
			
			// Integer division floors the minute to a multiple of TimeLabeler.MINUTEINTERVAL; with
			// an interval of 15, minute 37 becomes 30.
			int roundedMinute = (date.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL) * TimeLabeler.MINUTEINTERVAL;
			
			hourStart = date.get(Calendar.HOUR_OF_DAY);
			minsStart = roundedMinute;
			// Only time-of-day fields are set, so the day taken from the extras is kept.
			dateStartFifteen.set(Calendar.HOUR_OF_DAY, hourStart);
			dateStartFifteen.set(Calendar.MINUTE, minsStart);
			// The label is formatted as 24-hour HH:MM from the unrounded date the dialog returned,
			// while the stored minute is the rounded one.
			dateStartValue.setText(String.format("%tR", date.getTime()));
		} 
	}; 
	
	/**
	 * Set EndTime
	 */
	private DateSliderDialogFragment.OnDateSetListener mTimeSetListenerForEnd = new DateSliderDialogFragment.OnDateSetListener() { 

		@Override
		public void onDateSet(Calendar date) {
			
			// Same flooring and in-place update as the start listener, applied to the end fields
			// and label.
			int roundedMinute = (date.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL) * TimeLabeler.MINUTEINTERVAL;
			hourEnd = date.get(Calendar.HOUR_OF_DAY);
			minsEnd = roundedMinute;
			dateEndFifteen.set(Calendar.HOUR_OF_DAY, hourEnd);
			dateEndFifteen.set(Calendar.MINUTE, minsEnd);
			dateEndValue.setText(String.format("%tR", date.getTime()));
		} 
	}; 

	
	/**
	 * Returns the chosen times to the calling activity
	 */
	private void returnCorrect() {
		// The caller receives only hours and minutes under these four keys; no dates are returned.
		Intent resultIntent = new Intent();
		
		resultIntent.putExtra("hourStart", hourStart);
		resultIntent.putExtra("minsStart", minsStart);
		resultIntent.putExtra("hourEnd", hourEnd);
		resultIntent.putExtra("minsEnd", minsEnd);
		
		setResult(Activity.RESULT_OK,resultIntent);
		finish();
	}

}

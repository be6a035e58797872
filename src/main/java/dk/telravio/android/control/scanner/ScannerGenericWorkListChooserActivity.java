package dk.telravio.android.control.scanner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilArbejdsseddelListGruppe;
import dk.telravio.android.json.model.response.MobilArbejdsseddelListItemView;
import dk.telravio.android.json.model.response.MobilArbejdsseddelListView;

import java.util.ArrayList;

/**
 * Lists the active work notes in groups so one can be picked. The chosen note's id and case number
 * go back to the caller as the activity result.
 */
public class ScannerGenericWorkListChooserActivity extends BaseActivity {
	private MobilArbejdsseddelListView mobileWorkNoteList;
	private Button newImage, activeImage, finishedImage;
	private LinearLayout toolbar;
	private ImageButton calenderImage;

	private LinearLayout work_list_dynamic_container;
	private RelativeLayout nrIndicatorCenterOne;
	private TextView nrIndicatorCenterOneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViewById, or the container lookup returns nothing to
		// fill.
		setContentView(R.layout.scanner_generic_worklist_chooser_base);

		// dynamic content
		work_list_dynamic_container = (LinearLayout) findViewById(R.id.work_list_dynamic_container);

		// The container is found before getModelData because the success callback fills it.
		initToolbar();

		getModelData();
	}

	private void getModelData() {
		CallBack<MobilArbejdsseddelListView> callBackArbejdsseddelList = new CallBack<MobilArbejdsseddelListView>() {
			// success callback
			@Override
			public void onSuccess(MobilArbejdsseddelListView sedlerList) {
				// The list is stored before populateDynamic, which reads it from the field.
				mobileWorkNoteList = sedlerList;
				populateDynamic();
				// The new-items count is taken from the same response that was just drawn.
				ApplicationState.getInstance().setNewWorkItemsCount(mobileWorkNoteList.getAntalNyeArbejdssedler());
			}
		};

		// Only the ACTIVE work list is requested. Nothing is drawn until onSuccess delivers the
		// list.
		Services.getInstance().GetArbejdsseddelListView("", 0, 0, "", "", LMEnumUtils.WorkListType.ACTIVE, callBackArbejdsseddelList, this);
	}

	private void populateDynamic() {
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// remove all elements from layout
		work_list_dynamic_container.removeAllViews();

		// loop through groups
		for (int i = 0; i < mobileWorkNoteList.getGrupper().size(); i++) {
			// new work item view

			final View item1 = inflater.inflate(R.layout.work_list_item_header_entry, null, false);
			// Each group gets a header entry; its item rows go into its wrapper_job_1 container.
			final TextView jobHeaderText1 = (TextView) item1.findViewById(R.id.jobHeader1);
			final TextView jobAmount1 = (TextView) item1.findViewById(R.id.job_number_1);

			jobHeaderText1.setText(mobileWorkNoteList.getGrupper().get(i).getGruppeNavn());

			LinearLayout wrapper = (LinearLayout) item1.findViewById(R.id.wrapper_job_1);
			ArrayList<MobilArbejdsseddelListItemView> viewItems = mobileWorkNoteList.getGrupper().get(i).getGroupItems();

			// only if from relatedJobs we remove listitem with same id as the
			// one viewed in related jobs
			if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("RelatedJobs")) {
				// remove current jobid from list
				for (int k = 0; k < viewItems.size(); k++) {
					// In RelatedJobs mode the job being viewed is dropped so it cannot be picked.
					// Only the first match is removed (break), and both group counts drop by one
					// so the header still matches the rows.
					if (getIntent().getExtras().getInt("jobId") == viewItems.get(k).getArbejdsseddelId()) {
						// remove from list 'our' workNote as we don't want it
						// shown in list
						viewItems.remove(k);
						mobileWorkNoteList.getGrupper().get(i).setGruppeAntal(mobileWorkNoteList.getGrupper().get(i).getGruppeAntal() - 1);
						mobileWorkNoteList.getGrupper().get(i).setGruppeAntalTotal(mobileWorkNoteList.getGrupper().get(i).getGruppeAntalTotal() - 1);
						break;
					}
				}
			}

			// if group antal and grupe antal total is the same show only amount
			// of jobs in list and not total regardless of filtering
			if (mobileWorkNoteList.getGrupper().get(i).getGruppeAntal() == mobileWorkNoteList.getGrupper().get(i).getGruppeAntalTotal()) {
				// Equal counts show "(3)"; unequal counts show both, for example "(3/5)".
				jobAmount1.setText(String.format("(%s)", String.valueOf(mobileWorkNoteList.getGrupper().get(i).getGruppeAntal())));
			} else {
				jobAmount1.setText(String.format("(%s/%s)", String.valueOf(mobileWorkNoteList.getGrupper().get(i).getGruppeAntal()), String
						.valueOf(mobileWorkNoteList.getGrupper().get(i).getGruppeAntalTotal())));
			}

			// inject content (wrapper)
			for (int j = 0; j < viewItems.size(); j++) {
				// The container is passed only for layout params; attachToRoot is false because
				// the row is added to the group wrapper instead.
				View item2 = inflater.inflate(R.layout.work_entry, work_list_dynamic_container, false);

				// layouts
				final RelativeLayout itemLayout = (RelativeLayout) item2.findViewById(R.id.itemLayout);

				// sub content
				final TextView jobDateStart = (TextView) item2.findViewById(R.id.jobDateStart);
				final TextView jobName = (TextView) item2.findViewById(R.id.jobName);
				final TextView caseNr = (TextView) item2.findViewById(R.id.caseNr);
				final TextView workerName = (TextView) item2.findViewById(R.id.workerName);

				final ImageView jobImportant = (ImageView) item2.findViewById(R.id.jobImportant);
				final ImageView jobStatus = (ImageView) item2.findViewById(R.id.jobStatusIcon);

				// Kept final so the click listener can check the status without looking the item
				// up again.
				final int val = viewItems.get(j).getStatusType();
				// set icon
				setWorkGroupStatusIcon(val, jobStatus);

				final TextView jobDescription = (TextView) item2.findViewById(R.id.jobDescription);

				final int workId = viewItems.get(j).getArbejdsseddelId();
				final String sagForResult;
				// set all text
				// --------------------------------------
				jobDateStart.setText(String.format("Start: %s", viewItems.get(j).getStart()));

				jobName.setText(viewItems.get(j).getArbejdsseddelNavn());

				// Empty parts are left out: "123" plus "45" gives "123/45", "" plus "45" gives
				// "45", and two empty parts give "".
				String caseNumberText = "";

				// case number is "sagsnr/admJobnr", leaving out empty parts
				if (viewItems.get(j).getSagsnr().equals("")) {
					if (!viewItems.get(j).getAdmJobnr().equals(""))
						caseNumberText = caseNumberText + viewItems.get(j).getAdmJobnr();
				} else {
					caseNumberText = caseNumberText + viewItems.get(j).getSagsnr();
					if (!viewItems.get(j).getAdmJobnr().equals(""))
						caseNumberText = caseNumberText + String.format("/%s", viewItems.get(j).getAdmJobnr());
				}

				// set case nr and montoerNavn
				if (getIntent().getAction() != null) {
					// RelatedJobs mode also shows the worker name on each row.
					if (getIntent().getAction().equals("RelatedJobs")) {
						caseNr.setText(caseNumberText);
						// sagForResult is final and captured by the click listener, so every
						// branch must assign it exactly once.
						sagForResult = caseNumberText;

						// if current logged in montoer is holder of this job,
						// show montoer name in green else red
						boolean equals = (ApplicationState.getInstance().getUserConfig().getUserId() == viewItems.get(j).getMontoerId());

						// set montoerNavn
						workerName.setText(viewItems.get(j).getMontoerNavn());
						// color montoerNavn depending on this "user" is the
						// owner of this job
						color(workerName, equals);

						// show worker name (montoerNavn) in relatedJobs mode
						workerName.setVisibility(View.VISIBLE);
					} else {
						caseNr.setText(caseNumberText);
						sagForResult = caseNumberText;
					}
				} else {
					caseNr.setText(caseNumberText);
					sagForResult = caseNumberText;
				}

				// --------------------------------------

				// if user has flagged this item as important show picture else
				// hide
				if (!viewItems.get(j).isVigtigt())
					jobImportant.setVisibility(View.INVISIBLE);
				else
					jobImportant.setVisibility(View.VISIBLE);

				jobDescription.setText(viewItems.get(j).getBeskrivelse());

				// add view to wrapper
				wrapper.addView(item2);

				// Accepted items only raise an alert and the activity stays open. Any other status
				// returns the note and closes.
				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// accepted items can't be chosen
						if (LMEnumUtils.GroupStatus.getWorkGroupTypeFromInt(val) == LMEnumUtils.GroupStatus.ACCEPTEREDE) {

							// show message
							new LMAlert(ScannerGenericWorkListChooserActivity.this, "Ugyldig status", "Du kan kun vælge arbejdssedler i status påbegyndt eller pauset")
									.show();

						} else {
							// Assuming status is now selectable, return the
							// value to the original intent's propagator
							setResult(Activity.RESULT_OK, getIntent());
							// These extras go on the same Intent given to setResult just before,
							// and are delivered when finish() runs. The id is sent as a string.
							getIntent().putExtra("RegNr", String.valueOf(workId));
							getIntent().putExtra("SagsNr", sagForResult);
							finish();
						}
					}
				});
			}
			// add workentry layout to container
			work_list_dynamic_container.addView(item1);
		}
	}

	/**
	 * Green when the logged-in user is the job's worker, red otherwise.
	 */
	public void color(TextView s, boolean equal) {
		if (equal)
			s.setTextColor(getResources().getColor(R.color.green));
		else
			s.setTextColor(getResources().getColor(R.color.red));
	}

	/**
	 * set job status icon for work group entries
	 * 
	 * @param val
	 * @param item_photo
	 */
	private void setWorkGroupStatusIcon(int val, ImageView item_photo) {
		// use switch on enumeration to set corresponding status pictures
		switch (LMEnumUtils.GroupStatus.getWorkGroupTypeFromInt(val)) {
		// Several statuses share one icon. A status not listed here leaves the view's current
		// image in place.
		case OPRETTES:
			item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_new));
			break;
		case OPRETTET:
			item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_new));
			break;
		case NYT:
			item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_new));
			break;
		case AFVISTE:
			item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_reject));
			break;
		case ACCEPTEREDE:
			item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_accept));
			break;
		case PAABEGYNDTE:
			item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_start));
			break;
		case PAUSE:
			item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_pause));
			break;
		case AFSLUTTET:
			item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_lock));
			break;
		case FAKTURERET:
			item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_lock));
			break;
		case PULJE:
			item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_group));
			break;
		}
	}

}

package dk.telravio.android.control.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.calendar.CalendarActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilArbejdsseddelListGruppe;
import dk.telravio.android.json.model.response.MobilArbejdsseddelListItemView;
import dk.telravio.android.json.model.response.MobilArbejdsseddelListView;

import java.util.ArrayList;

/**
 * The work-note list, in groups. The buttons choose new, active or finished notes (kept in
 * ApplicationState's work list type) or open the calendar, and the search text filters the list.
 * A tapped note opens its details. Started with action "RelatedJobs", it lists all notes found by
 * the "SearchQuery" extra (the case number) except the note "jobId" it came from.
 */
public class WorkListDynamicActivity extends BaseActivity {

    private static final String ACTION_RELATED_JOBS = "RelatedJobs";

    private LinearLayout work_list_dynamic_container;
    private Button newButton, activeButton, finishedButton;
    private EditText searchText;
    private boolean relatedJobs;
    private String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_list_dynamic);
        initToolbar();

        relatedJobs = ACTION_RELATED_JOBS.equals(getIntent().getAction());
        work_list_dynamic_container = (LinearLayout) findViewById(R.id.work_list_dynamic_container);
        searchText = (EditText) findViewById(R.id.work_list_search);
        newButton = (Button) findViewById(R.id.btnWorkListNew);
        activeButton = (Button) findViewById(R.id.btnWorkListActive);
        finishedButton = (Button) findViewById(R.id.btnWorkListFinished);

        if (relatedJobs) {
            setTitle(getString(R.string.work_list_related_title));
            searchQuery = getIntent().getExtras().getString("SearchQuery", "");
            searchText.setText(searchQuery);
            // Related notes are shown whatever their status, so the type buttons are left out.
            findViewById(R.id.work_list_type_bar).setVisibility(View.GONE);
        } else {
            setTitle(getString(R.string.work_list_title));
        }

        setTypeListener(newButton, LMEnumUtils.WorkListType.NEW);
        setTypeListener(activeButton, LMEnumUtils.WorkListType.ACTIVE);
        setTypeListener(finishedButton, LMEnumUtils.WorkListType.FINISHED);
        findViewById(R.id.btnWorkListCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(WorkListDynamicActivity.this, CalendarActivity.class));
            }
        });

        findViewById(R.id.work_list_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so notes changed or created in other screens show up.
        getModelData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_job, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_create_job).setVisible(ApplicationState.getInstance().getUserConfig().isCreateWorkNote());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_create_job) {
            startActivity(new Intent().setClass(this, WorkCreateJobActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setTypeListener(Button button, final LMEnumUtils.WorkListType type) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationState.getInstance().setWorkListType(type);
                getModelData();
            }
        });
    }

    private void search() {
        searchQuery = searchText.getText().toString().trim();
        getModelData();
    }

    private LMEnumUtils.WorkListType getListType() {
        return relatedJobs ? LMEnumUtils.WorkListType.ALL : ApplicationState.getInstance().getWorkListType();
    }

    private void getModelData() {
        // The chosen type's button is disabled, so it shows which list is on screen.
        LMEnumUtils.WorkListType type = getListType();
        newButton.setEnabled(type != LMEnumUtils.WorkListType.NEW);
        activeButton.setEnabled(type != LMEnumUtils.WorkListType.ACTIVE);
        finishedButton.setEnabled(type != LMEnumUtils.WorkListType.FINISHED);

        CallBack<MobilArbejdsseddelListView> callBack = new CallBack<MobilArbejdsseddelListView>() {
            @Override
            public void onSuccess(MobilArbejdsseddelListView sedlerList) {
                populateDynamic(sedlerList);
                int count = sedlerList.getAntalNyeArbejdssedler();
                ApplicationState.getInstance().setNewWorkItemsCount(count);
            }
        };

        Services.getInstance().GetArbejdsseddelListView(searchQuery, 0, 0, "", "", type, callBack, this);
    }

    private void populateDynamic(MobilArbejdsseddelListView mobileWorkNoteList) {
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        work_list_dynamic_container.removeAllViews();

        for (int i = 0; i < mobileWorkNoteList.getGrupper().size(); i++) {
            MobilArbejdsseddelListGruppe group = mobileWorkNoteList.getGrupper().get(i);
            ArrayList<MobilArbejdsseddelListItemView> viewItems = group.getGroupItems();

            // The note the related list was opened from is not shown in it.
            if (relatedJobs) {
                for (int k = 0; k < viewItems.size(); k++) {
                    if (getIntent().getExtras().getInt("jobId") == viewItems.get(k).getArbejdsseddelId()) {
                        viewItems.remove(k);
                        group.setGruppeAntal(group.getGruppeAntal() - 1);
                        group.setGruppeAntalTotal(group.getGruppeAntalTotal() - 1);
                        break;
                    }
                }
            }
            if (viewItems.isEmpty()) continue;

            final View header = inflater.inflate(R.layout.work_list_item_header_entry, work_list_dynamic_container, false);
            ((TextView) header.findViewById(R.id.jobHeader1)).setText(group.getGruppeNavn());
            TextView jobAmount = (TextView) header.findViewById(R.id.job_number_1);
            if (group.getGruppeAntal() == group.getGruppeAntalTotal()) {
                jobAmount.setText(String.format("(%s)", String.valueOf(group.getGruppeAntal())));
            } else {
                jobAmount.setText(String.format("(%s/%s)", String.valueOf(group.getGruppeAntal()), String.valueOf(group.getGruppeAntalTotal())));
            }
            LinearLayout wrapper = (LinearLayout) header.findViewById(R.id.wrapper_job_1);

            for (int j = 0; j < viewItems.size(); j++) {
                wrapper.addView(createEntry(inflater, wrapper, viewItems.get(j)));
            }
            work_list_dynamic_container.addView(header);
        }

        if (work_list_dynamic_container.getChildCount() == 0) {
            work_list_dynamic_container.addView(inflater.inflate(R.layout.work_empty_entry, work_list_dynamic_container, false));
        }
    }

    private View createEntry(LayoutInflater inflater, LinearLayout parent, MobilArbejdsseddelListItemView item) {
        View entry = inflater.inflate(R.layout.work_entry, parent, false);

        ((TextView) entry.findViewById(R.id.jobDateStart)).setText(String.format("Start: %s", item.getStart()));
        ((TextView) entry.findViewById(R.id.jobName)).setText(item.getArbejdsseddelNavn());
        ((TextView) entry.findViewById(R.id.jobDescription)).setText(item.getBeskrivelse());
        setWorkGroupStatusIcon(item.getStatusType(), (ImageView) entry.findViewById(R.id.jobStatusIcon));
        entry.findViewById(R.id.jobImportant).setVisibility(item.isVigtigt() ? View.VISIBLE : View.INVISIBLE);

        // case number is "sagsnr/admJobnr", leaving out empty parts
        String caseNumberText = item.getSagsnr();
        if (!item.getAdmJobnr().equals("")) {
            caseNumberText = caseNumberText.equals("") ? item.getAdmJobnr() : caseNumberText + "/" + item.getAdmJobnr();
        }
        ((TextView) entry.findViewById(R.id.caseNr)).setText(caseNumberText);

        // Related notes show their worker: green when it is the logged-in user, red otherwise.
        if (relatedJobs) {
            TextView workerName = (TextView) entry.findViewById(R.id.workerName);
            workerName.setText(item.getMontoerNavn());
            boolean own = ApplicationState.getInstance().getUserConfig().getUserId() == item.getMontoerId();
            workerName.setTextColor(getResources().getColor(own ? R.color.green : R.color.red));
            workerName.setVisibility(View.VISIBLE);
        }

        final int workId = item.getArbejdsseddelId();
        RelativeLayout itemLayout = (RelativeLayout) entry.findViewById(R.id.itemLayout);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WorkListDynamicActivity.this, WorkDetailBaseActivity.class);
                intent.putExtra("workId", workId);
                // With the consumption, the note's functions can reorder its consumed products.
                intent.putExtra("includeConsumption", true);
                intent.putExtra("Action", LMEnumUtils.WorkDetailTabs.INFO.getValue());
                startActivity(intent);
            }
        });
        return entry;
    }

    /**
     * Several statuses share one icon. An unknown status keeps the icon from the layout.
     */
    private void setWorkGroupStatusIcon(int val, ImageView item_photo) {
        LMEnumUtils.GroupStatus status = LMEnumUtils.GroupStatus.getWorkGroupTypeFromInt(val);
        if (status == null) return;
        switch (status) {
            case OPRETTES:
            case OPRETTET:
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
            case FAKTURERET:
                item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_lock));
                break;
            case PULJE:
                item_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_group));
                break;
        }
    }
}

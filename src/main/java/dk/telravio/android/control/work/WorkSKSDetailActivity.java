/*
 * Shows one SKS schema passed in by the caller as sections with their visible lines, and lets the
 * user change each line's choice and remark unless the schema is read-only. populateSKS builds the
 * views and records each line's value TextView in textviews, and prepareClickListener wires each
 * row either to WorkSKSChoiceActivity, whose result comes back through onActivityResult, or to a
 * remark prompt. Both edit paths first write the new value into the shared sksskemaView model and
 * then call opdaterSKSLinie. That method sends the line to the server and, on success, refreshes
 * the filled-lines count shown in the title.
 */
package dk.telravio.android.control.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMPromptDialog;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilSKSAfsnit;
import dk.telravio.android.json.model.response.MobilSKSSkemaView;
import dk.telravio.android.json.model.response.MobilSksLinieUpdateViewResponse;
import dk.telravio.android.json.model.response.SKSLinier;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkSKSDetailActivity extends BaseActivity
{
    //region Variables and Members
    private LinearLayout sksbasecontainer;
    /**
     * Schema model read from the intent; the views are built from it and every edit is written
     * back into it, so each later send reads the current choice and remark from here.
     */
    private MobilSKSSkemaView sksskemaView;
    /**
     * Value TextViews of visible lines only, in display order; an index into this list differs
     * from the section and line indices whenever earlier lines are hidden, which is why both kinds
     * of index travel with the choice request.
     */
    private ArrayList<TextView> textviews = new ArrayList<>();

    //endregion

    //region Base Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FirebaseHelper.setScreenName(this, getString(R.string.track_worksheet_operating));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_sks_detail_base);
        // All three extras are read without null checks, so the launching intent must carry the
        // schema under sksskema and the two names under admjobnr and sagsnr.
        sksskemaView = (MobilSKSSkemaView)getIntent().getExtras().get("sksskema");
        String opgavenavn = (String)(getIntent().getExtras().get("admjobnr"));
        String kundenavn = (String)(getIntent().getExtras().get("sagsnr"));
        initToolbar();
        // With sagsnr 1234 and admjobnr Pump the title becomes 1234 / Pump.
        setTitle(String.format("%s / %s", kundenavn, opgavenavn));
        sksbasecontainer = (LinearLayout)findViewById(R.id.sksbasecontainer);
        // Must come after sksbasecontainer is looked up, since populateSKS adds its rows to that
        // container.
        populateSKS();
    }

    @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is handled, whatever the request code; the only screen started for a
        // result here is the choice screen, with code 100.
        if (resultCode == RESULT_OK)
        {
            String selectedvalue = data.getStringExtra("selectedvalue");
            String selectedkey = data.getStringExtra("selectedkey");
            // A missing index defaults to 0, which would target the first line of the first
            // section and the first value view.
            int textviewindex = data.getIntExtra("textviewindex", 0);
            int afsnitindex = data.getIntExtra("afsnitindex", 0);
            int linieindex = data.getIntExtra("linieindex", 0);
            ((SKSLinier)sksskemaView.getAfsnit().get(afsnitindex).getLinier().get(linieindex)).getValgfelt().setSelectedKey(selectedkey);
            // The screen shows the returned display value while the model keeps only the key,
            // which opdaterSKSLinie sends as an integer.
            textviews.get(textviewindex).setText(selectedvalue);
            opdaterSKSLinie((SKSLinier)sksskemaView.getAfsnit().get(afsnitindex).getLinier().get(linieindex));
        }
    }

    //endregion

    //region Data Methods

    private void opdaterTitel()
    {
        TextView skstitle = (TextView)findViewById(R.id.skstitle);
        // Builds name (filled/total); for a schema named Tjek with 3 of 10 lines filled the text
        // is Tjek (3/10). It is called again after each successful update, using the server's new
        // filled count.
        skstitle.setText(sksskemaView.getNavn() + " (" + String.valueOf(sksskemaView.getAntalUdfyldteLinier() + "/" + String.valueOf(sksskemaView.getAntalLinier())) + ")");
    }

    private void populateSKS()
    {
        opdaterTitel();
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing both the container and textviews lets the method rebuild from scratch, so
        // value-view indices start at 0 again and match the list.
        sksbasecontainer.removeAllViews();
        textviews.clear();
        for (int i = 0; i < sksskemaView.getAfsnit().size(); i++)
        {
            View rowView = inflater.inflate(R.layout.work_sks_detail_groupheader_entry, null, false);
            TextView sksafsnitname = (TextView)rowView.findViewById(R.id.sksafsnitname);
            sksafsnitname.setText(sksskemaView.getAfsnit().get(i).getTitel());
            LinearLayout sksliniercontainer = (LinearLayout)rowView.findViewById(R.id.sksliniercontainer);
            for (int j = 0; j < sksskemaView.getAfsnit().get(i).getLinier().size(); j++)
            {
                // A hidden line gets no row and no entry in textviews, but j still counts it, so j
                // stays a valid index into the section's full line list.
                if (((SKSLinier)sksskemaView.getAfsnit().get(i).getLinier().get(j)).isSynlig())
                {
                    View rowLinierView = inflater.inflate(R.layout.work_sks_detail_item_entry, null, false);
                    TextView choicename = (TextView)rowLinierView.findViewById(R.id.choicename);
                    choicename.setText(((SKSLinier) sksskemaView.getAfsnit().get(i).getLinier().get(j)).getTitel());
                    TextView choicevalue = (TextView)rowLinierView.findViewById(R.id.choicevalue);
                    choicevalue.setText(((SKSLinier) sksskemaView.getAfsnit().get(i).getLinier().get(j)).getValgfelt().getSelectedValue());
                    textviews.add(choicevalue);
                    // Position of the view just added; if the first section shows two lines, the
                    // first visible line of the second section gets index 2.
                    int textviewindex = textviews.size() - 1;
                    TextView remarkvalue = (TextView)rowLinierView.findViewById(R.id.remarkvalue);
                    remarkvalue.setText(((SKSLinier) sksskemaView.getAfsnit().get(i).getLinier().get(j)).getFritekst());
                    remarkvalue.setHint("Bemærkning");
                    prepareClickListener(rowLinierView, sksskemaView.getAfsnit().get(i).getLinier().get(j), i, j, textviewindex);
                    sksliniercontainer.addView(rowLinierView);
                }
            }
            sksbasecontainer.addView(rowView);
        }
    }

    private void opdaterSKSLinie(SKSLinier sksLinie)
    {
        CallBack cBack = new CallBack<MobilSksLinieUpdateViewResponse>() {
            public void onSuccess(MobilSksLinieUpdateViewResponse response)
            {
                // A status code of 0 means success: the response's filled-line count replaces the
                // local one and the title is redrawn. Any other code leaves the count unchanged
                // and shows the server message, while the edited value stays in the model and on
                // screen.
                if (response.getStatuscode() == 0)
                {
                    sksskemaView.setAntalUdfyldteLinier(response.getAntaludfyldtelinier());
                    opdaterTitel();
                }
                else
                {
                    LMAlert alert = new LMAlert(WorkSKSDetailActivity.this, "Fejlmeddelelse", "Der opstod en fejl under opdatering af skemaet: " + response.getStatusmessage());
                    alert.show();
                }
            }
        };
        // Each call sends the whole line state, choice key and remark together, so a remark edit
        // also resends the current choice. Integer.valueOf throws NumberFormatException if the
        // selected key is not a decimal integer, and then no request is made.
        Services.getInstance().OpdaterSKSLinie(sksskemaView.getId(), sksLinie.getId(), Integer.valueOf(sksLinie.getValgfelt().getSelectedKey()), sksLinie.getFritekst(), cBack, this);
    }

    private void prepareClickListener(View rowView, final SKSLinier sksLinie, final int afsnitIndex, final int linieIndex, final int textviewIndex)
    {
        final ImageView choicearrow = (ImageView)rowView.findViewById(R.id.choicearrow);
        final ImageView remarkarrow = (ImageView)rowView.findViewById(R.id.remarkarrow);
        // A read-only schema gets hidden arrows and no click listeners, so its rows show values
        // but cannot be edited.
        if (sksskemaView.isReadonly())
        {
            choicearrow.setVisibility(View.GONE);
            remarkarrow.setVisibility(View.GONE);
        }
        else
        {
            choicearrow.setVisibility(View.VISIBLE);
            remarkarrow.setVisibility(View.VISIBLE);
            LinearLayout choicecontainer = (LinearLayout)rowView.findViewById(R.id.choicecontainer);
            RelativeLayout remarkcontainer = (RelativeLayout)rowView.findViewById(R.id.remarkcontainer);
            final TextView remarkvalue = (TextView)rowView.findViewById(R.id.remarkvalue);
            choicecontainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent();
                    i.setClass(WorkSKSDetailActivity.this, WorkSKSChoiceActivity.class);
                    // The line is looked up in the model by index rather than taken from the
                    // captured sksLinie, and the three indices go along because onActivityResult
                    // reads them back to find the model line and the value view.
                    i.putExtra("skslinie", (Serializable)sksskemaView.getAfsnit().get(afsnitIndex).getLinier().get(linieIndex));
                    i.putExtra("textviewindex", textviewIndex);
                    i.putExtra("afsnitindex", afsnitIndex);
                    i.putExtra("linieindex", linieIndex);
                    startActivityForResult(i, 100);
                }
            });

            remarkcontainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The prompt shows the line's description and starts with its current remark
                    // as the text.
                    LMPromptDialog dlg = new LMPromptDialog(WorkSKSDetailActivity.this, "Bemærkning", sksLinie.getBeskrivelse(), sksLinie.getFritekst(), 2000) {
                        @Override
                        public boolean onOkClicked(String value)
                        {
                            // Only a changed remark is saved and sent, so OK on unchanged text
                            // makes no server call. If the stored remark is null, equals returns
                            // false and any entered text counts as a change.
                            if (!value.equals(sksskemaView.getAfsnit().get(afsnitIndex).getLinier().get(linieIndex).getFritekst()))
                            {
                                sksskemaView.getAfsnit().get(afsnitIndex).getLinier().get(linieIndex).setFritekst(value);
                                remarkvalue.setText(value);
                                opdaterSKSLinie(sksskemaView.getAfsnit().get(afsnitIndex).getLinier().get(linieIndex));
                            }
                            return false;
                        }
                    };
                    dlg.show();
                }
            });
        }
    }

    //endregion

}

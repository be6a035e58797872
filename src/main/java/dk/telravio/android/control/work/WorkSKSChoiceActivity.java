/*
 * Shows the choices of one SKS line passed in by the caller, sorted by key, in a list that marks
 * the line's current choice. A tap sends the chosen pair back as the activity's result and closes
 * the screen, so the caller gets either one choice or none.
 */
package dk.telravio.android.control.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.fwk.LMKeyValuePairListChooserAdapter;
import dk.telravio.android.fwk.model.KeyValuePair;
import dk.telravio.android.fwk.model.KeyValuePairList;
import dk.telravio.android.json.model.response.SKSLinier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Lists the choices (Valgfelt) of one SKS line, with the current choice marked. The chosen key and
 * value go back to the caller together with the three indexes it passed in, so it can find the
 * line and its view again.
 */
public class WorkSKSChoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_ordertype_base);

        // The caller must put a serializable SKSLinier under "skslinie"; the title and every
        // choice come from it.
        final SKSLinier sksLinie = (SKSLinier) getIntent().getExtras().get("skslinie");
        initToolbar();
        setTitle(sksLinie.getTitel());

        ArrayList<KeyValuePair> choices = new ArrayList<>();
        // One pair per map entry; the map's own order does not matter because the sort below sets
        // it.
        for (Map.Entry<String, String> entry : sksLinie.getValgfelt().getResHashMap().entrySet()) {
            choices.add(new KeyValuePair(entry.getKey(), entry.getValue()));
        }
        // The keys are the server's choice numbers, so they are listed in that order.
        Collections.sort(choices, new Comparator<KeyValuePair>() {
            @Override
            public int compare(KeyValuePair a, KeyValuePair b) {
                Long numberA = toNumber(a.getKey());
                Long numberB = toNumber(b.getKey());
                // Keys that parse as whole numbers compare by value and come before all others,
                // and the rest compare as text; "10", "2" and "x" end up as "2", "10", "x".
                if (numberA != null && numberB != null) return numberA.compareTo(numberB);
                if (numberA != null) return -1;
                if (numberB != null) return 1;
                return a.getKey().compareTo(b.getKey());
            }
        });
        // The selected key lets the adapter mark the current row; the click handler looks the row
        // up by position in this same list.
        final KeyValuePairList keyValuePairList = new KeyValuePairList(sksLinie.getValgfelt().getSelectedKey(), choices);

        ListView listView = (ListView) findViewById(R.id.list_view_order_ordertype);
        listView.setAdapter(new LMKeyValuePairListChooserAdapter(this, keyValuePairList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyValuePair chosen = keyValuePairList.getmKeyValPairList().get(position);
                Intent result = new Intent();
                result.putExtra("selectedvalue", chosen.getValue());
                result.putExtra("selectedkey", chosen.getKey());
                // The three indexes go back unchanged, or as 0 when the caller did not send them.
                result.putExtra("textviewindex", getIntent().getIntExtra("textviewindex", 0));
                result.putExtra("afsnitindex", getIntent().getIntExtra("afsnitindex", 0));
                result.putExtra("linieindex", getIntent().getIntExtra("linieindex", 0));
                // Only a tap sets RESULT_OK; leaving with Back returns no choice.
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }

    private static Long toNumber(String key) {
        try {
            // Gives null for keys such as "1.5", "" or numbers beyond the long range, so they sort
            // after the numeric keys.
            return Long.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

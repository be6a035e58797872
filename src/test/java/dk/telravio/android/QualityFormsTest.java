/*
 * Drives the quality forms of one work note through Robolectric: each test logs on with the shared
 * AppTest helpers, opens the note from the work list, switches to its SKS tab and goes from a form
 * row on the tab to a form screen, then from a form line to a choice screen. Results are read in
 * two places. The screens are read as pipe-joined texts through shown, and the fake server's JSON
 * is read through line, which finds a form line by its id. row and find locate a TextView by its
 * exact text anywhere in a window's view tree, and a row's tap is sent to the view that holds that
 * text.
 */
package dk.telravio.android;

import static dk.telravio.android.WorkNotesTest.open;
import static dk.telravio.android.WorkNotesTest.worklist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import dk.telravio.android.control.work.WorkDetailBaseActivity;
import dk.telravio.android.control.work.WorkSKSChoiceActivity;
import dk.telravio.android.control.work.WorkSKSDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The quality forms (SKS) of a work note, from the note's SKS tab, as user anna. */
public class QualityFormsTest extends AppTest {

    /**
     * Checks a full pass over one form. The tab shows filled/total counts per form, and choosing a
     * line raises 2/4 to 3/4. A remark is stored on the server without changing another line's
     * stored choice. Finishing is refused while one of four lines is open, and at 4/4 finishing
     * hides the button and shows the finished label and the lock.
     */
    @Test
    public void linesAreChosenAndRemarkedAndTheFormsCloseOnceAllAreFilled() throws Exception {
        WorkDetailBaseActivity detail = open(worklist(logOn("anna", "anna123")), "Ladestander");
        click(detail, R.id.btnSKS);
        waitFor(() -> shown(detail).contains("Installationseftersyn ladestander|(2/4)|Risikovurdering|(1/1)|"));

        WorkSKSDetailActivity form = openForm(detail, "Installationseftersyn ladestander");
        assertTrue(shown(form).contains("S-2045 / |Installationseftersyn ladestander (2/4)|Visuel kontrol|Kabler fastgjort|OK|"
                + "Ladestander mærket|Ikke relevant|Mærkat er bestilt|Afprøvning|Fejlstrømsafbryder afprøvet|Isolationsmodstand målt|"));
        WorkSKSChoiceActivity choice = choose(form, "Fejlstrømsafbryder afprøvet");
        assertTrue(shown(choice).contains("Fejlstrømsafbryder afprøvet|OK|Ikke OK|Ikke relevant|"));
        // Row 0 of the choice list is OK, in the order the assertion above shows: OK, Ikke OK,
        // Ikke relevant.
        chooseRow(form, choice, 0);
        waitFor(() -> text(form, R.id.skstitle).equals("Installationseftersyn ladestander (3/4)"));
        assertTrue(shown(form).contains("Fejlstrømsafbryder afprøvet|OK|"));

        ((ViewGroup) row(form, "Isolationsmodstand målt").getParent().getParent()).findViewById(R.id.remarkcontainer).performClick();
        // Runs what the remark tap posted to the main looper before the prompt is answered.
        shadowOf(Looper.getMainLooper()).idle();
        prompt("Måles når måleren er sat op");
        // The remark is checked in the server data rather than on screen, and polled because it
        // arrives there only after the call completes.
        waitFor(() -> line(12).optString("Fritekst").equals("Måles når måleren er sat op"));
        // The remark must leave the stored choice of this other line untouched.
        assertEquals(1, line(11).getInt("Valg"));

        // The note is resumed by hand so its tab reloads the count the form changed.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        waitFor(() -> shown(detail).contains("Installationseftersyn ladestander|(3/4)|"));
        click(detail, R.id.btnFinishSKS);
        // With 3 of 4 lines filled, the refusal names the form and counts the one missing line.
        waitFor(() -> "Skemaet Installationseftersyn ladestander er ikke udfyldt: 1 af 4 linier mangler".equals(alertMessage()));
        // The alert is dismissed so the form row can be tapped again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        WorkSKSDetailActivity again = openForm(detail, "Installationseftersyn ladestander");
        chooseRow(again, choose(again, "Isolationsmodstand målt"), 2);
        waitFor(() -> text(again, R.id.skstitle).endsWith("(4/4)"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        waitFor(() -> shown(detail).contains("(4/4)|"));
        click(detail, R.id.btnFinishSKS);
        // Finishing is asynchronous, so the test waits for the finished label before checking the
        // other views.
        waitFor(() -> detail.findViewById(R.id.label_SKS_finished).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.btnFinishSKS).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imagelocked).getVisibility());
        // The server's form at index 1 must now carry Afsluttet true.
        assertTrue(server.data().getJSONArray("sksskemaer").getJSONObject(1).getBoolean("Afsluttet"));
    }

    /**
     * Closes a form on the server while it is open on the device. A later choice is refused with
     * the server's reason in an alert, and neither the stored choice nor the form's count changes.
     */
    @Test
    public void aChoiceOnAFormClosedMeanwhileIsRefusedAndShown() throws Exception {
        WorkDetailBaseActivity detail = open(worklist(logOn("anna", "anna123")), "Ladestander");
        click(detail, R.id.btnSKS);
        waitFor(() -> shown(detail).contains("Risikovurdering|(1/1)|"));
        WorkSKSDetailActivity form = openForm(detail, "Risikovurdering");
        // The form is closed only in the fake server's data, so the open form screen still treats
        // it as open.
        server.data().getJSONArray("sksskemaer").getJSONObject(1).put("Afsluttet", true);

        chooseRow(form, choose(form, "Adgangsforhold vurderet"), 1);
        waitFor(() -> "Der opstod en fejl under opdatering af skemaet: Skemaet er afsluttet".equals(alertMessage()));
        assertEquals(1, line(21).getInt("Valg"));
        assertEquals("Risikovurdering (1/1)", text(form, R.id.skstitle));
    }

    /** Taps the form's row on the SKS tab and brings up the form the note opens. */
    private static WorkSKSDetailActivity openForm(WorkDetailBaseActivity detail, String name) {
        ((View) row(detail, name).getParent()).performClick();
        // The form screen is the next activity the note starts after the tap.
        return nextOnceStarted(detail, WorkSKSDetailActivity.class);
    }

    /** Taps the choice of the named line. */
    private static WorkSKSChoiceActivity choose(WorkSKSDetailActivity form, String line) {
        ((View) row(form, line).getParent()).performClick();
        return next(form, WorkSKSChoiceActivity.class);
    }

    /** The view that shows the text on the screen. */
    static TextView row(Activity activity, String text) {
        // The search starts at the window's decor view, so it covers the whole activity layout. A
        // missing text fails at once with the text in the message instead of a later
        // NullPointerException.
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no row " + text);
        return found;
    }

    /**
     * Depth-first, in child order: returns the first TextView whose whole text equals the given
     * text, so a partial match is never found and a second view with the same text is never
     * reached.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        // The instanceof test in the loop condition makes a plain view end the loop without a
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Walks every form, every section (Afsnit) and every line (Linier) in the server data and
     * returns the first line with the given id. It returns the object held in that data, so it
     * reflects what the server has stored when it is called.
     */
    private static JSONObject line(int id) {
        try {
            JSONArray forms = server.data().getJSONArray("sksskemaer");
            for (int f = 0; f < forms.length(); f++) {
                JSONArray sections = forms.getJSONObject(f).getJSONArray("Afsnit");
                for (int s = 0; s < sections.length(); s++) {
                    JSONArray lines = sections.getJSONObject(s).getJSONArray("Linier");
                    for (int l = 0; l < lines.length(); l++) {
                        if (lines.getJSONObject(l).getInt("id") == id) return lines.getJSONObject(l);
                    }
                }
            }
        } catch (Exception e) {
            // JSON errors, such as a missing key, become test failures, so callers such as waitFor
            // lambdas need not handle JSONException.
            throw new AssertionError(e);
        }
        throw new AssertionError("no line " + id);
    }
}

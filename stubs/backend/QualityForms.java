/*
 * Reaches forms in "sksskemaer" only through notes that WorkNotes.note lets the user see.
 * GetSKSSkema flattens each section's lines and gives their choices, sorted numerically, as a
 * key/value list. OpdaterSKSLinie stores a choice and remark unless the line is missing, the form
 * is closed, or the number is not a key of Valgmuligheder. Choice 0 clears the line, and a line
 * counts as filled whenever its Valg is not 0. AfslutSKSSkemaer reports the first form that has
 * unfilled lines, and it closes all of the note's forms only when none has any. Both updates
 * answer through BackendServer.status, adding the filled count or the headers.
 */
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's quality forms (SKS skemaer) on work notes, kept in the seed's
 * "sksskemaer": each form belongs to a note (ArbejdsseddelId) and holds sections (Afsnit) of lines,
 * each line with its choices (Valgmuligheder, number to text), the chosen number (Valg, 0 for none)
 * and a remark (Fritekst). A line is filled once a choice is made. A note's forms are closed
 * together, and only when every line is filled; a closed form can't be changed.
 */
class QualityForms {

    static void register(BackendServer server) {
        server.register("GetSksLister", call -> new JSONObject().put("Skemaer",
                headers(server.data(), WorkNotes.note(server.data(), call.user, call.param.optInt("ArbejdsseddelId")))));
        server.register("GetSKSSkema", call -> {
            JSONObject form = form(server.data(), call.user, call.param.optInt("SKSSkemaId"));
            JSONObject view = header(form);
            JSONArray sections = new JSONArray();
            JSONArray afsnit = form.getJSONArray("Afsnit");
            for (int i = 0; i < afsnit.length(); i++) {
                JSONObject section = afsnit.getJSONObject(i);
                JSONArray lines = new JSONArray();
                JSONArray linier = section.getJSONArray("Linier");
                for (int j = 0; j < linier.length(); j++) {
                    JSONObject line = linier.getJSONObject(j);
                    lines.put(new JSONObject().put("id", line.getInt("id")).put("AfsnitId", section.getInt("Id"))
                            .put("Position", line.getInt("Position")).put("Titel", line.getString("Titel"))
                            .put("Beskrivelse", line.optString("Beskrivelse")).put("Fritekst", line.optString("Fritekst"))
                            .put("Valgfelt", choices(line)));
                }
                sections.put(new JSONObject().put("Titel", section.getString("Titel")).put("Position", section.getInt("Position"))
                        .put("Linier", lines));
            }
            return view.put("Afsnit", sections);
        });
        server.register("OpdaterSKSLinie", call -> {
            JSONObject form = form(server.data(), call.user, call.param.optInt("SkemaID"));
            JSONObject line = null;
            for (JSONObject candidate : lines(form)) {
                if (candidate.getInt("id") == call.param.optInt("LinieID")) {
                    line = candidate;
                }
            }
            int choice = call.param.optInt("Valg");
            String error = null;
            if (line == null) {
                error = "Linien findes ikke i skemaet";
            } else if (form.optBoolean("Afsluttet")) {
                error = "Skemaet er afsluttet";
            } else if (choice != 0 && !line.getJSONObject("Valgmuligheder").has(String.valueOf(choice))) {
                error = "Ugyldigt valg: " + choice;
            } else {
                line.put("Valg", choice).put("Fritekst", call.param.optString("Fritekst"));
            }
            return BackendServer.status(error, 1).put("AntalUdfyldteLinier", filled(form));
        });
        server.register("AfslutSKSSkemaer", call -> {
            JSONObject data = server.data();
            JSONObject note = WorkNotes.note(data, call.user, call.param.optInt("ArbejdsseddelId"));
            List<JSONObject> forms = forms(data, note.getInt("Jobid"));
            String error = null;
            for (JSONObject form : forms) {
                int missing = lines(form).size() - filled(form);
                if (error == null && missing > 0) {
                    error = "Skemaet " + form.getString("Navn") + " er ikke udfyldt: " + missing + " af " + lines(form).size() + " linier mangler";
                }
            }
            if (error == null) {
                for (JSONObject form : forms) {
                    form.put("Afsluttet", true);
                }
            }
            return BackendServer.status(error, 1).put("Skemaer", headers(data, note));
        });
    }

    static List<JSONObject> forms(JSONObject data, int noteId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray all = data.getJSONArray("sksskemaer");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("ArbejdsseddelId") == noteId) {
                result.add(all.getJSONObject(i));
            }
        }
        return result;
    }

    /** A form of a note the user sees. */
    static JSONObject form(JSONObject data, JSONObject user, int id) throws JSONException {
        JSONObject form = BackendServer.find(data.getJSONArray("sksskemaer"), "Id", id);
        if (form == null) {
            throw new BackendServer.Failure(500, "Skemaet findes ikke: " + id);
        }
        WorkNotes.note(data, user, form.getInt("ArbejdsseddelId"));
        return form;
    }

    static JSONArray headers(JSONObject data, JSONObject note) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject form : forms(data, note.getInt("Jobid"))) {
            result.put(header(form));
        }
        return result;
    }

    /** The header the app reads, with the key ArbejdssddelId spelled as it reads it. */
    static JSONObject header(JSONObject form) throws JSONException {
        boolean closed = form.optBoolean("Afsluttet");
        return new JSONObject().put("Id", form.getInt("Id")).put("ArbejdssddelId", form.getInt("ArbejdsseddelId"))
                .put("Status", closed ? 1 : 0).put("Navn", form.getString("Navn")).put("AntalUdfyldteLinier", filled(form))
                .put("AntalLinier", lines(form).size()).put("Editerbar", !closed);
    }

    /** The lines of all the form's sections. */
    static List<JSONObject> lines(JSONObject form) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray sections = form.getJSONArray("Afsnit");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray linier = sections.getJSONObject(i).getJSONArray("Linier");
            for (int j = 0; j < linier.length(); j++) {
                result.add(linier.getJSONObject(j));
            }
        }
        return result;
    }

    static int filled(JSONObject form) throws JSONException {
        int count = 0;
        for (JSONObject line : lines(form)) {
            if (line.optInt("Valg") != 0) {
                count++;
            }
        }
        return count;
    }

    /** The line's choices as a key/value list, its chosen number selected ("0" while none is). */
    static JSONObject choices(JSONObject line) throws JSONException {
        JSONObject choices = line.getJSONObject("Valgmuligheder");
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = choices.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        keys.sort((a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b)));
        JSONArray pairs = new JSONArray();
        for (String key : keys) {
            pairs.put(BackendServer.pair(key, choices.getString(key)));
        }
        return BackendServer.keyValueList(String.valueOf(line.optInt("Valg")), pairs);
    }
}

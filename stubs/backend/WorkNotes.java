package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's work notes (arbejdssedler): the lists by type, search text, worker
 * scope and days, one note with its status choices and allowed changes, creating and updating
 * notes, status changes, the workers and stocks a user may pick, and e-mails sent about a note.
 * A user sees the notes of the workers whose "Ejer" is that user. What a note's status allows is
 * in the seed's "arbejdsseddelstatus": the list type it belongs to (ListType), the statuses it may
 * change to (Valg) and the fields that may be changed (TilladteAendringer, keys as FIELDS below).
 */
class WorkNotes {

    static final String[] STRINGS = {"JobGuid", "KundeNavn", "Adresse1", "Adresse2", "Postnr", "ByNavn", "Tlf", "KundeKontoNr",
            "AdmJobnr", "Beskrivelse", "ArbejdsseddelNavn", "OnsketStartDato", "Start", "Slut", "Kontakt", "Email",
            "KundeRekvisitionsNr", "Andet", "OprettetAfLabel", "SagsNr", "ProjektNavn"};
    static final String[] BOOLEANS = {"Vigtigt", "Forsinket", "EjFakturerBar", "AfslutSKS", "SKSTvungen", "HarSKSSkema"};
    static final String[] INTS = {"Jobid", "MontoerId", "Status", "LagerID", "ProjektId"};

    /** The allowed-change keys and the field each lets OpdaterArbejdsseddel change ("" for none there). */
    static final Map<String, String> FIELDS = new LinkedHashMap<>();

    static {
        String[] pairs = {"10", "ArbejdsseddelNavn", "20", "", "30", "Start", "40", "Slut", "50", "LagerID", "60", "", "65", "",
                "70", "KundeRekvisitionsNr", "80", "Andet", "100", "", "110", "AdmJobnr", "120", "Adresse1", "130", "Adresse2",
                "140", "Beskrivelse", "150", "ByNavn", "160", "EjFakturerBar", "170", "Email", "180", "Forsinket", "210", "Kontakt",
                "220", "KundeKontoNr", "230", "KundeNavn", "250", "MontoerId", "270", "OnsketStartDato", "290", "Postnr",
                "320", "SagsNr", "350", "Tlf", "360", "Vigtigt"};
        for (int i = 0; i < pairs.length; i += 2) {
            FIELDS.put(pairs[i], pairs[i + 1]);
        }
    }

    static final int LIST_ALL = 0;
    static final int LIST_NEW = 1;
    static final int STATUS_OPRETTET = 100;
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    static void register(BackendServer server) {
        server.register("GetArbejdsseddelListe", call -> list(server.data(), call));
        server.register("GetArbejdsseddel", call -> {
            JSONObject note = note(server.data(), call.user, call.param.optInt("ArbejdsseddelId"));
            return reply(server.data(), note, call.param.optBoolean("InkluderForbrug"), null);
        });
        server.register("OpretArbejdsseddel", call -> create(server.data(), call));
        server.register("OpdaterArbejdsseddel", call -> update(server.data(), call));
        server.register("OpdaterArbejdsseddelStatus", call -> {
            JSONObject data = server.data();
            JSONObject note = note(data, call.user, call.param.optInt("ArbejdsseddelId"));
            int wanted = call.param.optInt("ArbejdsseddelStatus");
            JSONObject status = status(data, note.getInt("Status"));
            String error = null;
            if (!BackendServer.contains(status.getJSONArray("Valg"), wanted)) {
                error = "Status kan ikke ændres fra " + status.getString("StatusNavn") + " til " + status(data, wanted).getString("StatusNavn");
            } else {
                note.put("Status", wanted);
            }
            return reply(data, note, call.param.optBoolean("InkluderForbrug"), error);
        });
        server.register("GetMontoerListe", call -> new JSONObject().put("Montoerer", workers(server.data(), call.user)));
        server.register("GetLagerListe", call -> stockList(server.data(), call.user, false));
        server.register("SendEmail", call -> {
            JSONObject note = note(server.data(), call.user, call.param.optInt("ArbejdsseddelId"));
            String to = call.param.optString("SendTil").trim();
            String cc = call.param.optString("CcTil").trim();
            String error = null;
            if (!EMAIL.matcher(to).matches() || (!cc.isEmpty() && !EMAIL.matcher(cc).matches())) {
                error = "Ugyldig e-mail adresse";
            } else if (call.param.optString("Emne").trim().isEmpty() || call.param.optString("Body").trim().isEmpty()) {
                error = "Emne og tekst skal udfyldes";
            } else {
                if (!note.has("Emails")) {
                    note.put("Emails", new JSONArray());
                }
                note.getJSONArray("Emails").put(new JSONObject().put("SendTil", to).put("CcTil", cc)
                        .put("Emne", call.param.getString("Emne")).put("Body", call.param.getString("Body"))
                        .put("Sendt", timeText(new Date())));
            }
            return BackendServer.status(error, 1).put("Skemaer", new JSONArray());
        });
    }

    /** GetArbejdsseddelListe: the user's notes of the list type, scope and days, grouped by status or by day. */
    static JSONObject list(JSONObject data, BackendServer.Call call) throws JSONException {
        JSONObject p = call.param;
        int listType = p.optInt("ListType");
        boolean byDay = p.optInt("GroupType") == 1;
        boolean ownOnly = p.optInt("MontoerScope") == 1;
        Date from = day(p.optString("StartDato"));
        Date to = day(p.optString("SlutDato"));
        String text = p.optString("Fritekst").trim().toLowerCase();

        int newCount = 0;
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject note : visible(data, call.user)) {
            JSONObject status = status(data, note.getInt("Status"));
            if (status.getInt("ListType") == LIST_NEW) {
                newCount++;
            }
            if (listType != LIST_ALL && status.getInt("ListType") != listType) continue;
            if (ownOnly && note.getInt("MontoerId") != call.user.getInt("MontoerId")) continue;
            Date start = day(note.getString("Start"));
            if ((from != null && start.before(from)) || (to != null && start.after(to))) continue;
            chosen.add(note);
        }
        chosen.sort((a, b) -> dateTime(a.optString("Start")).compareTo(dateTime(b.optString("Start"))));
        if (!byDay) {
            chosen.sort((a, b) -> Integer.compare(a.optInt("Status"), b.optInt("Status")));
        }

        // GruppeAntalTotal counts a group's notes, GruppeAntal those the search text finds.
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject note : chosen) {
            JSONObject status = status(data, note.getInt("Status"));
            String name = byDay ? note.getString("Start").substring(0, 10) : status.getString("StatusNavn");
            JSONObject group = groups.get(name);
            if (group == null) {
                int id = byDay ? Integer.parseInt(format("yyyyMMdd").format(day(name))) : status.getInt("Status");
                group = new JSONObject().put("GruppeId", id).put("GruppeNavn", name).put("GruppeAntal", 0)
                        .put("GruppeAntalTotal", 0).put("GroupItems", new JSONArray());
                groups.put(name, group);
            }
            group.put("GruppeAntalTotal", group.getInt("GruppeAntalTotal") + 1);
            if (text.isEmpty() || found(note, text)) {
                group.put("GruppeAntal", group.getInt("GruppeAntal") + 1);
                group.getJSONArray("GroupItems").put(item(data, note, status, name));
            }
        }
        JSONArray grupper = new JSONArray();
        for (JSONObject group : groups.values()) {
            if (group.getInt("GruppeAntal") > 0) {
                grupper.put(group);
            }
        }
        return new JSONObject().put("AntalNyeArbejdssedler", newCount).put("Grupper", grupper);
    }

    static boolean found(JSONObject note, String text) {
        for (String key : new String[]{"SagsNr", "AdmJobnr", "ArbejdsseddelNavn", "KundeNavn", "Beskrivelse", "Adresse1", "ByNavn"}) {
            if (note.optString(key).toLowerCase().contains(text)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject item(JSONObject data, JSONObject note, JSONObject status, String group) throws JSONException {
        return new JSONObject().put("ArbejdsseddelId", note.getInt("Jobid")).put("ArbejdsseddelNavn", note.optString("ArbejdsseddelNavn"))
                .put("Sagsnr", note.optString("SagsNr")).put("AdmJobnr", note.optString("AdmJobnr"))
                .put("SortDatoLabel", "Start").put("SortDato", note.getString("Start"))
                .put("Status", status.getString("StatusNavn")).put("StatusType", note.getInt("Status"))
                .put("isReadOnly", status.getJSONArray("TilladteAendringer").length() == 0)
                .put("Kunde", note.optString("KundeNavn")).put("Adresse1", note.optString("Adresse1"))
                .put("Adresse2", note.optString("Adresse2")).put("PostNr", note.optString("Postnr")).put("ByNavn", note.optString("ByNavn"))
                .put("StartTekst", "Start: " + note.getString("Start")).put("Start", note.getString("Start")).put("Slut", note.getString("Slut"))
                .put("MontoerNavn", worker(data, note.getInt("MontoerId")).getString("MontoerNavn")).put("MontoerId", note.getInt("MontoerId"))
                .put("Vigtigt", note.optBoolean("Vigtigt")).put("Forsinket", note.optBoolean("Forsinket"))
                .put("GroupingKey", group).put("Beskrivelse", note.optString("Beskrivelse"));
    }

    /** OpretArbejdsseddel: a new note in status OPRETTET; a repeated save with the same JobGuid gives the note made the first time. */
    static JSONObject create(JSONObject data, BackendServer.Call call) throws JSONException {
        JSONObject sent = call.param.getJSONObject("Arbejdsseddel");
        String guid = sent.optString("JobGuid");
        for (JSONObject note : visible(data, call.user)) {
            if (!guid.isEmpty() && guid.equals(note.optString("JobGuid"))) {
                return reply(data, note, false, null);
            }
        }
        JSONObject note = new JSONObject();
        for (String key : STRINGS) {
            note.put(key, sent.optString(key));
        }
        for (String key : BOOLEANS) {
            note.put(key, sent.optBoolean(key));
        }
        note.put("MontoerId", sent.optInt("MontoerId")).put("LagerID", sent.optInt("LagerID")).put("ProjektId", 0)
                .put("Status", STATUS_OPRETTET).put("Forbrug", new JSONArray());
        String error = null;
        for (String key : new String[]{"KundeNavn", "Adresse1", "Postnr", "ByNavn", "SagsNr", "Beskrivelse"}) {
            if (note.getString(key).trim().isEmpty()) {
                error = "Arbejdssedlen mangler " + key;
            }
        }
        if (error == null) {
            error = check(data, call.user, note);
        }
        JSONArray notes = data.getJSONArray("arbejdssedler");
        if (error == null) {
            note.put("Jobid", BackendServer.maxId(notes, "Jobid") + 1);
            notes.put(note);
        } else {
            note.put("Jobid", 0);
        }
        return reply(data, note, false, error);
    }

    /** OpdaterArbejdsseddel: changes the fields the note's status allows; the others stay as stored. */
    static JSONObject update(JSONObject data, BackendServer.Call call) throws JSONException {
        JSONObject sent = call.param.getJSONObject("Arbejdsseddel");
        JSONObject note = note(data, call.user, sent.optInt("Jobid"));
        JSONObject changed = new JSONObject(note.toString());
        List<String> fields = new ArrayList<>();
        JSONArray allowed = status(data, note.getInt("Status")).getJSONArray("TilladteAendringer");
        for (int i = 0; i < allowed.length(); i++) {
            String field = FIELDS.get(String.valueOf(allowed.getInt(i)));
            if (field != null && !field.isEmpty() && sent.has(field)) {
                changed.put(field, sent.get(field));
                fields.add(field);
            }
        }
        String error = check(data, call.user, changed);
        for (int i = 0; error == null && i < fields.size(); i++) {
            note.put(fields.get(i), changed.get(fields.get(i)));
        }
        return reply(data, note, true, error);
    }

    /** The rules a stored note keeps: readable times with the end after the start, the user's own worker and stock. */
    static String check(JSONObject data, JSONObject user, JSONObject note) throws JSONException {
        Date start = dateTime(note.getString("Start"));
        Date end = dateTime(note.getString("Slut"));
        if (start == null || end == null) {
            return "Ugyldigt tidspunkt";
        }
        if (!end.after(start)) {
            return "Slut skal ligge efter start";
        }
        if (!ownWorker(data, user, note.getInt("MontoerId"))) {
            return "Ukendt montør: " + note.getInt("MontoerId");
        }
        if (stock(data, user, note.getInt("LagerID")) == null) {
            return "Ukendt lager: " + note.getInt("LagerID");
        }
        return null;
    }

    /** The answer MobilArbejdsseddelViewResponse reads: the whole note even when StatusCode tells of an error. */
    static JSONObject reply(JSONObject data, JSONObject note, boolean withConsumption, String error) throws JSONException {
        return BackendServer.status(error, 1).put("Arbejdsseddel", view(data, note, withConsumption));
    }

    static JSONObject view(JSONObject data, JSONObject note, boolean withConsumption) throws JSONException {
        JSONObject view = new JSONObject();
        for (String key : STRINGS) {
            view.put(key, note.optString(key));
        }
        for (String key : BOOLEANS) {
            view.put(key, note.optBoolean(key));
        }
        for (String key : INTS) {
            view.put(key, note.optInt(key));
        }
        view.put("HarSKSSkema", !QualityForms.forms(data, note.getInt("Jobid")).isEmpty());
        view.put("MontoerNavn", worker(data, note.getInt("MontoerId")).getString("MontoerNavn"));
        JSONObject stock = stockById(data, note.getInt("LagerID"));
        view.put("LagerNavn", stock == null ? "" : stock.getString("Navn"));

        JSONObject status = status(data, note.getInt("Status"));
        JSONArray choices = new JSONArray();
        JSONArray valg = status.getJSONArray("Valg");
        for (int i = 0; i < valg.length(); i++) {
            JSONObject choice = status(data, valg.getInt(i));
            choices.put(new JSONObject().put("StatusValue", choice.getInt("Status")).put("StatusNavn", choice.getString("StatusNavn"))
                    .put("StatusBesked", choice.getString("StatusBesked")));
        }
        view.put("StatusValg", choices);
        JSONArray changes = new JSONArray();
        JSONArray allowed = status.getJSONArray("TilladteAendringer");
        for (int i = 0; i < allowed.length(); i++) {
            String key = String.valueOf(allowed.getInt(i));
            changes.put(BackendServer.pair(key, FIELDS.get(key)));
        }
        view.put("TilladteAendringer", changes);

        JSONArray lines = new JSONArray();
        JSONArray forbrug = note.optJSONArray("Forbrug");
        for (int i = 0; withConsumption && forbrug != null && i < forbrug.length(); i++) {
            JSONObject line = new JSONObject(forbrug.getJSONObject(i).toString());
            JSONObject lineStock = stockById(data, line.getInt("LagerId"));
            line.put("ArbejdssedelId", note.getInt("Jobid")).put("MontoerNavn", worker(data, line.getInt("Montoerid")).getString("MontoerNavn"))
                    .put("LagerNavn", lineStock == null ? "" : lineStock.getString("Navn"));
            lines.put(line);
        }
        view.put("Forbrug", new JSONObject().put("Forbrug", lines));
        return view;
    }

    /** The user's stocks as MobilLagerListView reads them; the VMI 2-box stocks (Lagertype 10) only when asked for. */
    static JSONObject stockList(JSONObject data, JSONObject user, boolean with2Box) throws JSONException {
        JSONArray stocks = new JSONArray();
        JSONArray lagre = data.getJSONArray("lagre");
        for (int i = 0; i < lagre.length(); i++) {
            JSONObject stock = lagre.getJSONObject(i);
            if (stock.getString("Ejer").equals(user.getString("LoginNavn")) && (with2Box || stock.optInt("Lagertype") != 10)) {
                stocks.put(new JSONObject().put("Id", stock.getInt("Id")).put("Navn", stock.getString("Navn"))
                        .put("AntalLagerLinier", stock.getJSONArray("Linier").length()));
            }
        }
        return new JSONObject().put("LagerList", stocks);
    }

    /** The notes of the workers that belong to the user. */
    static List<JSONObject> visible(JSONObject data, JSONObject user) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray notes = data.getJSONArray("arbejdssedler");
        for (int i = 0; i < notes.length(); i++) {
            JSONObject note = notes.getJSONObject(i);
            if (ownWorker(data, user, note.getInt("MontoerId"))) {
                result.add(note);
            }
        }
        return result;
    }

    static JSONObject note(JSONObject data, JSONObject user, int id) throws JSONException {
        for (JSONObject note : visible(data, user)) {
            if (note.getInt("Jobid") == id) {
                return note;
            }
        }
        throw new BackendServer.Failure(500, "Arbejdssedlen findes ikke: " + id);
    }

    static JSONArray workers(JSONObject data, JSONObject user) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray all = data.getJSONArray("montoerer");
        for (int i = 0; i < all.length(); i++) {
            JSONObject worker = all.getJSONObject(i);
            if (worker.getString("Ejer").equals(user.getString("LoginNavn"))) {
                result.put(new JSONObject().put("MontoerId", worker.getInt("MontoerId"))
                        .put("MontoerInitialer", worker.getString("MontoerInitialer")).put("MontoerNavn", worker.getString("MontoerNavn")));
            }
        }
        return result;
    }

    /** A worker by id; an unknown id gives one with an empty name and no owner. */
    static JSONObject worker(JSONObject data, int id) throws JSONException {
        JSONObject worker = BackendServer.find(data.getJSONArray("montoerer"), "MontoerId", id);
        return worker == null ? new JSONObject().put("MontoerNavn", "") : worker;
    }

    /** Whether the worker with the id is one of the user's. */
    static boolean ownWorker(JSONObject data, JSONObject user, int id) throws JSONException {
        return worker(data, id).optString("Ejer").equals(user.getString("LoginNavn"));
    }

    static JSONObject stockById(JSONObject data, int id) throws JSONException {
        return BackendServer.find(data.getJSONArray("lagre"), "Id", id);
    }

    static JSONObject stock(JSONObject data, JSONObject user, int id) throws JSONException {
        JSONObject stock = stockById(data, id);
        return stock != null && stock.getString("Ejer").equals(user.getString("LoginNavn")) ? stock : null;
    }

    static JSONObject status(JSONObject data, int value) throws JSONException {
        JSONObject status = BackendServer.find(data.getJSONArray("arbejdsseddelstatus"), "Status", value);
        if (status == null) {
            throw new BackendServer.Failure(500, "Ukendt status: " + value);
        }
        return status;
    }

    /** The day of a "dd-MM-yyyy" text (a time after it is ignored); null for an empty text. */
    static Date day(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return format("dd-MM-yyyy").parse(text.trim());
        } catch (ParseException e) {
            throw new BackendServer.Failure(500, "Ugyldig dato: " + text);
        }
    }

    /** A "dd-MM-yyyy HH:mm" time, or null when the text is not one. */
    static Date dateTime(String text) {
        try {
            return format("dd-MM-yyyy HH:mm").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The day as the app writes it, "dd-MM-yyyy". */
    static String dayText(Date day) {
        return format("dd-MM-yyyy").format(day);
    }

    /** The time as the app writes it, "dd-MM-yyyy HH:mm". */
    static String timeText(Date time) {
        return format("dd-MM-yyyy HH:mm").format(time);
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setLenient(false);
        return format;
    }
}

package backend;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's scanner registrations. UploadGenericScannerData checks each line of a
 * scan list against the catalogue and the registration's header; with IsSumming it only answers
 * the check (the summary), otherwise it registers the lines that pass by RegType: Forbrug draws
 * them from a stock, Lager creates a stock holding them (a VMI 2-box stock with CreateAsVmiStock),
 * Tilbud stores a quote (seed key "tilbud"), Favoritliste creates a favourite list and Job books
 * them as consumption on a work note. Ordre stays in the app. GetLagerListeIncl2kasse lists the
 * user's stocks with the 2-box stocks that GetLagerListe leaves out.
 */
class Scanner {

    static final int FORBRUG = 1;
    static final int LAGER = 2;
    static final int TILBUD = 3;
    static final int FAVORITLISTE = 4;
    static final int JOB = 5;
    static final int VMI2BOX = 10;
    /** Answer codes (ErrorCodeGeneric). */
    static final int OK = 0;
    static final int STOCK_ALREADY_EXIST = 10;
    static final int STOCK_DOES_NOT_EXIST = 20;
    static final int NO_LINES = 40;
    static final int NO_VALID_LINES = 50;
    static final int JOB_NOT_EXIST = 60;
    static final int FAVORIT_FAILED_LINE = 80;
    static final int FAVORIT_LIST_ALREADY_EXIST = 90;
    static final int GENERIC = 100;
    static final int CANT_ADD_CONSUMPTION = 110;
    static final int SHOW_SUMMARY = 999;
    /** Line codes (ErrorCodeGenericLine). */
    static final int LINE_NOT_FOUND_IN_STOCK = 20;
    static final int PRODUCT_NOT_FOUND = 30;
    static final int OBS_LINE = 500;

    static void register(BackendServer server) {
        server.register("GetLagerListeIncl2kasse", call -> WorkNotes.stockList(server.data(), call.user, true));
        server.register("UploadGenericScannerData", call -> upload(server.data(), call));
    }

    static JSONObject upload(JSONObject data, BackendServer.Call call) throws JSONException {
        JSONObject p = call.param;
        int type = p.optInt("RegType", 10);
        boolean summing = p.optBoolean("IsSumming");
        boolean autoCreate = !summing && p.optBoolean("AutoCreateLine");
        String name = p.optString("Name").trim();
        JSONObject stock = WorkNotes.stock(data, call.user, p.optInt("StockId"));
        JSONObject note = null;
        for (JSONObject visible : WorkNotes.visible(data, call.user)) {
            if (type == JOB && String.valueOf(visible.getInt("Jobid")).equals(p.optString("RegNr"))) {
                note = visible;
            }
        }

        if (type < FORBRUG || type > JOB) {
            return answer(GENERIC, "Registreringstypen registreres ikke på serveren", null);
        }
        if (type == FORBRUG && stock == null || type == JOB && p.optInt("StockId") != 0 && stock == null) {
            return answer(STOCK_DOES_NOT_EXIST, "Lageret findes ikke", null);
        }
        if ((type == LAGER || type == TILBUD || type == FAVORITLISTE) && name.isEmpty()) {
            return answer(GENERIC, "Registreringen mangler et navn", null);
        }
        if (type == LAGER && named(data.getJSONArray("lagre"), call.user, name)) {
            return answer(STOCK_ALREADY_EXIST, "Der findes allerede et lager med navnet " + name, null);
        }
        if (type == TILBUD && !call.user.optBoolean("AfgivTilbud")) {
            return answer(GENERIC, "Du har ikke adgang til at afgive tilbud", null);
        }
        if (type == FAVORITLISTE && named(Favourites.lists(data, call.user), null, name)) {
            return answer(FAVORIT_LIST_ALREADY_EXIST, "Der findes allerede en favoritliste med navnet " + name, null);
        }
        if (type == JOB && note == null) {
            return answer(JOB_NOT_EXIST, "Arbejdssedlen findes ikke: " + p.optString("RegNr"), null);
        }
        if (type == JOB && !BackendServer.contains(WorkNotes.status(data, note.getInt("Status")).getJSONArray("TilladteAendringer"), 60)) {
            return answer(CANT_ADD_CONSUMPTION, "Der kan ikke registreres forbrug på arbejdssedlen i status "
                    + WorkNotes.status(data, note.getInt("Status")).getString("StatusNavn"), null);
        }
        JSONArray sent = p.optJSONArray("ListOfGenericLines");
        if (sent == null || sent.length() == 0) {
            return answer(NO_LINES, "Der er ingen linier at registrere", null);
        }

        JSONObject created = null;
        if (!summing && type == LAGER) {
            created = new JSONObject().put("Id", BackendServer.maxId(data.getJSONArray("lagre"), "Id") + 1).put("Navn", name)
                    .put("Ejer", call.user.getString("LoginNavn")).put("Lagertype", p.optBoolean("CreateAsVmiStock") ? VMI2BOX : 0)
                    .put("Linier", new JSONArray());
            data.getJSONArray("lagre").put(created);
        } else if (!summing && type == TILBUD) {
            if (!data.has("tilbud")) {
                data.put("tilbud", new JSONArray());
            }
            created = new JSONObject().put("Id", BackendServer.maxId(data.getJSONArray("tilbud"), "Id") + 1).put("Ejer", call.user.getString("LoginNavn"))
                    .put("Navn", name).put("KundeNavn", p.optString("CustomerName")).put("Email", p.optString("Email"))
                    .put("Adresse", p.optString("StreetName")).put("Postnr", p.optString("ZipCode")).put("By", p.optString("City"))
                    .put("Dato", WorkNotes.dayText(new Date())).put("Linier", new JSONArray());
            data.getJSONArray("tilbud").put(created);
        } else if (!summing && type == FAVORITLISTE) {
            created = Favourites.create(data, call.user, name, 0);
        }

        JSONArray lines = new JSONArray();
        int ok = 0;
        int obs = 0;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject line = sent.getJSONObject(i);
            JSONObject vare = Consumption.product(data, line.optString("VareNr"));
            int status = OK;
            String message = "";
            if (vare == null && type != JOB) {
                status = PRODUCT_NOT_FOUND;
                message = "Varen findes ikke";
            } else if (vare == null) {
                status = autoCreate ? OK : OBS_LINE;
                message = "Varen findes ikke i kataloget, men kan registreres som egen vare";
            } else if (type == FORBRUG && Consumption.lineOf(stock, vare.getString("LMNr")) == null) {
                status = autoCreate ? OK : OBS_LINE;
                message = "Varen findes ikke på lageret, men linien kan oprettes";
            }
            if (!summing && status == OBS_LINE) {
                status = type == JOB ? PRODUCT_NOT_FOUND : LINE_NOT_FOUND_IN_STOCK;
            }
            if (!summing && status == OK) {
                message = book(data, call.user, p, type, line, vare, stock, note, created);
                status = message.isEmpty() ? OK : GENERIC;
            }
            ok += status == OK ? 1 : 0;
            obs += status == OBS_LINE ? 1 : 0;
            lines.put(new JSONObject().put("Id", line.optInt("Id")).put("Amount", line.optDouble("Amount", 0))
                    .put("VareNr", line.optString("VareNr")).put("StatusCode", status).put("StatusMessage", message));
        }

        if (ok == lines.length()) {
            return answer(OK, "", lines);
        }
        if (summing && ok + obs == 0) {
            return answer(NO_VALID_LINES, "Ingen af linierne kan registreres", null);
        }
        String failed = (lines.length() - ok) + " af " + lines.length() + " linier kan ikke registreres";
        return answer(!summing && type == FAVORITLISTE ? FAVORIT_FAILED_LINE : SHOW_SUMMARY, failed, lines);
    }

    /** Registers one checked line; answers "" when it is registered, else why not. */
    private static String book(JSONObject data, JSONObject user, JSONObject p, int type, JSONObject line, JSONObject vare,
                               JSONObject stock, JSONObject note, JSONObject created) throws JSONException {
        double amount = line.optDouble("Amount", 0);
        String lmnr = vare == null ? line.optString("VareNr") : vare.getString("LMNr");
        switch (type) {
            case FORBRUG:
                if (Consumption.lineOf(stock, lmnr) == null) {
                    stock.getJSONArray("Linier").put(stockLine(data, stock, lmnr, 0));
                }
                Consumption.draw(data, new JSONObject().put("LagerId", stock.getInt("Id")).put("Forbrugsnr", lmnr)
                        .put("ForbrugsType", Consumption.VARE).put("Antal", amount), 1);
                if (!stock.has("Forbrug")) {
                    stock.put("Forbrug", new JSONArray());
                }
                stock.getJSONArray("Forbrug").put(new JSONObject().put("LMNr", lmnr).put("Antal", amount)
                        .put("ProjektNr", p.optString("ProjectNr")).put("Dato", WorkNotes.dayText(new Date())));
                return "";
            case LAGER:
                JSONObject stockLine = Consumption.lineOf(created, lmnr);
                if (stockLine == null) {
                    created.getJSONArray("Linier").put(stockLine(data, created, lmnr, amount));
                } else {
                    stockLine.put("Beholdning", stockLine.getDouble("Beholdning") + amount).put("Max", stockLine.getDouble("Beholdning"));
                }
                return "";
            case TILBUD:
                JSONObject quoted = Consumption.lineOf(created, lmnr);
                if (quoted == null) {
                    created.getJSONArray("Linier").put(new JSONObject().put("LMNr", lmnr).put("Navn", vare.getString("Navn")).put("Antal", amount)
                            .put("Enhed", vare.getString("PrisEnhed"))
                            .put("Pris", Catalogue.netPrice(data, vare, user.getJSONObject("Valgt").getString("SdtKonto"))));
                } else {
                    quoted.put("Antal", quoted.getDouble("Antal") + amount);
                }
                return "";
            case FAVORITLISTE:
                JSONArray varer = created.getJSONArray("Varer");
                if (Favourites.index(varer, lmnr) < 0) {
                    varer.put(lmnr);
                }
                return "";
            default:
                String now = WorkNotes.timeText(new Date());
                JSONObject forbrug = new JSONObject().put("ArbejdssedelId", note.getInt("Jobid")).put("Forbrugsnr", lmnr)
                        .put("ForbrugsType", Consumption.VARE).put("Beskrivelse", vare == null ? line.optString("Name") : vare.getString("Navn"))
                        .put("KontrolId", line.optString("ControlId")).put("Antal", amount).put("Enhed", line.optString("Abbreviation"))
                        .put("Montoerid", user.optInt("MontoerId")).put("Start", now).put("Slut", now).put("Ekstra", line.optBoolean("Extra"))
                        .put("ListePris", vare == null ? 0 : vare.getDouble("ListePris")).put("IndkobsPris", line.optDouble("PurchasePrice", 0))
                        .put("LagerId", p.optInt("StockId"));
                JSONObject answer = Consumption.update(data, new BackendServer.Call(
                        new JSONObject().put("ForbrugAction", Consumption.OPRET).put("Forbrug", forbrug), user));
                return answer.getString("StatusMessage");
        }
    }

    /** A new line of the stock holding the amount, its id one above every stock line's. */
    private static JSONObject stockLine(JSONObject data, JSONObject stock, String lmnr, double amount) throws JSONException {
        int id = 0;
        JSONArray lagre = data.getJSONArray("lagre");
        for (int i = 0; i < lagre.length(); i++) {
            id = Math.max(id, BackendServer.maxId(lagre.getJSONObject(i).getJSONArray("Linier"), "Id"));
        }
        return new JSONObject().put("Id", id + 1).put("Linienr", stock.getJSONArray("Linier").length() + 1).put("LinieType", 1)
                .put("LMNr", lmnr).put("Min", 0).put("Max", amount).put("Beholdning", amount).put("Lokation", "").put("SidstOpfyldt", WorkNotes.dayText(new Date()));
    }

    /** Whether one of the entries (of the user's, when given) has the name, whatever its case. */
    private static boolean named(JSONArray entries, JSONObject user, String name) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if ((user == null || entry.getString("Ejer").equals(user.getString("LoginNavn"))) && entry.getString("Navn").trim().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject answer(int status, String message, JSONArray lines) throws JSONException {
        return new JSONObject().put("StatusCode", status).put("StatusMessage", message)
                .put("MobilScannerRegLines", lines == null ? new JSONArray() : lines);
    }
}

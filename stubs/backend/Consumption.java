package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's consumption (forbrug) on work notes and the contents of stocks: a
 * note's product and hour lines, creating, changing and deleting a line, the services (seed key
 * "ydelser") that hours are booked on, and one stock's lines (the "Linier" of seed key "lagre"),
 * searched and paged. A product line taken from a stock draws its amount from that stock's holding
 * and gives it back when it is changed or deleted. A note's status says whether lines may be added
 * (allowed change 60) and whether its lines may be changed or deleted (65).
 */
class Consumption {

    static final int VARE = 0;
    static final int OPRET = 0;
    static final int SLET = 2;
    static final int PAGE = 10;
    static final String[] FIELDS = {"Forbrugsnr", "ForbrugsType", "Beskrivelse", "KontrolId", "Antal", "Enhed", "Montoerid",
            "Start", "Slut", "Ekstra", "ListePris", "IndkobsPris", "LagerId"};

    static void register(BackendServer server) {
        // ForbrugsType asks for 0 all lines, 1 product lines or 2 hour lines (a line's own type is one less).
        server.register("GetForbrug", call -> {
            JSONObject note = WorkNotes.note(server.data(), call.user, call.param.optInt("ArbejdsseddelId"));
            int type = call.param.optInt("ForbrugsType");
            JSONArray all = WorkNotes.view(server.data(), note, true).getJSONObject("Forbrug").getJSONArray("Forbrug");
            JSONArray lines = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (type == 0 || all.getJSONObject(i).getInt("ForbrugsType") == type - 1) {
                    lines.put(all.getJSONObject(i));
                }
            }
            return new JSONObject().put("Forbrug", lines);
        });
        server.register("OpdaterForbrug", call -> update(server.data(), call));
        // All of the user's services, or only those of the worker; Selected is the worker's first.
        server.register("GetYdelsesValg", call -> {
            int worker = call.param.optInt("MontoerId");
            String selected = "";
            JSONArray result = new JSONArray();
            JSONArray ydelser = server.data().getJSONArray("ydelser");
            for (int i = 0; i < ydelser.length(); i++) {
                JSONObject ydelse = ydelser.getJSONObject(i);
                boolean own = BackendServer.contains(ydelse.getJSONArray("Montoerer"), worker);
                if (!ydelse.getString("Ejer").equals(call.user.getString("LoginNavn")) || !(own || call.param.optBoolean("InkluderAlle"))) {
                    continue;
                }
                if (own && selected.isEmpty()) {
                    selected = ydelse.getString("Ydelse");
                }
                result.put(new JSONObject().put("Ydelse", ydelse.getString("Ydelse")).put("Beskrivelse", ydelse.getString("Beskrivelse")));
            }
            return new JSONObject().put("Selected", selected).put("Ydelser", result);
        });
        server.register("GetLager", call -> {
            JSONObject stock = WorkNotes.stock(server.data(), call.user, call.param.optInt("Id"));
            if (stock == null) {
                throw new BackendServer.Failure(500, "Ukendt lager: " + call.param.optInt("Id"));
            }
            String text = call.param.optString("FriTekst").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            JSONArray linier = stock.getJSONArray("Linier");
            for (int i = 0; i < linier.length(); i++) {
                JSONObject entry = stockLine(server, stock, linier.getJSONObject(i), call.user);
                if (Catalogue.containsWords(entry.getString("Navn") + " " + entry.getString("LMNr") + " " + entry.getString("EanNr") + " "
                        + entry.getString("TypeNr") + " " + entry.getString("Lokation"), text)) {
                    found.add(entry);
                }
            }
            int from = Math.min(Math.max(call.param.optInt("Offset"), 0), found.size());
            int to = Math.min(from + PAGE, found.size());
            return new JSONObject().put("Id", stock.getInt("Id")).put("Navn", stock.getString("Navn"))
                    .put("TotalAntalLinier", found.size()).put("HarFlereLinier", to < found.size())
                    .put("Linier", new JSONArray(found.subList(from, to)));
        });
    }

    /** A stock line as StockProductEntry reads it: the catalogue's product, registered in the stock under its LM number. */
    static JSONObject stockLine(BackendServer server, JSONObject stock, JSONObject line, JSONObject user) throws JSONException {
        JSONObject vare = Catalogue.product(server.data(), "LMNr", line.getString("LMNr"));
        JSONObject entry = Catalogue.entry(server, vare, user, "").put("VareNr", vare.getString("LMNr"))
                .put("Lagerid", stock.getInt("Id")).put("Beskrivelse", line.optString("Beskrivelse"));
        for (String key : new String[]{"Id", "Linienr", "LinieType", "Min", "Max", "Beholdning", "Lokation", "SidstOpfyldt"}) {
            entry.put(key, line.get(key));
        }
        return entry;
    }

    /** OpdaterForbrug: ForbrugAction 0 creates the line, 1 changes it and 2 deletes it; StatusCode 2 tells why not. */
    static JSONObject update(JSONObject data, BackendServer.Call call) throws JSONException {
        int action = call.param.optInt("ForbrugAction");
        JSONObject sent = call.param.getJSONObject("Forbrug");
        JSONObject note = WorkNotes.note(data, call.user, sent.optInt("ArbejdssedelId"));
        JSONObject status = WorkNotes.status(data, note.getInt("Status"));
        JSONArray lines = note.getJSONArray("Forbrug");
        int index = -1;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            // A create sent again with the same control id gives the line made the first time.
            if (action == OPRET && !sent.optString("KontrolId").isEmpty() && sent.optString("KontrolId").equals(line.optString("KontrolId"))) {
                return answer(line.getInt("Id"), null);
            }
            if (action != OPRET && line.getInt("Id") == sent.optInt("Id")) {
                index = i;
            }
        }
        if (!BackendServer.contains(status.getJSONArray("TilladteAendringer"), action == OPRET ? 60 : 65)) {
            return answer(sent.optInt("Id"), "Forbruget kan ikke ændres, når arbejdssedlen har status " + status.getString("StatusNavn"));
        }
        if (action != OPRET && index < 0) {
            return answer(sent.optInt("Id"), "Forbrugslinien findes ikke");
        }
        JSONObject old = index < 0 ? null : lines.getJSONObject(index);
        if (action != SLET) {
            String error = check(data, call.user, sent);
            if (error != null) {
                return answer(sent.optInt("Id"), error);
            }
        }
        if (old != null) {
            draw(data, old, -1);
        }
        if (action == SLET) {
            lines.remove(index);
            return answer(old.getInt("Id"), null);
        }
        JSONObject line = new JSONObject();
        for (String key : FIELDS) {
            line.put(key, sent.opt(key) == null ? "" : sent.get(key));
        }
        // A product line of a number the catalogue doesn't hold is an own product (ForbrugsLinieType 1).
        JSONObject vare = sent.getInt("ForbrugsType") == VARE ? product(data, sent.getString("Forbrugsnr")) : null;
        line.put("ForbrugsLinieType", sent.getInt("ForbrugsType") == VARE && vare == null ? 1 : 0).put("isReadonly", false)
                .put("BilledeUrl", vare == null ? "" : Catalogue.picture(vare.getString("LMNr")));
        if (old == null) {
            int id = 0;
            JSONArray notes = data.getJSONArray("arbejdssedler");
            for (int n = 0; n < notes.length(); n++) {
                id = Math.max(id, BackendServer.maxId(notes.getJSONObject(n).getJSONArray("Forbrug"), "Id"));
            }
            lines.put(line.put("Id", id + 1));
        } else {
            lines.put(index, line.put("Id", old.getInt("Id")));
        }
        draw(data, line, 1);
        return answer(line.getInt("Id"), null);
    }

    /** What a stored line needs: a number, the user's own stock for products, the user's own worker and readable times for hours. */
    static String check(JSONObject data, JSONObject user, JSONObject line) throws JSONException {
        if (line.optString("Forbrugsnr").trim().isEmpty()) {
            return "Linien mangler et forbrugsnr";
        }
        if (line.getInt("ForbrugsType") == VARE) {
            return line.getInt("LagerId") == 0 || WorkNotes.stock(data, user, line.getInt("LagerId")) != null ? null : "Ukendt lager: " + line.getInt("LagerId");
        }
        if (!WorkNotes.ownWorker(data, user, line.getInt("Montoerid"))) {
            return "Ukendt montør: " + line.getInt("Montoerid");
        }
        return WorkNotes.dateTime(line.optString("Start")) == null || WorkNotes.dateTime(line.optString("Slut")) == null ? "Ugyldigt tidspunkt" : null;
    }

    /** Takes a product line's amount from (sign 1) or gives it back to (sign -1) the stock's line of that product. */
    static void draw(JSONObject data, JSONObject line, int sign) throws JSONException {
        JSONObject stock = WorkNotes.stockById(data, line.getInt("LagerId"));
        JSONObject vare = product(data, line.getString("Forbrugsnr"));
        if (line.getInt("ForbrugsType") != VARE || stock == null || vare == null) {
            return;
        }
        JSONObject held = lineOf(stock, vare.getString("LMNr"));
        if (held != null) {
            held.put("Beholdning", held.getDouble("Beholdning") - sign * line.getDouble("Antal"));
        }
    }

    /** The line of the product among the "Linier" of a stock (or of a quote), or null. */
    static JSONObject lineOf(JSONObject stock, String lmnr) throws JSONException {
        return BackendServer.find(stock.getJSONArray("Linier"), "LMNr", lmnr);
    }

    /** The catalogue's product with that LM, EAN or item number, or null. */
    static JSONObject product(JSONObject data, String number) throws JSONException {
        for (String field : new String[]{"LMNr", "EanNr", "VareNr"}) {
            JSONObject vare = Catalogue.product(data, field, number.trim());
            if (vare != null) {
                return vare;
            }
        }
        return null;
    }

    static JSONObject answer(int id, String error) throws JSONException {
        return BackendServer.status(error, 2).put("Id", id);
    }
}

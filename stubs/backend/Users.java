package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The backend replacement's login and user configuration methods. */
class Users {

    static void register(BackendServer server) {
        server.register("GetBrugerToken", call -> {
            JSONObject user = server.user(call.param.optString("LoginNavn"));
            if (user == null || !user.getString("Password").equals(call.param.optString("Password"))) {
                throw new BackendServer.Failure(500, BackendServer.WRONG_LOGIN);
            }
            return server.newSession(user.getString("LoginNavn"));
        });
        server.register("GetBrugerConfig", call -> config(server, call.user));
        server.register("SetBrugerConfigSimple", call -> setConfig(server, call.user, call.param));
        server.register("GetBrugerDropDownValues", call -> {
            String kontonr = call.param.optString("KontoNr");
            JSONObject account = ownAccount(server.data(), call.user, kontonr);
            JSONObject chosen = call.user.getJSONObject("Valgt");
            boolean current = kontonr.equals(chosen.getString("SdtKonto"));
            JSONArray eans = account.getJSONArray("EanLokationsNr");
            String ean = current ? chosen.getString("StdEanLokationsNr") : eans.length() > 0 ? eans.getJSONObject(0).getString("Key") : "";
            String place = current ? chosen.getString("StdLevSted") : account.getString("StandardLeveringsstedId");
            return new JSONObject()
                    .put("StdEanLokationsNr", BackendServer.keyValueList(ean, eans))
                    .put("StdLevSted", BackendServer.keyValueList(place, deliveryPlaces(account)));
        });
    }

    static JSONObject config(BackendServer server, JSONObject user) throws JSONException {
        JSONObject data = server.data();
        JSONObject chosen = user.getJSONObject("Valgt");
        JSONObject d = new JSONObject();
        for (String flag : new String[]{"IsPersonale", "AfgivOrdre", "AfgivTilbud", "VisIndkoebsPris", "VisListePris",
                "ReferenceMaskeHint", "TvungenReference", "OpretArbejdssedler", "VisArbejdsseddel", "BrugerId", "BrugerNavn", "MobilNr"}) {
            d.put(flag, user.get(flag));
        }
        JSONArray accounts = new JSONArray();
        JSONArray own = user.getJSONArray("Konti");
        for (int i = 0; i < own.length(); i++) {
            JSONObject account = account(data, own.getString(i));
            accounts.put(BackendServer.pair(account.getString("Kontonr"), account.getString("Kontonr") + " " + account.getString("Navn")));
        }
        d.put("SdtKonto", BackendServer.keyValueList(chosen.getString("SdtKonto"), accounts));
        for (Map.Entry<String, JSONArray> list : lists(data, user, account(data, chosen.getString("SdtKonto"))).entrySet()) {
            d.put(list.getKey(), BackendServer.keyValueList(chosen.getString(list.getKey()), list.getValue()));
        }
        return d;
    }

    /**
     * Stores the user's chosen defaults, each checked against the user's own list for it (the
     * delivery places and EAN locations of the chosen account); empty where none is chosen.
     */
    static JSONObject setConfig(BackendServer server, JSONObject user, JSONObject param) throws JSONException {
        JSONObject data = server.data();
        String kontonr = param.optString("SdtKonto");
        JSONObject account = ownAccount(data, user, kontonr);
        JSONObject chosen = new JSONObject().put("SdtKonto", kontonr);
        for (Map.Entry<String, JSONArray> list : lists(data, user, account).entrySet()) {
            String field = list.getKey();
            JSONArray pairs = list.getValue();
            String key = param.optString(field);
            boolean known = key.isEmpty();
            for (int j = 0; j < pairs.length() && !known; j++) {
                known = pairs.getJSONObject(j).getString("Key").equals(key);
            }
            if (!known) {
                throw new BackendServer.Failure(500, "Ugyldig værdi for " + field + ": " + key);
            }
            chosen.put(field, key);
        }
        user.put("Valgt", chosen);
        return null;
    }

    /** The list each default but the account is chosen from, by its field; the delivery places and EAN locations are the account's. */
    private static Map<String, JSONArray> lists(JSONObject data, JSONObject user, JSONObject account) throws JSONException {
        Map<String, JSONArray> lists = new LinkedHashMap<>();
        lists.put("StdAfdeling", shops(data));
        lists.put("StdLevSted", deliveryPlaces(account));
        lists.put("StdEanLokationsNr", account.getJSONArray("EanLokationsNr"));
        lists.put("VareNrType", data.getJSONArray("varenrtyper"));
        lists.put("StdOrdreType", data.getJSONArray("ordretyper"));
        lists.put("AvanceType", data.getJSONArray("avancetyper"));
        lists.put("StdLager", stocks(data, user));
        return lists;
    }

    static JSONArray shops(JSONObject data) throws JSONException {
        JSONArray shops = new JSONArray();
        JSONArray afdelinger = data.getJSONArray("afdelinger");
        for (int i = 0; i < afdelinger.length(); i++) {
            JSONObject shop = afdelinger.getJSONObject(i);
            shops.put(BackendServer.pair(shop.getString("Afdnr"), shop.getString("AfdNavn")));
        }
        return shops;
    }

    static JSONArray stocks(JSONObject data, JSONObject user) throws JSONException {
        JSONArray stocks = new JSONArray();
        JSONArray lagre = data.getJSONArray("lagre");
        for (int i = 0; i < lagre.length(); i++) {
            JSONObject stock = lagre.getJSONObject(i);
            if (stock.getString("Ejer").equals(user.getString("LoginNavn"))) {
                stocks.put(BackendServer.pair(String.valueOf(stock.getInt("Id")), stock.getString("Navn")));
            }
        }
        return stocks;
    }

    /** One of the user's own accounts; any other number is refused. */
    static JSONObject ownAccount(JSONObject data, JSONObject user, String kontonr) throws JSONException {
        JSONArray own = user.getJSONArray("Konti");
        for (int i = 0; i < own.length(); i++) {
            if (own.getString(i).equals(kontonr)) {
                return account(data, kontonr);
            }
        }
        throw new BackendServer.Failure(500, "Ukendt konto: " + kontonr);
    }

    static JSONObject account(JSONObject data, String kontonr) throws JSONException {
        JSONObject account = BackendServer.find(data.getJSONArray("konti"), "Kontonr", kontonr);
        if (account == null) {
            throw new BackendServer.Failure(500, "Ukendt konto: " + kontonr);
        }
        return account;
    }

    static JSONArray deliveryPlaces(JSONObject account) throws JSONException {
        JSONArray places = new JSONArray();
        JSONArray levSteder = account.getJSONArray("LevSteder");
        for (int i = 0; i < levSteder.length(); i++) {
            JSONObject place = levSteder.getJSONObject(i);
            places.put(BackendServer.pair(place.getString("Id"), place.getString("StedNavn") + ", " + place.getString("Adr2") + ", " + place.getString("PostNr") + " " + place.getString("ByNavn")));
        }
        return places;
    }
}

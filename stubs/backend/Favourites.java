package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's favourite lists: each user's lists (seed key "favoritlister", by
 * login name) with their products, created, deleted, filled and emptied through the app's calls.
 * Catalogue's GetVareListe lists a list's products through products().
 */
class Favourites {

    /** The access codes the app reads, by the names the app sends when it creates a list. */
    private static final String[] ACCESS = {"Privat", "Offentlig_Read", "Offentlig_Read_Write"};

    static void register(BackendServer server) {
        server.register("GetListOfFavoritLister", call -> {
            JSONArray items = new JSONArray();
            JSONArray lister = lists(server.data(), call.user);
            for (int i = 0; i < lister.length(); i++) {
                JSONObject liste = lister.getJSONObject(i);
                items.put(new JSONObject()
                        .put("Id", liste.getInt("Id"))
                        .put("Navn", liste.getString("Navn"))
                        .put("VisMobil", liste.getBoolean("VisMobil"))
                        .put("AntalVarer", liste.getJSONArray("Varer").length())
                        .put("Type", liste.getInt("Type"))
                        .put("AllowChanges", liste.getBoolean("AllowChanges"))
                        .put("OprettetAf", liste.getString("OprettetAf"))
                        .put("Tilgaengelighed", liste.getInt("Tilgaengelighed")));
            }
            return new JSONObject().put("Item", items);
        });
        // The app creates lists with no items; a new list starts empty.
        server.register("AddUpdateFavoritListe", call -> {
            String name = call.param.optString("Navn").trim();
            if (name.isEmpty()) {
                throw new BackendServer.Failure(500, "Listen skal have et navn");
            }
            int access = Arrays.asList(ACCESS).indexOf(call.param.optString("Tilgaengelighed"));
            if (access < 0) {
                throw new BackendServer.Failure(500, "Ukendt tilgængelighed: " + call.param.optString("Tilgaengelighed"));
            }
            create(server.data(), call.user, name, access * 10);
            return null;
        });
        server.register("DeleteFavoritListe", call -> {
            JSONArray lister = lists(server.data(), call.user);
            changeable(lister, call.param.optInt("ListeId"));
            for (int i = 0; i < lister.length(); i++) {
                if (lister.getJSONObject(i).getInt("Id") == call.param.optInt("ListeId")) {
                    lister.remove(i);
                }
            }
            return null;
        });
        server.register("AddItemsToFavoritListe", call -> {
            JSONArray varer = changeable(lists(server.data(), call.user), call.param.optInt("ListeId")).getJSONArray("Varer");
            JSONArray items = call.param.optJSONArray("Item");
            for (int i = 0; items != null && i < items.length(); i++) {
                String lmnr = known(server, items.getJSONObject(i).getString("LMNr"));
                if (index(varer, lmnr) < 0) {
                    varer.put(lmnr);
                }
            }
            return null;
        });
        server.register("DeleteItemsFromFavoritListe", call -> {
            JSONArray varer = changeable(lists(server.data(), call.user), call.param.optInt("ListeId")).getJSONArray("Varer");
            JSONArray numbers = call.param.optJSONArray("LMNr");
            for (int i = 0; numbers != null && i < numbers.length(); i++) {
                int j = index(varer, numbers.getString(i));
                if (j >= 0) {
                    varer.remove(j);
                }
            }
            return null;
        });
    }

    /** A new, empty list of the user's. */
    static JSONObject create(JSONObject data, JSONObject user, String name, int access) throws JSONException {
        JSONObject liste = new JSONObject()
                .put("Id", nextId(data))
                .put("Navn", name)
                .put("Type", 0)
                .put("Tilgaengelighed", access)
                .put("AllowChanges", true)
                .put("VisMobil", true)
                .put("OprettetAf", user.getString("BrugerNavn"))
                .put("Varer", new JSONArray());
        lists(data, user).put(liste);
        return liste;
    }

    /** The catalogue's products on one of the user's lists. */
    static List<JSONObject> products(JSONObject data, JSONObject user, int id) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray varer = find(lists(data, user), id).getJSONArray("Varer");
        for (int i = 0; i < varer.length(); i++) {
            JSONObject vare = Catalogue.product(data, "LMNr", varer.getString(i));
            if (vare != null) {
                result.add(vare);
            }
        }
        return result;
    }

    /** The user's own lists, an empty one made for a user who has none. */
    static JSONArray lists(JSONObject data, JSONObject user) throws JSONException {
        JSONObject all = data.getJSONObject("favoritlister");
        if (!all.has(user.getString("LoginNavn"))) {
            all.put(user.getString("LoginNavn"), new JSONArray());
        }
        return all.getJSONArray(user.getString("LoginNavn"));
    }

    private static JSONObject find(JSONArray lister, int id) throws JSONException {
        JSONObject liste = BackendServer.find(lister, "Id", id);
        if (liste == null) {
            throw new BackendServer.Failure(500, "Favoritlisten findes ikke: " + id);
        }
        return liste;
    }

    private static JSONObject changeable(JSONArray lister, int id) throws JSONException {
        JSONObject liste = find(lister, id);
        if (!liste.getBoolean("AllowChanges")) {
            throw new BackendServer.Failure(500, "Favoritlisten er skrivebeskyttet: " + liste.getString("Navn"));
        }
        return liste;
    }

    private static String known(BackendServer server, String lmnr) throws JSONException {
        if (Catalogue.product(server.data(), "LMNr", lmnr) == null) {
            throw new BackendServer.Failure(500, "Varen findes ikke: " + lmnr);
        }
        return lmnr;
    }

    static int index(JSONArray varer, String lmnr) throws JSONException {
        for (int i = 0; i < varer.length(); i++) {
            if (varer.getString(i).equals(lmnr)) {
                return i;
            }
        }
        return -1;
    }

    /** One above the highest id of any user's list. */
    private static int nextId(JSONObject data) throws JSONException {
        int max = 0;
        JSONObject all = data.getJSONObject("favoritlister");
        for (Iterator<String> logins = all.keys(); logins.hasNext(); ) {
            max = Math.max(max, BackendServer.maxId(all.getJSONArray(logins.next()), "Id"));
        }
        return max + 1;
    }
}

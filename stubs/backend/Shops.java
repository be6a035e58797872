package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's shops (departments) and their opening hours. Both are public: the
 * shop finder opens from the contact screen, which needs no logon.
 */
class Shops {

    static void register(BackendServer server) {
        server.registerOpen("GetAfdelinger", call -> new JSONObject().put("MobilAfdelinger", new JSONArray(server.data().getJSONArray("afdelinger").toString())));
        server.registerOpen("GetAfdelingsOpeningHours", call -> {
            JSONArray shops = server.data().getJSONArray("afdelinger");
            JSONArray hours = server.data().getJSONArray("aabningstider");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < shops.length(); i++) {
                String afdnr = shops.getJSONObject(i).getString("Afdnr");
                List<JSONObject> own = new ArrayList<>();
                for (int j = 0; j < hours.length(); j++) {
                    if (hours.getJSONObject(j).getString("Afdnr").equals(afdnr)) {
                        own.add(hours.getJSONObject(j));
                    }
                }
                own.sort((a, b) -> Integer.compare(a.optInt("DisplayOrder"), b.optInt("DisplayOrder")));
                for (JSONObject row : own) {
                    rows.put(row);
                }
            }
            return new JSONObject().put("MobilAfdelingerOpeningHours", rows);
        });
    }

    /** The shop with the department number, or null. */
    static JSONObject shop(JSONObject data, String afdnr) throws JSONException {
        return BackendServer.find(data.getJSONArray("afdelinger"), "Afdnr", afdnr);
    }
}

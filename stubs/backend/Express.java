package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's express delivery (GetExpressInfo). The delivery address is placed at
 * its postcode's point (seed "postnumre"), and each shop with coordinates ("afdelinger") within
 * REACH_KM of it can deliver, at BASE_CHARGE plus CHARGE_PER_KM a km (rounded to whole km); the
 * nearest of them is preferred. When none can, the answer is the nearest shop alone with a
 * blocking message (MessageLevel 20), and an address that can't be placed gets one too. The
 * request's Afdnr, when set, limits the answer to that shop.
 */
class Express {

    static final double REACH_KM = 40;
    static final double BASE_CHARGE = 150;
    static final double CHARGE_PER_KM = 5;
    static final int BLOCKING = 20;

    static void register(BackendServer server) {
        server.register("GetExpressInfo", call -> new JSONObject().put("MobilExpressInfoList", offers(server.data(), call.param)));
    }

    /** The departments that can deliver to the address (Postnr, Land, Afdnr of the request or order). */
    static JSONArray offers(JSONObject data, JSONObject address) throws JSONException {
        JSONArray answer = new JSONArray();
        String postnr = address.optString("Postnr").trim();
        String land = address.optString("Land");
        JSONObject point = land.isEmpty() || land.equals("DK") ? BackendServer.find(data.getJSONArray("postnumre"), "Postnr", postnr) : null;
        String afdnr = address.optString("Afdnr");
        if (point == null) {
            return answer.put(offer(afdnr, 0, false, "Adressen med postnummer " + postnr + " (" + land + ") kan ikke findes til ekspreslevering."));
        }
        List<JSONObject> shops = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        JSONArray all = data.getJSONArray("afdelinger");
        for (int i = 0; i < all.length(); i++) {
            JSONObject shop = all.getJSONObject(i);
            if (shop.has("Lattitude") && shop.has("Longtitude") && (afdnr.isEmpty() || afdnr.equals(shop.getString("Afdnr")))) {
                double km = distance(point.getDouble("Lattitude"), point.getDouble("Longtitude"), shop.getDouble("Lattitude"), shop.getDouble("Longtitude"));
                int at = 0;
                while (at < distances.size() && distances.get(at) <= km) {
                    at++;
                }
                shops.add(at, shop);
                distances.add(at, km);
            }
        }
        for (int i = 0; i < shops.size() && distances.get(i) <= REACH_KM; i++) {
            answer.put(offer(shops.get(i).getString("Afdnr"), BASE_CHARGE + CHARGE_PER_KM * Math.round(distances.get(i)), i == 0, null));
        }
        if (answer.length() == 0 && !shops.isEmpty()) {
            answer.put(offer(shops.get(0).getString("Afdnr"), 0, false, String.format("Der er %d km fra afdeling %s til %s %s. Ekspreslevering sker kun inden for %d km.",
                    Math.round(distances.get(0)), shops.get(0).getString("AfdNavn"), postnr, point.getString("Bynavn"), Math.round(REACH_KM))));
        }
        return answer;
    }

    private static JSONObject offer(String afdnr, double charge, boolean preferred, String blocking) throws JSONException {
        JSONArray messages = new JSONArray();
        if (blocking != null) {
            messages.put(new JSONObject().put("Message", blocking).put("MessageLevel", BLOCKING));
        }
        return new JSONObject()
                .put("Department", afdnr)
                .put("DeliveryCharges", charge)
                .put("Currency", "DKK")
                .put("Preferred", preferred)
                .put("StatusMessages", messages);
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}

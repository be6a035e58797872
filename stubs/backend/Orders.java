package backend;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's ordering: the registered delivery places of the user's accounts, the
 * country codes ("landekoder"), and the summary and placing of an order, which is stored with the
 * user's orders ("ordrer"). Each line is priced from the catalogue on the order's account, with
 * the quantity steps it reaches; then the delivery charge (for express, the department's charge
 * from Express) and 25 % VAT are added.
 */
class Orders {

    static final double VAT = 0.25;
    /** Delivery to a place or an address, free from FREE_DELIVERY of goods (ex. VAT); pickup in a shop is free. */
    static final double DELIVERY = 95;
    static final double FREE_DELIVERY = 2000;
    /** The drop fee on a delivery to a manual address, which the order settings warn of. */
    static final double DROP_FEE = 45;
    static final int LINE_OK = 0;
    static final int LINE_BELOW_MINIMUM = 1;
    static final int LINE_UNKNOWN = 2;
    static final int BLOCKED = 2;

    static void register(BackendServer server) {
        server.register("GetRegistreredeLevSteder", call -> {
            JSONArray list = new JSONArray();
            JSONArray own = call.user.getJSONArray("Konti");
            for (int i = 0; i < own.length(); i++) {
                JSONObject account = Users.account(server.data(), own.getString(i));
                list.put(new JSONObject()
                        .put("Kontonr", account.getString("Kontonr"))
                        .put("StandardLeveringsstedId", account.getString("StandardLeveringsstedId"))
                        .put("MobilLevStedListe", new JSONArray(account.getJSONArray("LevSteder").toString())));
            }
            return new JSONObject().put("KontoLevstedList", list);
        });
        server.register("GetLandekoder", call -> new JSONObject().put("Landekode", new JSONArray(server.data().getJSONArray("landekoder").toString())));
        server.register("GetOrdreSummering", call -> summary(server.data(), call.user, call.param.getJSONObject("Ordre")));
        server.register("SetNyOrdre", call -> {
            JSONObject ordre = call.param.getJSONObject("Ordre");
            JSONObject d = summary(server.data(), call.user, ordre);
            if (d.getInt("StatusCode") == BLOCKED) {
                throw new BackendServer.Failure(500, d.getJSONArray("StatusMessage").join("\n"));
            }
            JSONArray orders = server.data().getJSONArray("ordrer");
            int regnr = BackendServer.maxId(orders, "Regnr") + 1;
            // Only the lines the summary accepts are ordered.
            JSONArray status = d.getJSONObject("OrdreSummering").getJSONArray("LineStatus");
            JSONArray lines = ordre.getJSONArray("ListOfOrdreLins");
            JSONArray ordered = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                if (status.getJSONObject(i).getInt("LineStatus") == LINE_OK) {
                    ordered.put(lines.getJSONObject(i).put("Leveret", 0));
                }
            }
            String reference = ordre.optString("Reference").trim();
            String first = reference.split("\\s+")[0];
            orders.put(new JSONObject(ordre.toString())
                    .put("Login", call.user.getString("LoginNavn"))
                    .put("Regnr", regnr)
                    .put("Oprettet", WorkNotes.dayText(new Date()))
                    .put("SagsNr", first.matches(".*\\d.*") ? first : "")
                    .put("ListOfOrdreLins", ordered));
            return d.put("Regnr", regnr);
        });
    }

    /**
     * The order as the server would take it: one status per line in the order's own order, the
     * totals of the accepted lines, and warnings that block the order (StatusCode 2).
     */
    static JSONObject summary(JSONObject data, JSONObject user, JSONObject ordre) throws JSONException {
        String konto = ordre.optString("Konto");
        Users.ownAccount(data, user, konto);
        JSONArray warnings = new JSONArray();
        if (!user.getBoolean("AfgivOrdre")) {
            warnings.put("Du har ikke ret til at afgive ordrer.");
        }
        JSONArray status = new JSONArray();
        JSONArray lines = ordre.getJSONArray("ListOfOrdreLins");
        double goods = 0;
        int accepted = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject vare = Catalogue.product(data, "LMNr", line.optString("VareNr"));
            double antal = line.optDouble("Antal", 0);
            int code = LINE_OK;
            String message = "Ok";
            if (vare == null) {
                code = LINE_UNKNOWN;
                message = "Varen " + line.optString("VareNr") + " findes ikke.";
            } else if (antal < vare.getDouble("MinLevering")) {
                code = LINE_BELOW_MINIMUM;
                message = "Varen sælges i mindst " + number(vare.getDouble("MinLevering")) + " " + vare.getString("PrisEnhed") + ".";
            } else {
                goods += linePrice(data, vare, konto, antal);
                accepted++;
            }
            status.put(new JSONObject().put("LineId", String.valueOf(line.optInt("LinieNr"))).put("LineStatus", code).put("Message", message));
        }
        if (accepted == 0) {
            warnings.put("Ordren har ingen gyldige linjer.");
        }

        double delivery = 0;
        double dropFee = 0;
        if ("6".equals(ordre.optString("OrdreType"))) {
            // Express: the order's department's charge to its address, as GetExpressInfo offers it.
            JSONObject offer = Express.offers(data, ordre).optJSONObject(0);
            if (offer == null || offer.getJSONArray("StatusMessages").length() > 0) {
                warnings.put(offer == null ? "Afdelingen " + ordre.optString("Afdnr") + " leverer ikke ekspres." : offer.getJSONArray("StatusMessages").getJSONObject(0).getString("Message"));
            } else {
                delivery = offer.getDouble("DeliveryCharges");
            }
        } else if (ordre.optString("Afdnr").isEmpty()) {
            // Delivered, not picked up in a shop: to a registered place, or to a manual address with the drop fee.
            boolean manual = ordre.optString("Levstednr").isEmpty();
            if (manual && (ordre.optString("LeveresTil") + ordre.optString("Adresse1") + ordre.optString("Adresse2")
                    + ordre.optString("Postnr") + ordre.optString("Bynavn")).trim().isEmpty()) {
                warnings.put("Ordren mangler en leveringsadresse.");
            } else {
                delivery = goods < FREE_DELIVERY ? DELIVERY : 0;
                dropFee = manual ? DROP_FEE : 0;
            }
        }

        double total = round(goods + delivery + dropFee);
        double vat = round(total * VAT);
        JSONObject summering = new JSONObject()
                .put("TotalExMoms", total)
                .put("B_rabat", 0)
                .put("E_rabat", 0)
                .put("LeveranceTillaeg", dropFee)
                .put("LeveringsPris", delivery)
                .put("Moms", vat)
                .put("TotalIncMoms", round(total + vat))
                .put("OrdreType", ordre.optString("OrdreType"))
                .put("Warnings", warnings)
                .put("LineStatus", status);
        return new JSONObject()
                .put("StatusCode", warnings.length() > 0 ? BLOCKED : 0)
                .put("StatusMessage", new JSONArray(warnings.toString()))
                .put("Regnr", 0)
                .put("OrdreSummering", summering);
    }

    /** The amount at the account's net price, less the highest quantity step the amount reaches. */
    static double linePrice(JSONObject data, JSONObject vare, String konto, double antal) throws JSONException {
        double savings = 0;
        JSONArray trin = vare.getJSONArray("PrisTrin");
        for (int i = 0; i < trin.length(); i++) {
            if (antal >= trin.getJSONObject(i).getDouble("Antal")) {
                savings = Math.max(savings, trin.getJSONObject(i).getDouble("Rabat"));
            }
        }
        return round(Catalogue.less(Catalogue.netPrice(data, vare, konto), savings) * antal);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** An amount as a text, without decimals when it is whole. */
    static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}

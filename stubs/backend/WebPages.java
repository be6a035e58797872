package backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's info-center web pages under /web/: deliveries, order history,
 * back-order history and the orders of one case number, built from the orders ("ordrer") the
 * user of the token has placed. Each page links back to the app and to the user's department.
 */
class WebPages {

    static void register(BackendServer server) {
        server.page("web/", (path, query) -> {
            JSONObject user = server.sessionUser(query.get("token"));
            if (user == null) {
                throw new BackendServer.Failure(403, BackendServer.NOT_LOGGED_IN);
            }
            JSONArray orders = orders(server.data(), user);
            StringBuilder body = new StringBuilder();
            switch (path) {
                case "leverancer":
                    page(body, "Leverancer", orders, false, true);
                    break;
                case "ordrehistorik":
                    page(body, "Ordrehistorik", orders, false, false);
                    break;
                case "restordrer":
                    page(body, "Restordrer", orders, true, false);
                    break;
                case "relateredeordrer":
                    String sagsnr = query.getOrDefault("sagsnr", "");
                    JSONArray related = new JSONArray();
                    for (int i = 0; i < orders.length(); i++) {
                        if (orders.getJSONObject(i).optString("SagsNr").equals(sagsnr)) {
                            related.put(orders.getJSONObject(i));
                        }
                    }
                    page(body, "Relaterede ordrer for sag " + escape(sagsnr), related, false, false);
                    break;
                default:
                    throw new BackendServer.Failure(404, "Ikke fundet: web/" + path);
            }
            contact(body, server.data(), user);
            return html(body.toString());
        });
    }

    /** A UTF-8 HTML page with the body. */
    static BackendServer.Reply html(String body) {
        return new BackendServer.Reply("text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The user's orders, newest (highest Regnr) first. */
    private static JSONArray orders(JSONObject data, JSONObject user) throws JSONException {
        JSONArray all = data.optJSONArray("ordrer");
        java.util.List<JSONObject> own = new java.util.ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("Login").equals(user.getString("LoginNavn"))) {
                own.add(all.getJSONObject(i));
            }
        }
        own.sort((a, b) -> Integer.compare(b.optInt("Regnr"), a.optInt("Regnr")));
        return new JSONArray(own);
    }

    /**
     * One table row per order line: every line, only back-ordered lines (amount not yet
     * delivered), or only delivered lines (amount delivered). Orders without such lines are left out.
     */
    private static void page(StringBuilder body, String title, JSONArray orders, boolean backOrdered, boolean delivered) throws JSONException {
        body.append("<h1>").append(title).append("</h1>");
        int shown = 0;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            JSONArray lines = order.getJSONArray("ListOfOrdreLins");
            StringBuilder rows = new StringBuilder();
            int done = 0;
            boolean anyDelivered = false;
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                double antal = line.getDouble("Antal");
                double leveret = line.optDouble("Leveret", 0);
                done += leveret >= antal ? 1 : 0;
                anyDelivered |= leveret > 0;
                double amount = backOrdered ? antal - leveret : delivered ? leveret : antal;
                if ((backOrdered || delivered) && amount <= 0) {
                    continue;
                }
                rows.append("<tr><td>").append(escape(line.getString("VareNr"))).append("</td><td>").append(escape(line.getString("Betegnelse")))
                        .append("</td><td>").append(Orders.number(amount)).append(' ').append(escape(line.optString("Enhed"))).append("</td></tr>");
            }
            if (rows.length() == 0) {
                continue;
            }
            shown++;
            String status = done == lines.length() ? "Leveret" : anyDelivered ? "Delvist leveret" : "Modtaget";
            body.append("<h2>Ordre ").append(order.getInt("Regnr")).append(" af ").append(escape(order.getString("Oprettet")))
                    .append("</h2><p>Reference: ").append(escape(order.optString("Reference"))).append(" &middot; Sagsnr: ").append(escape(order.optString("SagsNr")))
                    .append(" &middot; ").append(status).append("</p><table>").append(rows).append("</table>");
        }
        if (shown == 0) {
            body.append("<p>Ingen ordrer.</p>");
        }
    }

    /** The way back to the app and the user's own department by phone and e-mail. */
    private static void contact(StringBuilder body, JSONObject data, JSONObject user) throws JSONException {
        JSONObject shop = Shops.shop(data, user.getJSONObject("Valgt").getString("StdAfdeling"));
        if (shop != null) {
            body.append("<p>Spørgsmål? ").append(escape(shop.getString("AfdNavn"))).append(": <a href=\"tel:").append(escape(shop.getString("Telefon")))
                    .append("\">Ring ").append(escape(shop.getString("Telefon"))).append("</a> <a href=\"mailto:").append(escape(shop.getString("eMail")))
                    .append("\">Skriv ").append(escape(shop.getString("eMail"))).append("</a></p>");
        }
        body.append("<p><a href=\"applme://infocenter?returnmain\">Tilbage</a></p>");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

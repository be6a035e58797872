package backend;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's catalogue: catalogues, nested groups, product lists with their
 * filters and facets (a favourite list's products among them), search suggestions, product details
 * and prices per account, computed from the seed keys "kataloger", "grupper", "varer" and
 * "kontorabat". Also serves the pictures (solid-colour PNGs), documents (one-page PDFs) and link
 * pages (a product's "Links" texts) the answers point at.
 */
class Catalogue {

    static final String PICTURES = "produktbilleder/";
    static final String DOCUMENTS = "produktdokumenter/";
    static final String LINKS = "produktlinks/";

    static void register(BackendServer server) {
        server.register("GetKataloger", call -> {
            JSONArray items = new JSONArray();
            JSONArray kataloger = server.data().getJSONArray("kataloger");
            for (int i = 0; i < kataloger.length(); i++) {
                JSONObject katalog = kataloger.getJSONObject(i);
                items.put(new JSONObject()
                        .put("KatalogId", katalog.getInt("KatalogId"))
                        .put("KatalogGruppeId", 0)
                        .put("Navn", katalog.getString("Navn"))
                        .put("Displayorder", katalog.getInt("Displayorder"))
                        .put("BilledeUrl", picture("k" + katalog.getInt("KatalogId"))));
            }
            return new JSONObject().put("MobilKatalogItems", items);
        });
        server.register("GetKatalogGrupper", call -> {
            JSONObject data = server.data();
            int katalog = call.param.optInt("katalogID");
            int parent = call.param.optInt("KatalogGruppeID");
            JSONArray items = new JSONArray();
            JSONArray grupper = data.getJSONArray("grupper");
            for (int i = 0; i < grupper.length(); i++) {
                JSONObject gruppe = grupper.getJSONObject(i);
                int id = gruppe.getInt("KatalogGruppeId");
                if (gruppe.getInt("ParentId") != parent || (katalog != 0 && gruppe.getInt("KatalogId") != katalog)) {
                    continue;
                }
                int count = 0;
                for (JSONObject vare : hits(data, call.param, id)) {
                    if (passesFilters(vare, call.param)) {
                        count++;
                    }
                }
                items.put(new JSONObject()
                        .put("KatalogGruppeId", id)
                        .put("KatalogId", gruppe.getInt("KatalogId"))
                        .put("LogiskId", id)
                        .put("ParentId", parent)
                        .put("ArvetFra", 0)
                        .put("Navn", gruppe.getString("Navn"))
                        .put("Beskrivelse", gruppe.getString("Beskrivelse"))
                        .put("ProductSupport", "")
                        .put("DrillDownBilledeUrl", picture("g" + id))
                        .put("AntalVarer", count)
                        .put("HarUndergrupper", !children(data, id).isEmpty()));
            }
            return new JSONObject().put("MobilKatalogGruppeItems", items);
        });
        server.register("GetVareListe", call -> {
            JSONObject data = server.data();
            List<JSONObject> hits = hits(data, call.param, call.param.optInt("KatalogGruppeID"));
            if (call.param.optInt("ForFavListeId") != 0) {
                hits.retainAll(Favourites.products(data, call.user, call.param.optInt("ForFavListeId")));
            }
            TreeSet<String> suppliers = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            TreeSet<Integer> groups = new TreeSet<>();
            JSONArray items = new JSONArray();
            for (JSONObject vare : hits) {
                suppliers.add(vare.getString("Leverandor"));
                groups.add(vare.getInt("Gruppe"));
                if (passesFilters(vare, call.param)) {
                    items.put(entry(server, vare, call.user, call.param.optString("Afdeling")));
                }
            }
            JSONArray groupFacet = new JSONArray();
            for (int id : groups) {
                groupFacet.put(BackendServer.pair(String.valueOf(id), group(data, id).getString("Navn")));
            }
            return new JSONObject()
                    .put("AntalHitsIalt", hits.size())
                    .put("AntalHits", items.length())
                    .put("LevNavn", new JSONArray(suppliers))
                    .put("VareGrp", groupFacet)
                    .put("MobilVareListItemView", items);
        });
        server.register("GetSearchSuggest", call -> {
            String prefix = call.param.optString("PrefixText").trim().toLowerCase(Locale.ROOT);
            int max = Integer.parseInt(call.param.optString("Count", "100"));
            TreeSet<String> words = new TreeSet<>();
            JSONArray products = new JSONArray();
            JSONArray varer = server.data().getJSONArray("varer");
            for (int i = 0; i < varer.length() && !prefix.isEmpty(); i++) {
                JSONObject vare = varer.getJSONObject(i);
                for (String word : vare.getString("Navn").toLowerCase(Locale.ROOT).split("[\\s,/]+")) {
                    if (word.startsWith(prefix)) {
                        words.add(word);
                    }
                }
                if (matches(vare, prefix) && products.length() < max) {
                    JSONObject entry = entry(server, vare, call.user, "");
                    JSONObject suggestion = new JSONObject();
                    for (String key : new String[]{"BilledeUrl", "CLLagerTal", "IndkobsPris", "LMNr", "ListePris", "LokaltLagerTal", "Navn", "TypeNr", "VareNr"}) {
                        suggestion.put(key, entry.get(key));
                    }
                    products.put(suggestion);
                }
            }
            JSONArray texts = new JSONArray();
            for (String word : words) {
                if (texts.length() < max) {
                    texts.put(new JSONObject().put("Navn", word));
                }
            }
            return new JSONObject().put("MobilSearchSuggestForslag", texts).put("MobilSearchSuggestVarer", products);
        });
        server.register("GetDetaljerForVare", call -> {
            String lmnr = call.param.optString("Lmnr");
            JSONObject vare = lmnr.isEmpty() ? product(server.data(), "EanNr", call.param.optString("Eannr")) : product(server.data(), "LMNr", lmnr);
            // A scanned or typed number that the app sends as Lmnr may be an EAN number.
            vare = vare == null && !lmnr.isEmpty() ? product(server.data(), "EanNr", lmnr) : vare;
            if (vare == null) {
                throw new BackendServer.Failure(500, "Varen findes ikke: " + (lmnr.isEmpty() ? call.param.optString("Eannr") : lmnr));
            }
            JSONObject d = entry(server, vare, call.user, call.param.optString("Afdeling"));
            double list = vare.getDouble("ListePris");
            double net = netPrice(server.data(), vare, defaultAccount(call.user));
            JSONArray media = new JSONArray();
            JSONArray filer = vare.getJSONArray("MedieFiler");
            for (int i = 0; i < filer.length(); i++) {
                JSONObject fil = filer.getJSONObject(i);
                String url = BackendServer.BASE_URL + DOCUMENTS + vare.getString("LMNr") + "-" + i + ".pdf";
                media.put(new JSONObject().put("Navn", fil.getString("Navn")).put("Type", fil.getInt("Type"))
                        .put("Prioritet", i).put("MedieUrlLille", url).put("MedieUrlStor", url));
            }
            return d.put("Beskrivelse", vare.getString("Beskrivelse"))
                    .put("EgetVareNr", "")
                    .put("MedieFiler", media)
                    .put("PrisTrin", String.format(Locale.ROOT, "Listepris %.2f kr. - rabat %.1f %% = %.2f kr.", list, 100 * (list - net) / list, net))
                    .put("TotalAfgift", vare.getDouble("Afgift"))
                    .put("Avance", vare.getDouble("Avance"));
        });
        server.register("GetPrisForVarer", call -> {
            String kontonr = call.param.optString("Kontonr");
            Users.ownAccount(server.data(), call.user, kontonr);
            JSONArray prices = new JSONArray();
            JSONArray numbers = call.param.optJSONArray("LmnrList");
            for (int i = 0; numbers != null && i < numbers.length(); i++) {
                JSONObject vare = product(server.data(), "LMNr", numbers.getString(i));
                if (vare != null) {
                    prices.put(price(server.data(), vare, kontonr, call.user.getBoolean("VisIndkoebsPris")));
                }
            }
            return new JSONObject().put("MobilVarePrisListeView", prices);
        });
        server.page(PICTURES, (path, query) -> {
            String key = path.replace(".png", "");
            JSONObject data = server.data();
            JSONObject vare = product(data, "LMNr", key);
            String name = key.startsWith("m") ? key
                    : key.startsWith("k") ? catalogueName(data, key.substring(1))
                    : key.startsWith("g") ? group(data, Integer.parseInt(key.substring(1))).getString("Navn")
                    : vare == null ? null : vare.getString("Navn");
            if (name == null) {
                throw new BackendServer.Failure(404, "Intet billede: " + path);
            }
            Color colour = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.75f));
            return new BackendServer.Reply("image/png", Media.png(Media.solid(64, 64, colour)));
        });
        server.page(DOCUMENTS, (path, query) -> {
            String[] parts = path.replace(".pdf", "").split("-");
            JSONObject vare = product(server.data(), "LMNr", parts[0]);
            JSONArray filer = vare == null ? new JSONArray() : vare.getJSONArray("MedieFiler");
            int index = parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
            if (index < 0 || index >= filer.length()) {
                throw new BackendServer.Failure(404, "Intet dokument: " + path);
            }
            return new BackendServer.Reply("application/pdf", pdf(filer.getJSONObject(index).getString("Navn") + ": " + vare.getString("Navn")));
        });
        server.page(LINKS, (path, query) -> {
            String[] parts = path.split("/");
            JSONObject vare = product(server.data(), "LMNr", parts[0]);
            JSONObject links = vare == null || parts.length < 2 ? null : vare.optJSONObject("Links");
            if (links == null || !links.has(parts[1])) {
                throw new BackendServer.Failure(404, "Ikke fundet: " + LINKS + path);
            }
            return WebPages.html("<h1>" + WebPages.escape(vare.getString("Navn")) + "</h1><p>" + WebPages.escape(links.getString(parts[1])) + "</p>");
        });
    }

    /** The products under a group (0: any) of the requested catalogue that match the search term. */
    private static List<JSONObject> hits(JSONObject data, JSONObject param, int gruppe) throws JSONException {
        int katalog = param.optInt("katalogID");
        String term = param.optString("SearchTerm").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> hits = new ArrayList<>();
        JSONArray varer = data.getJSONArray("varer");
        for (int i = 0; i < varer.length(); i++) {
            JSONObject vare = varer.getJSONObject(i);
            JSONObject own = group(data, vare.getInt("Gruppe"));
            if ((katalog == 0 || own.getInt("KatalogId") == katalog) && (gruppe == 0 || within(data, own, gruppe)) && matches(vare, term)) {
                hits.add(vare);
            }
        }
        return hits;
    }

    /** The supplier filter, only products kept at the central stock (KunCL), only those in stock at a shop. */
    private static boolean passesFilters(JSONObject vare, JSONObject param) throws JSONException {
        String supplier = param.optString("LevNavn");
        String shop = param.optString("Afdeling");
        JSONObject lager = vare.getJSONObject("Lager");
        return (supplier.isEmpty() || supplier.equalsIgnoreCase(vare.getString("Leverandor")))
                && (!param.optBoolean("KunCL") || lager.has("CL"))
                && (shop.isEmpty() || lager.optInt(shop) > 0);
    }

    /** Every word of the term is found in the name, one of the numbers or the supplier. */
    private static boolean matches(JSONObject vare, String term) throws JSONException {
        return containsWords(vare.getString("Navn") + " " + vare.getString("LMNr") + " " + vare.getString("VareNr") + " "
                + vare.getString("EanNr") + " " + vare.getString("TypeNr") + " " + vare.getString("Leverandor"), term);
    }

    /** Every word of the lower-case term is found in the text, whatever its case: how the catalogue and a stock are searched. */
    static boolean containsWords(String text, String term) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : term.split("\\s+")) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean within(JSONObject data, JSONObject gruppe, int ancestor) throws JSONException {
        while (gruppe != null) {
            if (gruppe.getInt("KatalogGruppeId") == ancestor) {
                return true;
            }
            gruppe = gruppe.getInt("ParentId") == 0 ? null : group(data, gruppe.getInt("ParentId"));
        }
        return false;
    }

    private static List<JSONObject> children(JSONObject data, int parent) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray grupper = data.getJSONArray("grupper");
        for (int i = 0; i < grupper.length(); i++) {
            if (grupper.getJSONObject(i).getInt("ParentId") == parent) {
                result.add(grupper.getJSONObject(i));
            }
        }
        return result;
    }

    private static JSONObject group(JSONObject data, int id) throws JSONException {
        JSONObject gruppe = BackendServer.find(data.getJSONArray("grupper"), "KatalogGruppeId", id);
        if (gruppe == null) {
            throw new BackendServer.Failure(404, "Ukendt varegruppe: " + id);
        }
        return gruppe;
    }

    private static String catalogueName(JSONObject data, String id) throws JSONException {
        JSONArray kataloger = data.getJSONArray("kataloger");
        for (int i = 0; i < kataloger.length(); i++) {
            if (String.valueOf(kataloger.getJSONObject(i).getInt("KatalogId")).equals(id)) {
                return kataloger.getJSONObject(i).getString("Navn");
            }
        }
        return null;
    }

    /** The product whose field holds the value, or null. */
    static JSONObject product(JSONObject data, String field, String value) throws JSONException {
        return BackendServer.find(data.getJSONArray("varer"), field, value);
    }

    private static String defaultAccount(JSONObject user) throws JSONException {
        return user.getJSONObject("Valgt").getString("SdtKonto");
    }

    /** The purchase price on an account: the product's purchase price less the account's discount. */
    static double netPrice(JSONObject data, JSONObject vare, String kontonr) throws JSONException {
        return less(vare.getDouble("IndkobsPris"), data.getJSONObject("kontorabat").optDouble(kontonr, 0));
    }

    /** The price less a percentage, to whole øre: an account's discount, a quantity step's savings. */
    static double less(double price, double percent) {
        return Math.round(price * (100 - percent)) / 100.0;
    }

    /** A product as the app's ProductEntry reads it, with the stock of the given shop (or the user's own). */
    static JSONObject entry(BackendServer server, JSONObject vare, JSONObject user, String afdeling) throws JSONException {
        String shop = afdeling == null || afdeling.isEmpty() ? user.getJSONObject("Valgt").getString("StdAfdeling") : afdeling;
        JSONObject lager = vare.getJSONObject("Lager");
        JSONObject department = Shops.shop(server.data(), shop);
        JSONArray marks = new JSONArray();
        JSONArray markering = vare.optJSONArray("Markering");
        for (int i = 0; markering != null && i < markering.length(); i++) {
            JSONObject mark = markering.getJSONObject(i);
            marks.put(new JSONObject(mark.toString()).put("MarkeringsBilledeUrl", picture("m" + mark.getString("Markering"))));
        }
        JSONArray attributes = new JSONArray();
        JSONArray attributter = vare.getJSONArray("Attributter");
        for (int i = 0; i < attributter.length(); i++) {
            attributes.put(new JSONObject(attributter.getJSONObject(i).toString()));
        }
        return new JSONObject()
                .put("LMNr", vare.getString("LMNr"))
                .put("Navn", vare.getString("Navn"))
                .put("VareNr", vare.getString("VareNr"))
                .put("EanNr", vare.getString("EanNr"))
                .put("TypeNr", vare.getString("TypeNr"))
                .put("Leverandor", vare.getString("Leverandor"))
                .put("LeverandorrUrl", link(vare, "LeverandorrUrl"))
                .put("DeepLink", link(vare, "DeepLink"))
                .put("KompetanceUrl", link(vare, "KompetanceUrl"))
                .put("AlternativVare", "")
                .put("Attributter", attributes)
                .put("Markering", marks)
                .put("BilledeUrl", picture(vare.getString("LMNr")))
                .put("ListePris", vare.getDouble("ListePris"))
                .put("IndkobsPris", netPrice(server.data(), vare, defaultAccount(user)))
                .put("Avance", vare.getInt("Avance"))
                .put("Tillaeg", 0)
                .put("PrisEnhed", vare.getString("PrisEnhed"))
                .put("Faktor", 1)
                .put("MinLevering", vare.getDouble("MinLevering"))
                .put("OverholdMinLevering", vare.getBoolean("OverholdMinLevering"))
                .put("MinimumsSalgMOQ2", 0)
                .put("CLLagerTal", lager.optInt("CL"))
                .put("LokaltLagerTal", lager.optInt(shop))
                .put("LokalAfdelingNavn", department == null ? "" : department.getString("AfdNavn"));
    }

    /** The address of the product's page for one of its links, or "" where the seed gives it none. */
    private static String link(JSONObject vare, String field) throws JSONException {
        JSONObject links = vare.optJSONObject("Links");
        return links == null || !links.has(field) ? "" : BackendServer.BASE_URL + LINKS + vare.getString("LMNr") + "/" + field;
    }

    /**
     * A product's price on an account, with a step for each quantity discount above the base step;
     * the steps are purchase prices, so only a user who sees those gets them.
     */
    private static JSONObject price(JSONObject data, JSONObject vare, String kontonr, boolean purchasePrices) throws JSONException {
        double net = netPrice(data, vare, kontonr);
        String unit = vare.getString("PrisEnhed");
        double min = vare.getDouble("MinLevering");
        JSONArray steps = new JSONArray();
        JSONArray trin = vare.getJSONArray("PrisTrin");
        for (int i = -1; i < trin.length() && trin.length() > 0 && purchasePrices; i++) {
            double amount = i < 0 ? min : trin.getJSONObject(i).getDouble("Antal");
            double savings = i < 0 ? 0 : trin.getJSONObject(i).getDouble("Rabat");
            double stepPrice = less(net, savings);
            steps.put(new JSONObject()
                    .put("PriceAmount", amount).put("Price", stepPrice).put("PriceUom", unit).put("PriceUomAmount", 1)
                    .put("PriceUomEquivalents", "").put("PriceTotalForUomAmount", stepPrice * amount)
                    .put("RealAmount", (int) amount).put("RealUom", unit).put("SavingsPct", savings));
        }
        JSONArray units = new JSONArray().put(new JSONObject().put("BaseUom", unit).put("Uom", unit).put("Factor", 1).put("MinDelivery", min));
        return new JSONObject()
                .put("KontoNr", kontonr).put("LmNr", vare.getString("LMNr"))
                .put("ListPrice", vare.getDouble("ListePris")).put("DiscountPrice", net).put("PrisStk", net).put("BestPrice", net)
                .put("Tax", vare.getDouble("Afgift")).put("PriceUom", unit).put("SalesUom", unit).put("SalesUomFactor", 1)
                .put("IsCampain", false).put("IsOutlet", false).put("KampagnePris", 0).put("OutLetPrice", 0)
                .put("PricesSteps", steps).put("OrderUnits", units)
                .put("DeliveryUom", unit).put("DeliveryUomFactor", 1).put("DiscountPriceDeliveryUnit", net)
                .put("ListPriceDeliveryUnit", vare.getDouble("ListePris")).put("ProduktSegment", 0);
    }

    static String picture(String key) {
        return BackendServer.BASE_URL + PICTURES + key + ".png";
    }

    /** A one-page PDF showing one line of text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 40 780 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}

package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's hours overview: the hour lines (ForbrugsType 1) that the user's own
 * worker (the user's MontoerId) has on the user's work notes, with a start in the period. They
 * are summed per service and day (GetYdelserPeriode) or listed one by one with their notes
 * (GetTimeSpecifikation). TypeListe names the services to count; an empty list counts all. The
 * services are the user's own (seed key "ydelser") and any other number the lines are booked on.
 */
class Hours {

    static final int TIMER = 1;

    static void register(BackendServer server) {
        // Filter holds every service, Valgt when TypeListe counts it and IsInList when it has hours in the period.
        server.register("GetYdelserPeriode", call -> {
            List<JSONObject[]> hours = hours(server.data(), call);
            Map<String, String> services = new LinkedHashMap<>();
            JSONArray ydelser = server.data().getJSONArray("ydelser");
            for (int i = 0; i < ydelser.length(); i++) {
                JSONObject ydelse = ydelser.getJSONObject(i);
                if (ydelse.getString("Ejer").equals(call.user.getString("LoginNavn"))) {
                    services.put(ydelse.getString("Ydelse"), ydelse.getString("Beskrivelse"));
                }
            }
            Set<String> chosen = chosen(call.param);
            Set<String> booked = new HashSet<>();
            Map<String, Double> total = new LinkedHashMap<>();
            TreeMap<Date, Map<String, Double>> days = new TreeMap<>();
            for (JSONObject[] hour : hours) {
                String service = hour[1].getString("Forbrugsnr");
                services.putIfAbsent(service, hour[1].optString("Beskrivelse"));
                booked.add(service);
                if (chosen.isEmpty() || chosen.contains(service)) {
                    Date day = WorkNotes.day(hour[1].getString("Start"));
                    days.computeIfAbsent(day, d -> new LinkedHashMap<>()).merge(service, hour[1].getDouble("Antal"), Double::sum);
                    total.merge(service, hour[1].getDouble("Antal"), Double::sum);
                }
            }
            JSONArray filter = new JSONArray();
            for (Map.Entry<String, String> service : services.entrySet()) {
                filter.put(new JSONObject().put("Id", service.getKey()).put("Navn", service.getValue())
                        .put("Valgt", chosen.isEmpty() || chosen.contains(service.getKey())).put("IsInList", booked.contains(service.getKey())));
            }
            String from = call.param.optString("StartDato");
            JSONArray groups = new JSONArray();
            for (Map.Entry<Date, Map<String, Double>> day : days.entrySet()) {
                String dato = WorkNotes.dayText(day.getKey());
                groups.put(new JSONObject().put("Dato", dato).put("Ydelser", items(dato, services, day.getValue())));
            }
            return new JSONObject().put("Filter", filter).put("SummaryGroup", items(from, services, total)).put("Groups", groups);
        });
        server.register("GetTimeSpecifikation", call -> {
            Set<String> chosen = chosen(call.param);
            JSONArray entries = new JSONArray();
            for (JSONObject[] hour : hours(server.data(), call)) {
                JSONObject note = hour[0];
                JSONObject line = hour[1];
                if (chosen.isEmpty() || chosen.contains(line.getString("Forbrugsnr"))) {
                    entries.put(new JSONObject().put("ArbejdsseddelId", note.getInt("Jobid")).put("JobNavn", note.optString("ArbejdsseddelNavn"))
                            .put("Kunde", note.optString("KundeNavn")).put("Beskrivelse", note.optString("Beskrivelse"))
                            .put("Antal", line.getDouble("Antal")).put("StartDate", line.getString("Start")).put("SlutDate", line.getString("Slut"))
                            .put("Vigtigt", note.optBoolean("Vigtigt")).put("Sagsnr", note.optString("SagsNr"))
                            .put("StatusType", note.getInt("Status")).put("AdmJobnr", note.optString("AdmJobnr")));
                }
            }
            return new JSONObject().put("TimeSpecifikation", entries);
        });
    }

    /** The ids of TypeListe. */
    static Set<String> chosen(JSONObject param) throws JSONException {
        Set<String> chosen = new HashSet<>();
        JSONArray types = param.optJSONArray("TypeListe");
        for (int i = 0; types != null && i < types.length(); i++) {
            chosen.add(types.getJSONObject(i).optString("Id"));
        }
        return chosen;
    }

    /** The sums as summary items, in the order of the services. */
    static JSONArray items(String dato, Map<String, String> services, Map<String, Double> sums) throws JSONException {
        JSONArray items = new JSONArray();
        for (Map.Entry<String, String> service : services.entrySet()) {
            if (sums.containsKey(service.getKey())) {
                items.put(new JSONObject().put("Dato", dato).put("Ydelse", service.getKey()).put("Beskrivelse", service.getValue())
                        .put("Antal", sums.get(service.getKey())));
            }
        }
        return items;
    }

    /** The note and line of each hour line of the user's worker that starts within StartDato to SlutDato, by start. */
    static List<JSONObject[]> hours(JSONObject data, BackendServer.Call call) throws JSONException {
        Date from = bound(call.param.optString("StartDato"), false);
        Date to = bound(call.param.optString("SlutDato"), true);
        List<JSONObject[]> hours = new ArrayList<>();
        for (JSONObject note : WorkNotes.visible(data, call.user)) {
            JSONArray lines = note.getJSONArray("Forbrug");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                Date start = WorkNotes.dateTime(line.optString("Start"));
                if (line.getInt("ForbrugsType") == TIMER && line.getInt("Montoerid") == call.user.getInt("MontoerId")
                        && start != null && !start.before(from) && !start.after(to)) {
                    hours.add(new JSONObject[]{note, line});
                }
            }
        }
        hours.sort((a, b) -> WorkNotes.dateTime(a[1].optString("Start")).compareTo(WorkNotes.dateTime(b[1].optString("Start"))));
        return hours;
    }

    /** A "dd-MM-yyyy HH:mm" time as it is; a bare "dd-MM-yyyy" day from its first (from) or to its last moment (to). */
    static Date bound(String text, boolean to) {
        Date time = WorkNotes.dateTime(text);
        if (time != null) {
            return time;
        }
        Date day = WorkNotes.day(text);
        if (day == null) {
            throw new BackendServer.Failure(500, "Perioden mangler en dato");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        if (to) {
            calendar.add(Calendar.DATE, 1);
            calendar.add(Calendar.MILLISECOND, -1);
        }
        return calendar.getTime();
    }
}

/*
 * Keeps each user's messages in "beskeder". GetBeskeder returns copies without Login.
 * OpdaterBeskedstatus walks backwards so that removals keep the remaining indexes valid.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** The backend replacement's info-center messages, kept per user with their read state. */
class Messages {

    static void register(BackendServer server) {
        server.register("GetBeskeder", call -> {
            JSONArray own = new JSONArray();
            JSONArray all = server.data().getJSONArray("beskeder");
            for (int i = 0; i < all.length(); i++) {
                JSONObject message = all.getJSONObject(i);
                if (message.getString("Login").equals(call.user.getString("LoginNavn"))) {
                    JSONObject copy = new JSONObject(message.toString());
                    copy.remove("Login");
                    own.put(copy);
                }
            }
            return new JSONObject().put("Besked", own);
        });
        // Action 0 marks the user's messages with the given ids read, 1 deletes them.
        server.register("OpdaterBeskedstatus", call -> {
            JSONArray ids = call.param.getJSONArray("Id");
            int action = call.param.getInt("Action");
            JSONArray all = server.data().getJSONArray("beskeder");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject message = all.getJSONObject(i);
                if (message.getString("Login").equals(call.user.getString("LoginNavn")) && BackendServer.contains(ids, message.getInt("Id"))) {
                    if (action == 1) {
                        all.remove(i);
                    } else {
                        message.put("Laest", true);
                    }
                }
            }
            return null;
        });
    }
}

/*
 * Serves and edits work-note pictures held in the seed array "mediefiler". GetMediaFiler lists a
 * visible note's files, filtered by the Typer codes (a missing or empty list means all), and gives
 * each a /medier/<UniktId> link and a /thumb link. OpretNyMedieFil stores the base64 bytes only if
 * ImageIO can decode them. DeleteMedieFil removes the first record that matches both UniktId and
 * type. Both changes call checkChangeable before altering anything, and it requires code 100 in
 * TilladteAendringer of the note's status. The page handler returns stored bytes unchanged with a
 * guessed content type, or renders a PNG: either a seed record's solid colour or a thumbnail whose
 * longer side is 120 pixels.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's media files (pictures) on work notes, kept in the seed's "mediefiler".
 * An upload stores its bytes (Data, base64); a seed picture is drawn in code as a solid colour
 * (Farve, Bredde, Hoejde). Each picture is served at /medier/<UniktId> and a thumbnail of it at
 * /medier/<UniktId>/thumb. Pictures are added or deleted only while the note's status allows
 * changes to its media files.
 */
class Media {

    static final int MEDIAFILER = 100;
    static final int THUMB_SIDE = 120;

    static void register(BackendServer server) {
        server.register("GetMediaFiler", call -> {
            JSONObject note = WorkNotes.note(server.data(), call.user, call.param.optInt("ArbejdsseddelId"));
            JSONArray types = call.param.optJSONArray("Typer");
            JSONArray files = new JSONArray();
            JSONArray all = server.data().getJSONArray("mediefiler");
            for (int i = 0; i < all.length(); i++) {
                JSONObject file = all.getJSONObject(i);
                if (file.getInt("ArbejdsseddelId") == note.getInt("Jobid")
                        && (types == null || types.length() == 0 || BackendServer.contains(types, file.getInt("Type")))) {
                    String url = BackendServer.BASE_URL + "medier/" + file.getString("UniktId");
                    files.put(new JSONObject().put("ArbejdsseddelId", file.getInt("ArbejdsseddelId"))
                            .put("UniktId", file.getString("UniktId")).put("Type", file.getInt("Type"))
                            .put("Beskrivelse", file.optString("Beskrivelse")).put("Navn", file.optString("Navn"))
                            .put("MedieFilReference", url).put("ThumbMedieFilReference", url + "/thumb"));
                }
            }
            return new JSONObject().put("Filer", files);
        });
        server.register("OpretNyMedieFil", call -> {
            JSONObject sent = call.param.getJSONObject("MediaFil");
            checkChangeable(server.data(), call.user, sent.optInt("ArbejdsseddelId"));
            byte[] bytes = Base64.getMimeDecoder().decode(call.param.optString("MedieFilBuffer"));
            if (read(bytes) == null) {
                throw new BackendServer.Failure(500, "Filen er ikke et billede");
            }
            JSONObject file = new JSONObject().put("ArbejdsseddelId", sent.optInt("ArbejdsseddelId"))
                    .put("UniktId", sent.getString("UniktId")).put("Type", sent.optInt("Type"))
                    .put("Beskrivelse", sent.optString("Beskrivelse")).put("Navn", sent.optString("Navn"))
                    .put("Data", Base64.getEncoder().encodeToString(bytes));
            server.data().getJSONArray("mediefiler").put(file);
            return null;
        });
        server.register("DeleteMedieFil", call -> {
            JSONArray all = server.data().getJSONArray("mediefiler");
            for (int i = 0; i < all.length(); i++) {
                JSONObject file = all.getJSONObject(i);
                if (file.getString("UniktId").equals(call.param.optString("UniktId")) && file.getInt("Type") == call.param.optInt("MediaFileType")) {
                    checkChangeable(server.data(), call.user, file.getInt("ArbejdsseddelId"));
                    all.remove(i);
                    return null;
                }
            }
            throw new BackendServer.Failure(500, "Mediefilen findes ikke");
        });
        server.page("medier/", (path, query) -> {
            String[] parts = path.split("/");
            JSONObject file = BackendServer.find(server.data().getJSONArray("mediefiler"), "UniktId", parts[0]);
            if (file == null) {
                throw new BackendServer.Failure(404, "Ikke fundet: " + path);
            }
            return picture(file, parts.length > 1 && parts[1].equals("thumb"));
        });
    }

    /** Refuses unless the note's status lets its media files be changed. */
    static void checkChangeable(JSONObject data, JSONObject user, int noteId) throws JSONException {
        JSONObject note = WorkNotes.note(data, user, noteId);
        JSONObject status = WorkNotes.status(data, note.getInt("Status"));
        if (!BackendServer.contains(status.getJSONArray("TilladteAendringer"), MEDIAFILER)) {
            throw new BackendServer.Failure(500, "Billeder kan ikke ændres på en arbejdsseddel med status " + status.getString("StatusNavn"));
        }
    }

    /** The picture as stored, or a thumbnail of it (THUMB_SIDE on its longer side), drawn when it is a seed colour. */
    static BackendServer.Reply picture(JSONObject file, boolean thumb) throws JSONException {
        try {
            BufferedImage image;
            if (file.has("Data")) {
                byte[] bytes = Base64.getDecoder().decode(file.getString("Data"));
                if (!thumb) {
                    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
                    return new BackendServer.Reply(type == null ? "application/octet-stream" : type, bytes);
                }
                image = ImageIO.read(new ByteArrayInputStream(bytes));
            } else {
                image = solid(file.getInt("Bredde"), file.getInt("Hoejde"), Color.decode(file.getString("Farve")));
            }
            if (thumb) {
                double scale = (double) THUMB_SIDE / Math.max(image.getWidth(), image.getHeight());
                BufferedImage small = new BufferedImage(Math.max(1, (int) Math.round(image.getWidth() * scale)),
                        Math.max(1, (int) Math.round(image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = small.createGraphics();
                g.drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);
                g.dispose();
                image = small;
            }
            return new BackendServer.Reply("image/png", png(image));
        } catch (IOException e) {
            throw new BackendServer.Failure(500, String.valueOf(e));
        }
    }

    /** A picture of one colour, as the seed's pictures and the catalogue's are drawn. */
    static BufferedImage solid(int width, int height, Color colour) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new BackendServer.Failure(500, String.valueOf(e));
        }
        return out.toByteArray();
    }

    static BufferedImage read(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }
}

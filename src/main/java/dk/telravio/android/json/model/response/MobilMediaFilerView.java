/*
 * Collects the "Filer" array of a media response into a list of MobilMediaFile objects. The array
 * is read from "d" when that object is present and from the top-level object otherwise.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilMediaFilerView    {


    /**
     * Starts empty, so a zero-length "Filer" array yields an empty list, not null.
     */
    private ArrayList<MobilMediaFile> mediaFileList = new ArrayList<MobilMediaFile>();

    /**
     * Read JSONObject named "d" to "Filer"
     *
     * @param input JSONObject, optionally containing "d"
     * @throws JSONException if JSON missing or failure to convert
     */
    public MobilMediaFilerView(JSONObject input) throws JSONException {

        if (input == null) {
            throw new JSONException("JSONObject is null");
        }

        JSONObject d = LMJsonUtils.getJSONObject(input, "d");
        if (d == null) {
            d = input;
        }

        JSONArray mediafiles = LMJsonUtils.getJSONArray(d, "Filer");
        for (int i = 0; i < mediafiles.length(); i++) {

            // A non-object element makes this cast throw ClassCastException. Each element goes to
            // MobilMediaFile, which runs the "d" check again on it.
            JSONObject jsonfile = (JSONObject) mediafiles.get(i);
            MobilMediaFile mediafile = new MobilMediaFile(jsonfile);
            mediaFileList.add(mediafile);

        }

    }

    public ArrayList<MobilMediaFile> getMediaFileList() {
        return mediaFileList;
    }

    public void setMediaFileList(ArrayList<MobilMediaFile> mediaFileList) {
        this.mediaFileList = mediaFileList;
    }


}

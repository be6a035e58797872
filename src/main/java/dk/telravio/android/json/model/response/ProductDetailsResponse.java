/*
 * Builds a product detail record from a service JSON reply. It adds description, own number, price
 * levels, total fee, avance and media files on top of the fields ProductEntry reads from the same
 * object. Both constructors unwrap an optional "d" wrapper before reading. Each element of
 * "MedieFiler" becomes a MediaFile, whose numeric "Type" code is mapped to a MediaType constant
 * through fromString.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsResponse extends ProductEntry {
	private static final long serialVersionUID = 4096433760665326223L;
	private final String description;
	private final ArrayList<MediaFile> mediaFiles;
	private final String ownNr;
	private final String priceLevels;
	private final double totalFee;
	private final double avance;

	public ProductDetailsResponse(JSONObject json) throws JSONException {
		super(json);
		// The parent constructor unwraps "d" only in its own parameter, and that change does not
		// reach this constructor's local json, so the unwrap must be repeated here before the
		// detail keys are read.
		if (LMJsonUtils.getJSONObject(json, "d") != null) {
			json = LMJsonUtils.getJSONObject(json, "d");
		}
		description = LMJsonUtils.getJSONString(json, "Beskrivelse");
		ownNr = LMJsonUtils.getJSONString(json, "EgetVareNr");

		final JSONArray medieFilerJson = LMJsonUtils.getJSONArray(json, "MedieFiler");
		mediaFiles = new ArrayList<>();
		if (medieFilerJson != null) {
			for (int i = 0; i < medieFilerJson.length(); i++) {
				// getJSONObject(i) throws JSONException when an element is not an object, and that
				// aborts the whole constructor, not just this one media file.
				JSONObject jmediafil = medieFilerJson.getJSONObject(i);
				mediaFiles.add(new MediaFile(jmediafil));
			}
		}

		priceLevels = LMJsonUtils.getJSONString(json, "PrisTrin");
		totalFee = LMJsonUtils.getJSONDouble(json, "TotalAfgift");
		// Reads "Avance" again, this time as a double, while the parent stores the same key as an
		// int in profit.
		avance = LMJsonUtils.getJSONDouble(json, "Avance");
	}

	public double getAvance() {
		return avance;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the field itself, so any change a caller makes to the list shows up in this
	 * response.
	 */
	public List<MediaFile> getMediaFiles() {
		return mediaFiles;
	}

	public String getOwnNr() {
		return ownNr;
	}

	public String getPriceLevels() {
		return priceLevels;
	}

	public double getTotalFee() {
		return totalFee;
	}

	public static class MediaFile implements Serializable {
		private static final long serialVersionUID = 458750673489462600L;
		private final String mediaUrlSmall;
		private final String mediaUrlLarge;
		private final String name;
		private final int priority;
		private final MediaType type;

		MediaFile(JSONObject json) throws JSONException {
			mediaUrlSmall = LMJsonUtils.getJSONString(json, "MedieUrlLille");
			mediaUrlLarge = LMJsonUtils.getJSONString(json, "MedieUrlStor");
			name = LMJsonUtils.getJSONString(json, "Navn");
			priority = LMJsonUtils.getJSONInteger(json, "Prioritet");
			type = MediaType.fromString(LMJsonUtils.getJSONString(json, "Type"));
		}

		public String getMediaUrlLarge() {
			return mediaUrlLarge;
		}

		public String getMediaUrlSmall() {
			return mediaUrlSmall;
		}

		public String getName() {
			return name;
		}

		public int getPriority() {
			return priority;
		}

		public MediaType getType() {
			return type;
		}

		public static enum MediaType {
			WEB(1), CATALOG(2), TECHNICAL(3), PRODUCT_DATA_SHEET(4), TECHNICAL_PDF(5), TECHNICAL_DOCUMENTATION(8), SECURITY_DATA_SHEET(11), LINEDRAWING_PDF(23), RMA_DOCUMENT(26), COMPLIANCE_PDF(29), USERMANUAL_PDF(30), ENERGYLABEL_PDF(41), UNKNOWN(-1);
			private int type;

			MediaType(int type) {
				this.type = type;
			}

			/**
			 * Parses the text as an integer and returns the constant carrying that code. For
			 * example, "23" gives LINEDRAWING_PDF, while "7" or "-1" gives UNKNOWN, because the
			 * loop finds no match for 7 and UNKNOWN is the fallback. Null or non-numeric text
			 * throws a RuntimeException wrapping the NumberFormatException, so one unreadable
			 * "Type" stops the whole product from parsing.
			 */
			public static MediaType fromString(String text) {
				int index;
				try {
					index = Integer.valueOf(text);
				} catch (NumberFormatException nfe) {
					throw new RuntimeException(nfe);
				}

				for (MediaType type : values()) {
					if (type.type == index) {
						return type;
					}
				}
				return UNKNOWN;
			}
		}
	}
}

/*
 * Parses a reply holding a list of shops under "d" and "MobilAfdelinger" into Shop objects, each
 * with its own GeoPoint. The response constructor walks the array and hands each element to the
 * Shop constructor, which reads the address, contact and location fields. Missing "d" or a missing
 * array throws JSONException, so a built response always has a non-null shop list. Shop and
 * GeoPoint are static and Serializable, so they can be kept apart from the response.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsResponse {

	private final ArrayList<Shop> shops;

	public ShopsResponse(JSONObject jObject) throws JSONException {
		if (jObject != null) {
			JSONObject d = LMJsonUtils.getJSONObject(jObject, "d");
			if (d != null) {
				// Unlike the search suggestions reply, a missing shop array is an error here and
				// throws instead of giving an empty list.
				JSONArray array = LMJsonUtils.getJSONArray(d, "MobilAfdelinger");
				if (array != null) {
					shops = new ArrayList<Shop>();
					for (int i = 0; i < array.length(); i++) {
						// Every element must be a JSON object, or the cast throws
						// ClassCastException.
						JSONObject jShop = (JSONObject) array.get(i);
						Shop shop = new Shop(jShop);
						shops.add(shop);
					}
				} else {
					throw new JSONException("MobilAfdelinger not found");
				}
			} else {
				throw new JSONException("d not found");
			}
		} else {
			throw new JSONException("JSONObject is null");
		}
	}

	public ArrayList<Shop> getShops() {
		return shops;
	}


	public static class Shop implements Serializable{

		private String name;
		private String address;
		private String zipcode;
		private String city;
		private String phone;
		private String fax;
		private String mail;
		private String afdnr;
		private String afdshortname;

		private GeoPoint geoPoint;

		/**
		 * There is no null check on jShop; the reply constructor only passes it elements taken
		 * from the array.
		 */
		public Shop(JSONObject jShop) throws JSONException {

			// Name and address parts fall back to "", while the contact and department fields
			// below fall back to null.
			name = LMJsonUtils.getJSONString(jShop, "AfdNavn","");
			address = LMJsonUtils.getJSONString(jShop, "VejNavn", "");
			zipcode = LMJsonUtils.getJSONString(jShop, "PostNr", "");
			city = LMJsonUtils.getJSONString(jShop, "ByNavn","");
			phone = LMJsonUtils.getJSONString(jShop, "Telefon",null);
			// Fax alone is normalised, so a blank fax becomes null, while a blank phone or mail
			// string is kept as it is.
			fax = nullEmptyString(LMJsonUtils.getJSONString(jShop, "Fax",null));
	 		mail = LMJsonUtils.getJSONString(jShop, "eMail",null);
			afdnr = LMJsonUtils.getJSONString(jShop, "Afdnr",null);
			afdshortname = LMJsonUtils.getJSONString(jShop, "AfdForkortelse",null);

			// The keys are spelled "Lattitude" and "Longtitude" and must match the reply exactly.
			double lat = LMJsonUtils.getJSONDouble(jShop, "Lattitude");
			double lon = LMJsonUtils.getJSONDouble(jShop, "Longtitude");
			geoPoint = new GeoPoint(lat, lon);

		}

		/**
		 * Maps a blank or whitespace-only string to null and returns anything else unchanged; for
		 * example "  " gives null, "4512" gives "4512", null stays null.
		 */
		private String nullEmptyString(String string) {
			return string != null && string.trim().equals("") ? null:string;
		}

		public String getName() {
			return name;
		}

		public String getZipCode() {
			return zipcode;
		}

		public String getCity() {
			return city;
		}

		public String getPhone() {
			return phone;
		}
		public String getFax()
		{
			return fax;
		}

		public String getAddress() {
			return address;
		}

		public GeoPoint getGeoPoint() {
			return geoPoint;
		}


		public String getMail() {
			return mail;
		}

		public String getAfdforkortelse() {
			return afdshortname;
		}

		public String getAfdnr() {
			return afdnr;
		}
	}


	/**
	 * A plain latitude/longitude pair with public mutable fields; the field name "lattitude" is
	 * kept as spelled.
	 */
	public static class GeoPoint implements Serializable{

		public double lattitude;
		public double longitude;

		public GeoPoint(double lat, double lon) {
			lattitude = lat;
			longitude = lon;
		}

	}
}

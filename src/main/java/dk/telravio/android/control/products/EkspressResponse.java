/*
 * Parses the express-info reply: it expects an object "d" holding the array
 * "MobilExpressInfoList", and each element becomes a Department in list order. A JSONException is
 * thrown when the input is null or either key is missing. An empty array gives an empty list.
 */
package dk.telravio.android.control.products;

import dk.telravio.android.data.model.Department;
import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EkspressResponse {
    private ArrayList<Department> departments;

    public EkspressResponse(JSONObject json) throws JSONException {

        if (json == null) {
            throw new JSONException("JSONObject is null");
        }

        JSONObject d = LMJsonUtils.getJSONObject(json, "d");
        if (d == null) {
            throw new JSONException("d not found");
        }

        JSONArray JSONDepartmentsArray = (JSONArray) LMJsonUtils.getJSONArray(d, "MobilExpressInfoList");
        if (JSONDepartmentsArray == null)
        {
            throw new JSONException("MobilEkspressInfo not found");
        }

        departments = new ArrayList<Department>();

        for (int i = 0; i < JSONDepartmentsArray.length(); i++)
        {

            // Each element must be a JSON object; any other value fails the cast.
            JSONObject jsonDepartment = (JSONObject) JSONDepartmentsArray.get(i);
            Department department = new Department(jsonDepartment);
            departments.add(department);
        }

    }

    public ArrayList<Department> getDepartments() {
        return departments;
    }
}

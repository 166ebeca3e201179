package bp.openapi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One contact of the address book: its name with every number and email address read for it.
 */
public class PhoneAddress {
    private String mName;
    private ArrayList<String> mPhoneNumbers = new ArrayList<>();
    private ArrayList<String> mEmails = new ArrayList<>();

    public PhoneAddress(String name) {
        mName = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumbers.add(phoneNumber);
    }

    public void setEmail(String email) {
        mEmails.add(email);
    }

    /**
     * {"Name": name, "PhoneNumber": [numbers], "Email": [addresses]}
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject addressObject = new JSONObject();
        addressObject.put("Name", mName);
        addressObject.put("PhoneNumber", new JSONArray(mPhoneNumbers));
        addressObject.put("Email", new JSONArray(mEmails));
        return addressObject;
    }
}

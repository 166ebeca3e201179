/*
 * Bridges game requests to the platform: it reads the device address book into JSON and passes
 * messages to email, LINE, SMS and Twitter apps through intents. Each public request reports its
 * outcome as a BpOpenAPIEventType code through CallbackBridgeForOpenAPI and returns nothing. For
 * the address book, phone rows and then email rows are merged into mAddressMap by contact id, and
 * the map is then turned into a JSON array. Every query and launch goes through
 * UnityPlayer.currentActivity.
 */
package bp.openapi;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import bp.callbackbridge.CallbackBridgeForOpenAPI;
import bp.nmscenter.BpNMSCenter;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpOpenAPI {

	// data encoding
    public static final String CHAR_SET = "UTF-8";

    /**
     * Keyed by contact id so that phone and email rows of the same person meet in one
     * PhoneAddress; it is cleared at the start of each address book request.
     */
    private HashMap<String, PhoneAddress> mAddressMap;
    /**
     * The order matters: index 0 is the contact id, 1 the display name and 2 the value; the sort
     * order and the read methods both index into it.
     */
    private String[] mPhoneProjections;
    private String[] mEmailProjections;

    private static BpOpenAPI m_Instance = null;

    private BpOpenAPI() {
        mAddressMap = new HashMap<String, PhoneAddress>();
        mPhoneProjections = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        mEmailProjections = new String[]{
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS
        };
    }

    public static BpOpenAPI GetInstance() {
        if (m_Instance == null) {
            m_Instance = new BpOpenAPI();
        }
        return m_Instance;
    }

    /**
     * Emails are read after phones, so a contact that has only an email still gets an entry, named
     * from its email row. Only a JSONException during serialization leads to the Fail event.
     */
    public void requestAddressBook(){
        mAddressMap.clear();

        Cursor phoneCursor = getPhoneCursor();
        readPhoneNumber(phoneCursor);

        Cursor emailCursor = getEmailCursor();
        readEmail(emailCursor);

        String jsonAddressBookString = null;
        try{
            jsonAddressBookString = generateAddressBookJsonString();
        }catch(JSONException jsonException){
            jsonException.printStackTrace();
            CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestAddressBook_Fail);
            return;
        }
        CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestAddressBook_Success, jsonAddressBookString);
    }

    private Cursor getPhoneCursor() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Sorts rows by display name using localized collation, for example "Anna" before "bob" no
        // matter the case.
        String sortOrder = mPhoneProjections[1] + " COLLATE LOCALIZED ASC";
        return UnityPlayer.currentActivity.getContentResolver().query(uri, mPhoneProjections, null, null, sortOrder);
    }

    private void readPhoneNumber(Cursor phoneCursor) {

        if (phoneCursor.moveToFirst()) {
            do {
                String id = phoneCursor.getString(phoneCursor.getColumnIndex(mPhoneProjections[0])); // contact id
                String name = phoneCursor.getString(phoneCursor.getColumnIndex(mPhoneProjections[1])); // name for display
                String number = phoneCursor.getString(phoneCursor.getColumnIndex(mPhoneProjections[2])); // phone number

                // Only dashes are removed, so "010-1234-5678" becomes "01012345678", while spaces
                // or parentheses stay.
                number = number.replaceAll("-", "");

                // A contact with several numbers yields several rows with the same id; later rows
                // pass their number to the existing entry. The put stores the same object again,
                // so it leaves the map unchanged.
                if (mAddressMap.containsKey(id)) {
                    PhoneAddress address = mAddressMap.get(id);
                    address.setPhoneNumber(number);

                    mAddressMap.put(id, address);
                } else {
                    // The entry's name comes from the first row seen for this id.
                    PhoneAddress address = new PhoneAddress(name);
                    address.setPhoneNumber(number);

                    mAddressMap.put(id, address);
                }
            } while (phoneCursor.moveToNext());
        }

        phoneCursor.close();
    }

    private Cursor getEmailCursor() {

        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String sortOrder = mEmailProjections[1] + " COLLATE LOCALIZED ASC";

        return UnityPlayer.currentActivity.getContentResolver().query(uri, mEmailProjections, null, null, sortOrder);
    }

    /**
     * Merges email rows into the map with the same id rules as readPhoneNumber, so it must run
     * after it to add to existing entries.
     */
    private void readEmail(Cursor emailCursor) {

        if (emailCursor.moveToFirst()) {
            do {
                String id = emailCursor.getString(emailCursor.getColumnIndex(mEmailProjections[0])); // contact id
                String name = emailCursor.getString(emailCursor.getColumnIndex(mEmailProjections[1])); // name for display
                String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(mEmailProjections[2])); // email address

                // create or get an address object.
                if (mAddressMap.containsKey(id)) {
                    PhoneAddress address = mAddressMap.get(id);
                    address.setEmail(emailAddress);

                    mAddressMap.put(id, address);
                } else {
                    PhoneAddress address = new PhoneAddress(name);
                    address.setEmail(emailAddress);

                    mAddressMap.put(id, address);
                }
            } while (emailCursor.moveToNext());
        }

        emailCursor.close();
    }

    /**
     * Builds one JSON object per contact through PhoneAddress.toJSONObject; a JSONException
     * reaches requestAddressBook, which reports the Fail event.
     */
    private String generateAddressBookJsonString() throws JSONException{
        JSONArray addressBookArray = new JSONArray();

        ArrayList<PhoneAddress> addressList = convertAddressMapToAddressList();
        for(PhoneAddress phoneAddress : addressList){
            JSONObject addressObject = phoneAddress.toJSONObject();
            addressBookArray.put(addressObject);
        }

        return addressBookArray.toString();
    }

    /**
     * The list follows HashMap key order, so contacts do not keep the cursor's name sort in the
     * JSON.
     */
    private ArrayList<PhoneAddress> convertAddressMapToAddressList(){
        ArrayList<PhoneAddress> addressList = new ArrayList<>();

        Set<String> keySet = mAddressMap.keySet();
        for(String keyString : keySet){
            PhoneAddress phoneAddress = mAddressMap.get(keyString);
            addressList.add(phoneAddress);
        }

        return addressList;
    }

    /**
     * Recipients come from a JSON array string; null leaves EXTRA_EMAIL unset, and a malformed
     * string is printed and keeps the elements read before the error. Success means a handling
     * activity was started, not that mail was sent.
     */
    public void requestToSendEmail(String title, String message, String emailJsonArrayString){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("plain/text");

        if(emailJsonArrayString != null){
            ArrayList<String> emailStringList = new ArrayList<>();
            try {
                JSONArray jarr = new JSONArray(emailJsonArrayString);

                for (int i = 0 ; i < jarr.length() ; i++) {
                    emailStringList.add(jarr.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // EXTRA_EMAIL expects a String array, so the list is copied element by element.
            String[] tos = new String [emailStringList.size()];          // ArrayList to Array Conversion
            for (int i = 0 ; i < tos.length ; i++){
                tos[i] = emailStringList.get(i);
            }
            emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        if(BpNMSCenter.isAvailableIntent(emailIntent)){
            UnityPlayer.currentActivity.startActivity(emailIntent);
            CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestToSendEmail_Success);
        }else{

            CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestToSendEmail_Fail);
        }
    }

    public void requestToSendLine(String message){
        try {
            String lineScheme = "line://msg/text/";
            if(message != null) {
                lineScheme += URLEncoder.encode(message, CHAR_SET);
            }
            Uri lineUri = Uri.parse(lineScheme);
            Intent lineIntent = new Intent(Intent.ACTION_VIEW, lineUri);

            if (!BpNMSCenter.isAvailableIntent(lineIntent)) {
                CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestToSendLine_NotInstalled);
            } else {
                UnityPlayer.currentActivity.startActivity(lineIntent);
                CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestToSendLine_Success);
            }
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestToSendLine_Fail);
        }
    }

    /**
     * From KitKat onward the message goes through a send intent aimed at the default SMS app;
     * older releases use a view intent on an sms: URI. Success means an activity was started.
     */
    public void requestToSendSMS(String message, String phoneNumberJsonArrayString){
        ArrayList<String> phoneNumberList = parseToArrayList(phoneNumberJsonArrayString);

        Intent smsIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ // if KitKat or Newer
            smsIntent = getActionSendIntent(message, phoneNumberList);
        }else{
            smsIntent = getActionViewIntent(message, phoneNumberList);
        }

        if(BpNMSCenter.isAvailableIntent(smsIntent)){
            UnityPlayer.currentActivity.startActivity(smsIntent);
            CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestToSendSMS_Success);
        }else{
            CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestToSendSMS_Fail);
        }
    }

    /**
     * Never returns null: a null string gives an empty list, and malformed JSON is printed and
     * keeps the elements parsed before the error.
     */
    private ArrayList<String> parseToArrayList(String jsonArrayString){
        ArrayList<String> phoneNumberList = new ArrayList<>();

        if(jsonArrayString != null){
            try {
                JSONArray jsonArray = new JSONArray(jsonArrayString);

                int length = jsonArray.length();
                for (int i = 0 ; i < length; i++) {
                    phoneNumberList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return phoneNumberList;
    }

    /**
     * The recipients travel in an "address" extra as one joined string. setPackage limits
     * resolution to the default SMS app; when none is set, any text/plain send handler can match.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Intent getActionSendIntent(String message, ArrayList<String> phoneNumberList){
        Intent actionSendIntent = new Intent(Intent.ACTION_SEND);
        actionSendIntent.setType("text/plain");

        String addressString = generateSMSAddressString(phoneNumberList);
        actionSendIntent.putExtra("address", addressString);
        actionSendIntent.putExtra(Intent.EXTRA_TEXT, message);

        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(UnityPlayer.currentActivity);
        if (defaultSmsPackageName != null) {
            actionSendIntent.setPackage(defaultSmsPackageName);
        }
        return actionSendIntent;
    }

    private Intent getActionViewIntent(String message, ArrayList<String> phoneNumberList){
        Intent actionViewIntent = new Intent(Intent.ACTION_VIEW);
        actionViewIntent.setType("vnd.android-dir/mms-sms");

        String addressString = generateSMSAddressString(phoneNumberList);
        // Uri.encode escapes the separators, so ["111","222"] becomes "sms:111%3B222".
        actionViewIntent.setData(Uri.parse("sms:" + Uri.encode(addressString)));
        actionViewIntent.putExtra("sms_body", message);
        return actionViewIntent;
    }

    /**
     * Joins with semicolons, so ["111","222"] gives "111;222" and an empty list gives "".
     */
    private String generateSMSAddressString(ArrayList<String> phoneNumberList){
        return TextUtils.join(";", phoneNumberList);
    }

    /**
     * Sets an explicit class so the share goes straight to the matched app instead of a chooser;
     * if nothing matches, NotInstalled is sent and no activity starts.
     */
    public void requestToSendTwitter(String message) {
        Intent twitterAppIntent = new Intent(Intent.ACTION_SEND);
        twitterAppIntent.setType("text/plain");
        twitterAppIntent.putExtra(Intent.EXTRA_TEXT, message);

        ResolveInfo twitterResolveInfo = findTwitterResolveInfo(twitterAppIntent);
        if (twitterResolveInfo != null) {
            twitterAppIntent.setClassName(twitterResolveInfo.activityInfo.packageName, twitterResolveInfo.activityInfo.name);
            UnityPlayer.currentActivity.startActivity(twitterAppIntent);
            CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestToSendTwitter_Success);
        } else {
            CallbackBridgeForOpenAPI.GetInstance().ProcessEvent(BpOpenAPIEventType.RequestToSendTwitter_NotInstalled);
        }
    }

    /**
     * Takes the first resolved activity whose package name starts with the checked prefix, or
     * returns null if none matches.
     */
    private ResolveInfo findTwitterResolveInfo(Intent intent) {
        ResolveInfo matchResolveInfo = null;

        List<ResolveInfo> resolvedInfoList =
                UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolvedInfo : resolvedInfoList) {
            if (resolvedInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                matchResolveInfo = resolvedInfo;
                break;
            }
        }

        return matchResolveInfo;
    }
}

/*
 * Checks the open API's address book and share requests. A content provider registered under the
 * contacts authority supplies phone and email rows, and installApp registers activities so that
 * intent resolution finds a target; started activities are then read back from the shadow. Each
 * request reports an event id to the callback object named Open: 0 for the address book, 10, 20,
 * 30 and 40 when email, LINE, SMS and Twitter shares start, and 11, 22, 31 and 42 when they don't.
 */
package bp.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import bp.GameTestBase;
import bp.callbackbridge.CallbackBridgeForOpenAPI;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BpOpenAPITest extends GameTestBase {
	/** A contacts provider with a few phone and email rows, as a phone has. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// addRow needs exactly as many values as the projection has columns, so the query
			// being tested must ask for three columns; values are placed by position only.
			MatrixCursor rows = new MatrixCursor(projection);
			// The phone URI gets phone rows and any other URI gets email rows: Ann appears in
			// both, Bob only with phones, Cy only with email.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				rows.addRow(new Object[] { "1", "Ann", "555-0100" });
				rows.addRow(new Object[] { "1", "Ann", "+1 555-0101" });
				rows.addRow(new Object[] { "2", "Bob", "555-0200" });
			} else {
				rows.addRow(new Object[] { "1", "Ann", "ann@example.com" });
				rows.addRow(new Object[] { "3", "Cy", "cy@example.com" });
			}
			return rows;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	/**
	 * Registers one resolvable activity for the intent so the package manager finds it; the
	 * activity name is the package name plus .Main.
	 */
	private void installApp(Intent intent, String packageName) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = packageName + ".Main";
		shadowOf(m_activity.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	@Test
	public void addressBookMergesEachContactsRowsIntoEventZero() throws Exception {
		// The provider is set up before the request, and the message is read right after it with
		// no idle().
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		CallbackBridgeForOpenAPI.GetInstance().SetCallbackGameObjectName("Open");
		BpOpenAPI.GetInstance().requestAddressBook();

		String message = unityMessages().get(0);
		assertEquals("Open.AddressBookEvent_CallbackData", message.substring(0, message.indexOf(' ')));
		JSONObject event = new JSONObject(message.substring(message.indexOf(' ') + 1));
		assertEquals("0", event.getString("EventId"));
		JSONArray book = event.getJSONArray("AddressBook");
		// The contacts are compared as a set, so the check doesn't depend on their order in the
		// array.
		HashSet<String> contacts = new HashSet<String>();
		for (int i = 0; i < book.length(); i++)
			contacts.add(book.get(i).toString());
		// Rows that share a contact id merge into one entry; phone numbers lose their dashes but
		// keep spaces and the plus, so +1 555-0101 becomes +1 5550101, and a kind with no rows
		// gives an empty array.
		assertEquals(new HashSet<String>(Arrays.asList(
				"{\"Name\":\"Ann\",\"PhoneNumber\":[\"5550100\",\"+1 5550101\"],\"Email\":[\"ann@example.com\"]}",
				"{\"Name\":\"Bob\",\"PhoneNumber\":[\"5550200\"],\"Email\":[]}",
				"{\"Name\":\"Cy\",\"PhoneNumber\":[],\"Email\":[\"cy@example.com\"]}")), contacts);
	}

	@Test
	public void sharingStartsTheAppThatTakesItAndReportsSuccess() {
		CallbackBridgeForOpenAPI.GetInstance().SetCallbackGameObjectName("Open");
		// Each share finds its app in its own way: email through SEND with type plain/text, LINE
		// through VIEW on a line: URI with the text plus-encoded, Twitter through SEND text/plain
		// to a matching package.
		installApp(new Intent(Intent.ACTION_SEND).setType("plain/text"), "com.example.mail");
		installApp(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/see+you")), "jp.naver.line.android");
		installApp(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android");

		// The recipients arrive as a JSON array string and become the EXTRA_EMAIL array in the
		// same order.
		BpOpenAPI.GetInstance().requestToSendEmail("Hi", "Body", "[\"a@example.com\",\"b@example.com\"]");
		Intent email = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Arrays.asList("a@example.com", "b@example.com"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));

		BpOpenAPI.GetInstance().requestToSendLine("see you");
		assertEquals("line://msg/text/see+you", shadowOf(m_activity).getNextStartedActivity().getDataString());

		BpOpenAPI.GetInstance().requestToSendSMS("Come play", "[\"5550100\",\"5550101\"]");
		Intent sms = shadowOf(m_activity).getNextStartedActivity();
		// The SMS numbers are joined with semicolons into the address extra.
		assertEquals("5550100;5550101", sms.getStringExtra("address"));
		assertEquals("Come play", sms.getStringExtra(Intent.EXTRA_TEXT));

		BpOpenAPI.GetInstance().requestToSendTwitter("New record");
		Intent tweet = shadowOf(m_activity).getNextStartedActivity();
		// The tweet intent names the matching package's component outright rather than letting the
		// system choose.
		assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
		assertEquals("New record", tweet.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(Arrays.asList(
				"Open.EmailEvent_CallbackData {\"EventId\":\"10\"}",
				"Open.LineEvent_CallbackData {\"EventId\":\"20\"}",
				"Open.SMSEvent_CallbackData {\"EventId\":\"30\"}",
				"Open.TwitterEvent_CallbackData {\"EventId\":\"40\"}"), unityMessages());
	}

	@Test
	public void sharingWithoutAnAppFailsOrReportsNotInstalled() {
		CallbackBridgeForOpenAPI.GetInstance().SetCallbackGameObjectName("Open");
		// With no matching app registered and null recipient lists, email and SMS report 11 and
		// 31, and LINE reports 22.
		BpOpenAPI.GetInstance().requestToSendEmail("Hi", "Body", null);
		BpOpenAPI.GetInstance().requestToSendLine("see you");
		BpOpenAPI.GetInstance().requestToSendSMS("Come play", null);
		// An app that shares text, but is not Twitter, does not count as Twitter.
		installApp(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.notes");
		BpOpenAPI.GetInstance().requestToSendTwitter("New record");
		// None of the four calls starts an activity.
		assertNull(shadowOf(m_activity).getNextStartedActivity());
		assertEquals(Arrays.asList(
				"Open.EmailEvent_CallbackData {\"EventId\":\"11\"}",
				"Open.LineEvent_CallbackData {\"EventId\":\"22\"}",
				"Open.SMSEvent_CallbackData {\"EventId\":\"31\"}",
				"Open.TwitterEvent_CallbackData {\"EventId\":\"42\"}"), unityMessages());
	}
}

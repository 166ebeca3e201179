/*
 * Checks the purchase deep-link path: an nmiap link opens DeepLinkProxy, which reads and checks
 * the query, gets a pay answer, finishes, and usually answers by starting an nmbpgame link built
 * from callbackUri and carrying a result code. One test puts ShadowPayTransaction in place of the
 * pay flow so that the test chooses the answer. The helper open builds the proxy, polls for the
 * started reply and hands back its URI, or null when nothing was sent. The last test checks query
 * parsing and the required purchase keys directly.
 */
package net.zalvovan.m.billing.raven.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import bp.GameTestBase;
import bp.bridge.BridgeForSystem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.PurchaseSegment;
import net.zalvovan.m.billing.raven.pay.proxy.DeepLinkProxy;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class PurchaseDeepLinkTest extends GameTestBase {
	/**
	 * Holds four of the five required keys; tests append callbackUri and extras, and the last test
	 * drops each required key in turn.
	 */
	private static final String PURCHASE = "nmiap://purchase?storeType=GOOGLE&gameCode=bpgame&productCode=gem100&playerId=p1";

	/** The billing service as a test sets it: the pay flow gives the answer set here. */
	@Implements(PayTransaction.class)
	public static class ShadowPayTransaction {
		/**
		 * Static so the test can set the answer before the proxy builds its own PayTransaction;
		 * both fields carry over between calls until reset.
		 */
		static IAPResult m_payAnswer;
		static String m_sPayAnswerData;

		@Implementation
		public void startPayFlow(Activity activity, TransactionData transactionData, OnPayCallback callback) {
			// Answers at once with the preset result, taking the response code from that same
			// result.
			callback.onPay(m_payAnswer, m_payAnswer.getResponse(), m_sPayAnswerData);
		}
	}

	/** Opens the link as Android does and returns the deep link that the proxy sends back, if any. */
	private Uri open(String link) throws Exception {
		// setup() runs the proxy through its lifecycle; the reply can arrive after it returns, so
		// the loop below polls for it.
		ActivityController<DeepLinkProxy> proxy = Robolectric.buildActivity(DeepLinkProxy.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		Intent sent = null;
		// Up to 100 rounds of running the main looper and then waiting 20 ms, so about 2 seconds
		// at most before giving up with null.
		for (int i = 0; i < 100 && sent == null; i++) {
			idle();
			sent = shadowOf(m_activity.getApplication()).getNextStartedActivity();
			if (sent == null)
				Thread.sleep(20);
		}
		// The proxy finishes whether or not it sent a reply.
		assertTrue(proxy.get().isFinishing());
		return sent == null ? null : sent.getData();
	}

	@Test
	public void unpaidPurchaseReturnsItsResultToTheGame() throws Exception {
		Uri result = open(PURCHASE + "&callbackUri=shop/result&worldId=w1&coupon=c7");
		assertEquals("nmbpgame", result.getScheme());
		assertEquals("shop", result.getAuthority());
		assertEquals("/result", result.getPath());
		assertEquals(Integer.toString(IAPResult.IAPResponse.NOT_PAID.getResponse()), result.getQueryParameter("resultCode"));
		assertEquals("No payment was made", result.getQueryParameter("resultMsg"));

		// Delivering the reply to the game activity stores it as the current deep link.
		m_controller.newIntent(new Intent(Intent.ACTION_VIEW, result));
		assertEquals(result.toString(), BridgeForSystem.GetDeepLinkUri());
	}

	@Test
	public void missingParameterOrOtherHostEndsInParameterInvalidate() throws Exception {
		String invalid = Integer.toString(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());
		// Three invalid cases: playerId missing, productCode empty, and a host other than
		// purchase; each still replies with PARAMETER_INVALIDATE.
		assertEquals(invalid, open("nmiap://purchase?storeType=GOOGLE&gameCode=bpgame&productCode=gem100&callbackUri=shop").getQueryParameter("resultCode"));
		assertEquals(invalid, open("nmiap://purchase?storeType=GOOGLE&gameCode=bpgame&productCode=&playerId=p1&callbackUri=shop").getQueryParameter("resultCode"));
		assertEquals(invalid, open("nmiap://coupon?gameCode=bpgame&callbackUri=shop").getQueryParameter("resultCode"));
	}

	@Test
	@Config(shadows = ShadowPayTransaction.class, instrumentedPackages = "net.zalvovan.m.billing.raven.pay")
	public void gameCallbackHandsTheTransactionToUnityAndBillVerifyErrorComesBack() throws Exception {
		ShadowPayTransaction.m_payAnswer = new IAPResult(IAPResult.IAPResponse.GAME_CALLBACK);
		ShadowPayTransaction.m_sPayAnswerData = "{\"transactionId\":\"T-1\"}";
		// GAME_CALLBACK sends no reply link; the pay data goes to the game as
		// NativeProxy.OnStartPurchase instead.
		assertNull(open(PURCHASE + "&callbackUri=shop"));
		assertEquals(Arrays.asList("NativeProxy.OnStartPurchase {\"transactionId\":\"T-1\"}"), unityMessages());

		ShadowPayTransaction.m_payAnswer = new IAPResult(IAPResult.IAPResponse.BILL_VERIFY_ERROR);
		// BILL_VERIFY_ERROR with null data still replies, carrying that code.
		ShadowPayTransaction.m_sPayAnswerData = null;
		assertEquals(Integer.toString(IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()),
				open(PURCHASE + "&callbackUri=shop").getQueryParameter("resultCode"));
	}

	@Test
	public void queryParsingRequiredParametersAndCallbackUriSplit() throws Exception {
		// For a repeated key the first value wins (a=1), values are percent-decoded (x%20y becomes
		// x y), and an empty value stays an empty string.
		Map<String, String> params = new BaseSegment().getQueryParameters(Uri.parse("nmiap://purchase?a=1&b=x%20y&a=2&c="));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "1");
		expected.put("b", "x y");
		expected.put("c", "");
		assertEquals(expected, params);

		PurchaseSegment segment = new PurchaseSegment();
		Map<String, String> purchase = segment.getQueryParameters(Uri.parse(PURCHASE + "&callbackUri=shop"));
		assertNotNull(segment.convertQueryToObject(purchase));
		// Removing any one of the five keys makes the conversion return null; the key name serves
		// as the assertion message.
		for (String required : new String[] { "storeType", "gameCode", "productCode", "playerId", "callbackUri" }) {
			Map<String, String> missing = new HashMap<String, String>(purchase);
			missing.remove(required);
			assertNull(required, segment.convertQueryToObject(missing));
		}

		// A callbackUri with no slash gives authority shop and an empty path, while more segments
		// keep the whole path, /event/7; these links lack purchase keys and end in an error reply,
		// but the split is the same.
		Uri authorityOnly = open("nmiap://purchase?gameCode=bpgame&callbackUri=shop");
		assertEquals("shop", authorityOnly.getAuthority());
		assertEquals("", authorityOnly.getPath());
		Uri deepPath = open("nmiap://purchase?gameCode=bpgame&callbackUri=shop/event/7");
		assertEquals("shop", deepPath.getAuthority());
		assertEquals("/event/7", deepPath.getPath());
	}
}

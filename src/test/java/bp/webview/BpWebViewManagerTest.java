/*
 * Checks the manager that keeps named web views for the game: creating, placing, loading, showing,
 * hiding and deleting one, plus its close button, page events and outside links. A web view sits
 * under the content view only while it is active, so the helpers search that view tree for the
 * first view of a given type. Page and button events go to the game under the web view's own name.
 */
package bp.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import bp.GameTestBase;

import java.util.Arrays;

import org.junit.Test;

public class BpWebViewManagerTest extends GameTestBase {
	private final BpWebViewManager m_manager = BpWebViewManager.GetInstance();

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * instance of the type, or null when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private WebView shownWebView() {
		return find(m_activity.findViewById(android.R.id.content), WebView.class);
	}

	@Test
	public void webViewIsPlacedLoadedShownAndRemoved() {
		View root = m_activity.findViewById(android.R.id.content).getRootView();
		m_manager.Create_WebView("Notice");
		// With these fractions the left margin is 0.25 of the root width and the top margin is
		// 0.15 of its height; on a 1000 by 2000 root that is 250 and 300.
		m_manager.SetRect_OfWebView("Notice", 0.0, 0.1, 0.5, 0.5);
		m_manager.SetURL_OfWebView("Notice", "https://example.com/notice");
		// Setting the URL neither attaches nor shows the view; nothing is in the tree until Active
		// is called.
		assertNull(shownWebView());

		m_manager.Active_OfWebView("Notice");
		WebView webView = shownWebView();
		assertEquals("https://example.com/notice", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, webView.getVisibility());
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals((int) (0.25 * root.getWidth()), place.leftMargin);
		assertEquals((int) ((-0.1 + 0.25) * root.getHeight()), place.topMargin);

		// Disable sets the view to INVISIBLE and also takes it out of the content tree, while the
		// old reference still reports its visibility.
		m_manager.Disable_OfWebView("Notice");
		assertEquals(View.INVISIBLE, webView.getVisibility());
		assertNull(shownWebView());

		// After Delete, activating the same name shows nothing, so the name no longer maps to a
		// view.
		m_manager.Delete_WebView("Notice");
		m_manager.Active_OfWebView("Notice");
		assertNull(shownWebView());
	}

	@Test
	public void closeButtonAndPageEventsReachTheGame() {
		m_manager.Create_WebView("Notice");
		m_manager.SetURL_OfWebView("Notice", "https://example.com/notice");
		// The button is added before activation and appears together with the view.
		m_manager.AddButtonToWebView("Notice");
		m_manager.Active_OfWebView("Notice");
		WebView webView = shownWebView();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The client's callbacks are called directly: a finished page and an error each send one
		// event carrying their URL.
		client.onPageFinished(webView, "https://example.com/notice");
		client.onReceivedError(webView, -2, "host lookup", "https://example.com/missing");

		// A market link is handed off as a started activity, while an https link loads inside the
		// same web view.
		client.shouldOverrideUrlLoading(webView, "market://details?id=bp.mainactivity");
		assertEquals("market://details?id=bp.mainactivity", shadowOf(m_activity).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(webView, "https://example.com/next");
		assertEquals("https://example.com/next", shadowOf(webView).getLastLoadedUrl());

		Button close = find(m_activity.findViewById(android.R.id.content), Button.class);
		assertNotNull(close);
		// A down then an up touch on the close button hides the view and sends Event_ButtonTouched
		// with an empty payload, hence the trailing space.
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.INVISIBLE, webView.getVisibility());
		assertEquals(Arrays.asList(
				"Notice.Event_FinishLoad https://example.com/notice",
				"Notice.Event_FailLoad https://example.com/missing",
				"Notice.Event_ButtonTouched "), unityMessages());

		// Activating again brings the button back, and DeleteButtonToWebView removes it from the
		// tree.
		m_manager.Active_OfWebView("Notice");
		assertNotNull(find(m_activity.findViewById(android.R.id.content), Button.class));
		m_manager.DeleteButtonToWebView("Notice");
		assertNull(find(m_activity.findViewById(android.R.id.content), Button.class));
	}

	@Test
	public void openUrlHandsTheLinkToTheDevice() {
		// OpenURL starts a VIEW intent for the device instead of loading the link into a managed
		// web view.
		m_manager.OpenURL("https://example.com/event");
		Intent opened = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/event", opened.getDataString());
	}
}

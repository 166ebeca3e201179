/*
 * Keeps WebViews keyed by Unity game-object name, places each over the Unity view, and reports
 * page loads, load failures and a close-button touch back to that game object through
 * UnitySendMessage. Create_WebView must come first: every other per-object call does nothing for a
 * name not in the map. Setters for rect, size, URL, button and colour only store values in
 * BpWebViewData, and ResetLayout_OfWebView turns them into sizes and margins; it runs on
 * activation and again on changes made while a view is active. Active_OfWebView loads the stored
 * URL and adds the frame to the activity content; Disable_OfWebView detaches and drops the frame,
 * and ResetLayout_OfWebView builds a new one on the next activation.
 */
package bp.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import bp.nmscenter.BpNMSCenter;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class BpWebViewManager extends WebViewClient {
	/**
	 * Created lazily by GetInstance; the private constructor keeps other classes from making more.
	 */
	public static BpWebViewManager m_instance = null;

	public static BpWebViewManager GetInstance() {
		if (m_instance == null)
			m_instance = new BpWebViewManager();
		return m_instance;
	}

	private BpWebViewManager() {
	}

	/**
	 * A name holds at most one entry, so a repeat Create_WebView with an existing name is ignored.
	 */
	private static Map<String, BpWebViewData> m_WebViewmap = new HashMap<String, BpWebViewData>();
	/**
	 * Last URL recorded by SetURL_OfWebView for an active view, shared across every WebView rather
	 * than kept per view.
	 */
	static String m_CurUrl = "";
	/**
	 * Button size in pixels, also used to centre the button on its position in
	 * ResetLayout_OfWebView.
	 */
	int buttonWidth = 50;
	int buttonHeight = 50;

	public static final int BPWebView_FilePosition_Bundle = 1;
	public static final int BPWebView_FilePosition_External = 2;
	public static final int BPWebView_FilePosition_Asset = 3;

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void Create_WebView(String sGameObjectName) {
		if (m_WebViewmap.containsKey(sGameObjectName) == false) {
			final BpWebViewData webview = new BpWebViewData();
			webview.m_sGameObjectName = sGameObjectName;
			// Opaque white until SetBackgroundColor_OfWebView changes it; applied in
			// ResetLayout_OfWebView.
			webview.m_BackGroundColor = Color.argb(255, 255, 255, 255);
			webview.webView = new WebView(UnityPlayer.currentActivity);
			// The rect starts at zero size, so SetRect_OfWebView or the absolute size setters must
			// run before activation for anything to show.
			webview.m_dPosX = 0.0;
			webview.m_dPosY = 0.0;
			webview.m_dWidth = 0.0;
			webview.m_dHeight = 0.0;
			webview.frameLayout = new FrameLayout(UnityPlayer.currentActivity);
			webview.m_bLocalHtml = false;
			 
			webview.webView.setVerticalScrollBarEnabled(false); //세로 스크롤비 
			webview.webView.setHorizontalScrollBarEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The layer type setter exists only from Honeycomb, hence the version check.
				webview.webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
			
			webview.webView.getSettings().setDefaultZoom(ZoomDensity.FAR);
			webview.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webview.webView.getSettings().setSupportMultipleWindows(false);
			webview.webView.getSettings().setBuiltInZoomControls(false); //zoom기능 안쓰게  : zoom +/- 컨트롤과 필요 여부 설정 
			// Gesture zoom stays possible while the on-screen zoom controls are off.
			webview.webView.getSettings().setSupportZoom(true);
			webview.webView.getSettings().setJavaScriptEnabled(true);
			webview.webView.getSettings().setMinimumFontSize(10); // 최소폰트 설정

			// Stored before the client is attached; the client callbacks reach this entry through
			// the final local, not the map.
			m_WebViewmap.put(sGameObjectName, webview);

			// Create an customized a progress bar
			final ProgressBar webViewProgressBar = initProgressBarOnWebview(webview);

			webview.webView.setWebViewClient(new WebViewClient() {			
								
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Show the progress bar
					webViewProgressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					// The message and the hiding of the bar both run on the UI thread, with the
					// game-object name read at that time.
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(webview.m_sGameObjectName, "Event_FinishLoad", url);
							// Hide the progress bar
							webViewProgressBar.setVisibility(View.GONE);
						}
					});

				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(webview.m_sGameObjectName, "Event_FailLoad", failingUrl);
							// Hide the progress
							webViewProgressBar.setVisibility(View.GONE);					
						}
					});
				
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("market://")) { //구글스토어로 가기위한 처리 
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						UnityPlayer.currentActivity.startActivity(it);
					} else {
						view.loadUrl(url);
					}
					return true;
				}
			});
		}
	}
	
	private ProgressBar initProgressBarOnWebview(BpWebViewData webview){
		// Create an customized a progress bar
		ProgressBar progressBar = new ProgressBar(UnityPlayer.currentActivity, null, android.R.attr.progressBarStyleInverse);
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		progressBar.setVisibility(View.GONE);

		RelativeLayout layout = new RelativeLayout( UnityPlayer.currentActivity );
		layout.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
		// Centre gravity keeps the bar in the middle of the WebView area.
		layout.setGravity(Gravity.CENTER);
		layout.addView(progressBar);

		// Add our progress bar layout to the web view. This is important!
		// Otherwise it won't be displayed.
		webview.webView.addView(layout);

		return progressBar;
	}

	/**
	 * Positions are fractions of the WebView size: ResetLayout_OfWebView centres the button at
	 * m_dPosX + posX * m_dWidth, so 0.5 puts it at mid-width. Takes effect at the next layout
	 * rebuild.
	 */
	public void SetButtonPosition(String sGameObjectName, double posX, double posY) {
		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			webview.m_buttonPosX = posX;
			webview.m_buttonPosY = posY;
		}
	}

	public void DeleteButtonToWebView(String sGameObjectName) {
		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			if (webview.button != null) {
				// The button sits in its own layout inside the frame, not in the WebView.
				if (webview.button.getParent() != null)
					((ViewGroup) webview.button.getParent()).removeView(webview.button);
				webview.button = null;
			}

		}
	}

	public void AddButtonToWebView(String sGameObjectName) {
		if (m_WebViewmap.containsKey(sGameObjectName)) {
			final BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			if (webview.button != null) {
				// Any older button is dropped first, so each call makes a new Button with a new
				// touch listener.
				webview.webView.removeViewInLayout(webview.button);
				webview.button = null;
			}
			webview.normalImage = BpNMSCenter.GetResDrawable("webview_normalimage");
			webview.downImage = BpNMSCenter.GetResDrawable("webview_downimage");
			// Bounds are set to each image's own intrinsic size.
			webview.normalImage.setBounds(0, 0, webview.normalImage.getIntrinsicWidth(),
					webview.normalImage.getIntrinsicHeight());
			webview.downImage.setBounds(0, 0, webview.downImage.getIntrinsicWidth(), webview.downImage.getIntrinsicHeight());

			if (webview.button == null) {
				webview.button = new Button(UnityPlayer.currentActivity);
			}

			webview.button.setBackgroundDrawable(webview.normalImage);
			webview.button.setWidth(buttonWidth);
			webview.button.setHeight(buttonHeight);
			webview.button.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// MotionEvent.ACTION_DOWN 0
					// MotionEvent.ACTION_UP 1
					if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(webview.normalImage);
						UnityPlayer.UnitySendMessage(webview.m_sGameObjectName, "Event_ButtonTouched", "");
						BpWebViewManager.GetInstance().Disable_OfWebView(webview.m_sGameObjectName);
					} else {
						v.setBackgroundDrawable(webview.downImage);
					}
					return false;
				}
			});
		}
	}

	public void Delete_WebView(String sGameObjectName) {

		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			// An active view is taken off screen first, so its frame leaves the content view
			// before the WebView is destroyed.
			if (webview.m_bActive == true) {
				Disable_OfWebView(sGameObjectName);
			}
			webview.button = null;
			webview.normalImage = null;
			webview.downImage = null;
			webview.m_buttonPosX = 0;
			webview.m_buttonPosY = 0;
			webview.webView.destroy();
			webview.webView = null;
			webview.frameLayout = null;
			webview.m_bLocalHtml = false;
			// With the entry removed, the same name can be used again by a later Create_WebView.
			m_WebViewmap.remove(sGameObjectName);
		}

	}

	public void SetRect_OfWebView(String sGameObjectName, double dPosX, double dPosY, double dWidth, double dHeight) {

		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			// Screen size comes from the root view, so it reads zero before the first layout pass.
			double dGameWidth = UnityPlayer.currentActivity.findViewById(android.R.id.content).getRootView()
					.getWidth();
			double dGameHeight = UnityPlayer.currentActivity.findViewById(android.R.id.content).getRootView()
					.getHeight();

			// Inputs are fractions of the screen, with (dPosX, dPosY) offsetting the centre: on a
			// 1000x500 root, dPosX=0, dPosY=0, dWidth=0.5, dHeight=0.4 gives left 250, top 150,
			// width 500, height 200, a centred box. dPosY is negated, so a positive value moves
			// the box up.
			webview.m_dPosX = (dPosX + (1 - dWidth) / 2) * dGameWidth;
			webview.m_dPosY = (-dPosY + (1 - dHeight) / 2) * dGameHeight;
			webview.m_dWidth = dGameWidth * dWidth;
			webview.m_dHeight = dGameHeight * dHeight;
			if (webview.m_bActive) {
				ResetLayout_OfWebView(webview);
			}
		}

	}

	/**
	 * Width in pixels, replacing the fraction-derived width; the left edge is not recomputed and
	 * stays where SetRect_OfWebView put it.
	 */
	public void SetAbsoluteWidth(String sGameObjectName, double dAbsWidth) {

		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			webview.m_dWidth = dAbsWidth;
			if (webview.m_bActive)
				ResetLayout_OfWebView(webview);
		}

	}

	public void SetAbsoluteHeight(String sGameObjectName, double dAbsHeight) {

		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			// Height in pixels; the top edge set by SetRect_OfWebView is kept.
			webview.m_dHeight = dAbsHeight;
			if (webview.m_bActive)
				ResetLayout_OfWebView(webview);
		}

	}

	public void SetURL_OfWebView(String sGameObjectName, String url) {

		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			// The layout is rebuilt only for an active view given a URL different from m_CurUrl;
			// the URL itself is only stored here, and loading happens in Active_OfWebView.
			if (webview.m_bActive && (m_CurUrl.compareTo(url) != 0)) {
				m_CurUrl = url;
				ResetLayout_OfWebView(webview);
			}

			if (webview.webView == null) {
				webview.webView = new WebView(UnityPlayer.currentActivity);
			}
			webview.m_bLocalHtml = false;
			webview.m_Url = url;
		}
	}

	public void SetLocalURL_OfWebView(String sGameObjectName, String url) {

		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			if (webview.m_bActive) {
				ResetLayout_OfWebView(webview);
			}
			if (webview.webView == null) {
				webview.webView = new WebView(UnityPlayer.currentActivity);
			}
			webview.m_bLocalHtml = true;
			webview.m_Url = url;
		}

	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW, outside any WebView kept in the map.
	 */
	public void OpenURL(String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		UnityPlayer.currentActivity.startActivity(intent);

	}

	public void Active_OfWebView(String sGameObjectName) {
		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			// Repeat calls on an active view do nothing, so the frame is never added twice.
			if (webview.m_bActive == false) {
				// The layout is built first so the frame already holds the WebView when it is
				// added to the content view.
				ResetLayout_OfWebView(webview);
				webview.webView.setVisibility(View.VISIBLE);
				webview.webView.setFocusable(true);
				webview.webView.setFocusableInTouchMode(true);
				webview.frameLayout.setFocusable(true);
				webview.frameLayout.setFocusableInTouchMode(true);

				// Taking focus on touch lets the WebView get key input, such as typing in page
				// fields; returning false leaves the touch to the WebView's own handling.
				webview.webView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_DOWN:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
						}
						return false;
					}
				});
				if (webview.m_bLocalHtml == false) {
					webview.webView.loadUrl(webview.m_Url);
				} else {
					webview.webView.loadUrl("file:///" + webview.m_Url);
				}

				// The frame fills the content area; the WebView's margins inside it give the
				// on-screen rect.
				UnityPlayer.currentActivity.addContentView(webview.frameLayout,
						new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				webview.m_bActive = true;
			}
		}

	}

	public void Disable_OfWebView(String sGameObjectName) {
		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			if (webview != null) {
				if (webview.frameLayout != null) {
					// Only a view that still has a frame is detached; m_bActive is cleared either
					// way.
					webview.webView.setVisibility(View.INVISIBLE);
					// The frame leaves the content view; the WebView keeps its progress bar layout.
					((ViewGroup) UnityPlayer.currentActivity.findViewById(android.R.id.content)).removeView(webview.frameLayout);
					// Emptying the frame frees the WebView so it can join a new frame on the next
					// activation.
					webview.frameLayout.removeAllViewsInLayout();
					webview.frameLayout = null;
				}
				webview.m_bActive = false;
			}
		}
	}

	public void SetBackgroundColor_OfWebView(String sGameObjectName, double color_red, double color_green,
			double color_blue, double alpha) {
		if (m_WebViewmap.containsKey(sGameObjectName)) {
			BpWebViewData webview = m_WebViewmap.get(sGameObjectName);
			// Components are fractions 0..1 scaled to 0..255 and truncated, e.g. 0.5 gives 127.
			// The colour is only stored here and applied at the next ResetLayout_OfWebView.
			webview.m_BackGroundColor = Color.argb((int) (255 * alpha), (int) (255 * color_red),
					(int) (255 * color_green), (int) (255 * color_blue));
		}
	}

	/**
	 * Returning true keeps every URL out of a view that uses this manager as its client; the
	 * WebViews made in Create_WebView use their own anonymous client instead.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		return true;

	}

	/**
	 * Rebuilds the frame from stored values: creates a frame if needed, puts the WebView in it at
	 * the stored size, and sets margins so the right and bottom gaps fill the rest of the screen.
	 */
	private void ResetLayout_OfWebView(BpWebViewData webview) {
		if (webview != null) {
			if (webview.frameLayout == null) {
				webview.frameLayout = new FrameLayout(UnityPlayer.currentActivity);
			}
			double dGameWidth = UnityPlayer.currentActivity.findViewById(android.R.id.content).getRootView()
					.getWidth();
			double dGameHeight = UnityPlayer.currentActivity.findViewById(android.R.id.content).getRootView()
					.getHeight();

			// Clearing old children first keeps the WebView and any earlier button layout from
			// being added twice.
			webview.frameLayout.removeAllViewsInLayout();
			webview.frameLayout.addView(webview.webView, (int) (webview.m_dWidth), (int) (webview.m_dHeight));

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
			// With a 1000x500 root and a rect of left 250, top 150, size 500x200, the margins come
			// to 250, 150, 250 and 150.
			layoutParams.setMargins((int) (webview.m_dPosX), (int) (webview.m_dPosY),
					(int) (dGameWidth - webview.m_dWidth - webview.m_dPosX),
					(int) (dGameHeight - webview.m_dHeight - webview.m_dPosY));
			webview.webView.setLayoutParams(layoutParams);

			if (webview.button != null) {
				RelativeLayout buttonlayout = new RelativeLayout(UnityPlayer.currentActivity);
				// Padding places the button's top-left so its centre lands on the fractional
				// point: with left 250, width 500 and m_buttonPosX 1.0, the left padding is 250 +
				// 500 - 25 = 725.
				buttonlayout.setPadding((int) (webview.m_dPosX + webview.m_buttonPosX * webview.m_dWidth - buttonWidth / 2.0),
						(int) (webview.m_dPosY + webview.m_buttonPosY * webview.m_dHeight - buttonHeight / 2.0), 0, 0);
				// Rebuilds the Button, so the layout always holds a freshly made one with its
				// listener.
				AddButtonToWebView(webview.m_sGameObjectName);
				buttonlayout.addView(webview.button);
				webview.frameLayout.addView(buttonlayout);
			}
			webview.frameLayout.requestLayout();
			webview.webView.setBackgroundColor(webview.m_BackGroundColor);
		}
	}

	/**
	 * Per-WebView state: the views, the stored rect in pixels, the button position as fractions of
	 * the WebView size, the colour, the URL and whether the view is on screen.
	 */
	private class BpWebViewData {
		public String m_sGameObjectName = "";
		public WebView webView = null;
		public FrameLayout frameLayout = null;
		public Button button = null;
		Drawable normalImage = null;
		Drawable downImage = null;
		public double m_dPosX = 0.0;
		public double m_dPosY = 0.0;
		public double m_dWidth = 0.0;
		public double m_dHeight = 0.0;
		public double m_buttonPosX = 0.0;
		public double m_buttonPosY = 0.0;
		public int m_BackGroundColor = 0;
		public String m_Url = null;
		public boolean m_bLocalHtml = false;
		public boolean m_bActive = false;
	}
}

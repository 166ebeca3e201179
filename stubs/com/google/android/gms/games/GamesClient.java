package com.google.android.gms.games;

import android.view.View;

/**
 * Stand-in for Play Games' client: it keeps the view that popups would be shown in.
 */
public class GamesClient {
	private View m_popupView = null;

	public void setViewForPopups(View view) {
		m_popupView = view;
	}
}

package com.github.velvirio.bibliaccb.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.github.velvirio.bibliaccb.SessionApplication;

/**
 * Reports an error the app caught to the server, fire-and-forget: where it happened, the
 * exception's message and any detail that helps to reproduce it.
 */
public class CcbAppsApiErrors {

	private Activity activity;
	private SessionApplication sessionApp;

	public CcbAppsApiErrors() {
	}

	public CcbAppsApiErrors(Activity activity, SessionApplication sessionApp) {
		this.activity = activity;
		this.sessionApp = sessionApp;
	}

	public void sendError(String origin, String error, String detail) {
		sendErrorSimple(activity, origin, error, detail);
	}

	/**
	 * For callers without an activity. The user id is sent when a session is known, else 0.
	 */
	public void sendErrorSimple(Context context, String origin, String error, String detail) {
		String url = CcbAppsApi.url("https://server.example/app_errors.json?API_KEY")
				+ "&user_id=" + (sessionApp != null ? sessionApp.getUserId() : 0)
				+ "&origin=" + Uri.encode(origin)
				+ "&error=" + Uri.encode(error)
				+ "&detail=" + Uri.encode(detail);
		CcbAppsApi.postAndForget(context, url);
	}
}

package com.github.velvirio.bibliaccb.api;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.utils.AsyncResponse;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;

public class CcbAppsFavoritesApi {
	private Activity activity;

	public CcbAppsFavoritesApi(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Saves or deletes one favourite verse on the server. Any type other than "save" sends
	 * delete=1. The callback gets {"result":"created"|"removed"...}, or null on error.
	 */
	public void syncVersicle(final AsyncResponseJsonObject asyncResponse, int userId, String type,
			String book, int chapter, int versicle) {
		String url = CcbAppsApi.url("https://server.example/favorites/sync_versicle.json?API_KEY")
				+ "&user_id=" + userId;

		url += "&book=" + book;
		url += "&chapter=" + chapter;
		url += "&versicle=" + versicle;
		url += ("save".equals(type) ? "&save=1" : "&delete=1");

		CcbAppsApi.post(activity, url, asyncResponse);
	}

	/**
	 * Deletes every favourite of the session's user. The callback gets true on any success and
	 * false on error.
	 */
	public void destroy_all(SessionApplication mSession, final AsyncResponse asyncResponse) {
		String url = CcbAppsApi.url("https://server.example/favorites/destroy_all.json?API_KEY")
				+ "&user_id=" + mSession.getUserId();

		StringRequest request = new StringRequest(Request.Method.DELETE, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						asyncResponse.processFinish(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						asyncResponse.processFinish(false);
					}
				});

		CcbAppsApi.send(activity, request);
	}
}

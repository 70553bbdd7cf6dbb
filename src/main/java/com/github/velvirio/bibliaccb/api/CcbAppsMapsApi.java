/*
 * Fetches the map list as a JSON array and reports a map download to the server. Each method
 * builds its address with CcbAppsApi.url and hands the work to CcbAppsApi, using the stored
 * activity.
 */
package com.github.velvirio.bibliaccb.api;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonArray;

import org.json.JSONArray;

public class CcbAppsMapsApi extends Activity {

	private Activity activity;
	private SessionApplication sessionApp;

	public CcbAppsMapsApi(Activity activity, SessionApplication sessionApp) {
		this.activity = activity;
		this.sessionApp = sessionApp;
	}

	public void getAll(final AsyncResponseJsonArray asyncResponse) {

		String url = CcbAppsApi.url("https://server.example/maps.json?API_KEY");
		JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {

				asyncResponse.processFinish(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request reaches the caller as a null array, so callers must check for
				// null before reading it.
				asyncResponse.processFinish(null);
			}
		});

		CcbAppsApi.send(activity, request);
	}

  public void incrementDownloadMapQty(String mapId)
  {
    // The map id is appended after CcbAppsApi.url has handled the base address, so it does not
    // pass through that helper; nothing is reported back to the caller.
    String url = CcbAppsApi.url("https://server.example/maps/increment_qty_downloads?API_KEY&id=")+mapId;
    CcbAppsApi.postAndForget(activity, url);
  }
}

/*
 * Sends note changes for one verse, or a wipe of all of a user's notes, to the server.
 * syncVersicle builds a query string from the session user and the note and hands it to
 * CcbAppsApi.post along with the caller's callback. delete_all issues a Volley DELETE and reports
 * only success or failure as a boolean.
 */
package com.github.velvirio.bibliaccb.api;

import android.app.Activity;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Note;
import com.github.velvirio.bibliaccb.operation.NoteOperations;
import com.github.velvirio.bibliaccb.utils.AsyncResponse;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.Util;

public class CcbAppsNotesApi extends Activity {
	private Activity activity;
	private Util util = null;

	private NoteOperations noteOperations;

	public CcbAppsNotesApi(Activity activity) {
		this.activity = activity;
		this.util = new Util(this.activity);
	}

	public void syncVersicle(
			final AsyncResponseJsonObject asyncResponse,
			final SessionApplication mSession,
			String type, Note note) {

		// The field is replaced on every sync call, and no method in this class reads it.
		noteOperations = new NoteOperations(mSession, activity);

		// adding user_id
		String url = CcbAppsApi.url("https://server.example/bible_notes/sync_note.json?API_KEY")
				+ "&user_id=" + mSession.getUserId();

		url += "&book="+note.getBookName();
		url += "&chapter="+note.getChapterNumber();
		url += "&versicle="+note.getVersicleNumber();
		// Only the description is URI-encoded; book name, chapter and verse are appended as they
		// come.
		url += "&annotation="+Uri.encode(note.getDescription());
		// Any type other than "save" requests a delete, so passing "Save" with a capital letter
		// deletes the note.
		url += ("save".equals(type) ? "&save=1" : "&delete=1");

		// All note data travels in the query string.
		CcbAppsApi.post(activity, url, asyncResponse);
	}

	public void delete_all(
		final int user_id, final AsyncResponse asyncResponse) {
		String url = CcbAppsApi.url("https://server.example/bible_notes/destroy_all.json?API_KEY") + "&user_id=" + user_id;

		// Creating volley request for delete.
		StringRequest request = new StringRequest(Request.Method.DELETE, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					asyncResponse.processFinish(true);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The response body is ignored on success, and any Volley error maps to false.
					asyncResponse.processFinish(false);
				}
			});

		CcbAppsApi.send(activity, request);
	}

}

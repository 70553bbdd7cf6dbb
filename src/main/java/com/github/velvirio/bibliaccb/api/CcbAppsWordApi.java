/*
 * Creates, updates and deletes a user's words on the server. createOrUpdateWord puts every field
 * into the query string and posts it through CcbAppsApi.post. delete and delete_all build Volley
 * DELETE requests that report only true or false to the caller.
 */
package com.github.velvirio.bibliaccb.api;

import android.app.Activity;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Word;
import com.github.velvirio.bibliaccb.utils.AsyncResponse;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;

public class CcbAppsWordApi {
	private Activity activity;

	public CcbAppsWordApi(Activity activity) {
		this.activity = activity;
	}

	public void createOrUpdateWord(
		final AsyncResponseJsonObject asyncResponseJsonObject, final SessionApplication mSession, Word word) {
		String url;

		// A positive id is sent so the same create_update address can match an existing word; ids
		// of zero or below are left out.
		if (word.getId() > 0) {
			url = CcbAppsApi.url("https://server.example/words/create_update.json?API_KEY")+"&id="+word.getId();
		} else {
			url = CcbAppsApi.url("https://server.example/words/create_update.json?API_KEY");
		}

		url += "&user_id=" + mSession.getUserId();
		url += "&church_id=" + word.getChurchId();
		url += "&book_ordination=" + word.getBookOrdination();

		url += "&chapter=" + word.getChapter();
		url += "&versicle_from=" + word.getVersicleFrom();
		url += "&versicle_to=" + word.getVersicleTo();

		// Only the free-text message and preacher are URI-encoded; the other fields are appended
		// as their plain string form.
		url += "&message=" + Uri.encode(word.getMessage());
		url += "&preacher=" + Uri.encode(word.getPreacher());

		url += "&public_type=" + word.getPublicType();
		url += "&sent_date=" + word.getSentDate();

		// Every field goes in the query string; the callback gets the server's response object, or
		// null on error.
		CcbAppsApi.post(activity, url, asyncResponseJsonObject);
	}

	public void delete(final int word_id, final AsyncResponse asyncResponse) {
		// The id goes in the path rather than the query: id 42 appends "42.json?" to what
		// CcbAppsApi.url returns, followed by the key parameter.
		String url = CcbAppsApi.url("https://server.example/words/")+ word_id + ".json?"
			+ "API_KEY";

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
				asyncResponse.processFinish(false);
			}
		});

		CcbAppsApi.send(activity, request);
	}

	/**
	 * Removes all of the given user's words in one request, selecting them by user_id in the query
	 * rather than by a path id.
	 */
	public void delete_all(
		final int user_id, final AsyncResponse asyncResponse) {
		String url = CcbAppsApi.url("https://server.example/words/destroy_all.json?API_KEY") + "&user_id=" + user_id;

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
				asyncResponse.processFinish(false);
			}
		});

		CcbAppsApi.send(activity, request);
	}

}

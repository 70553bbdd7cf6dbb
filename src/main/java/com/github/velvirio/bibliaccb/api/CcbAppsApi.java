package com.github.velvirio.bibliaccb.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.android.billingclient.api.Purchase;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Favorite;
import com.github.velvirio.bibliaccb.model.Note;
import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.github.velvirio.bibliaccb.model.Word;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonArray;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account, sync, messages and subscription calls to the app's own server. Every callback fires
 * once: with the server's answer on success, or with null on any network or parse error.
 */
public class CcbAppsApi {

	private static final String BACKEND = "https://server.example/";

	private static RequestQueue queue;

	private Activity activity;
	private SessionApplication sessionApp;

	public CcbAppsApi(Activity activity, SessionApplication sessionApp) {
		this.activity = activity;
		this.sessionApp = sessionApp;
	}

	/**
	 * Points a URL of the backend (https://server.example/) at the system property
	 * bibliaccb.backend, and a URL of any other host (the media host and the map images) at
	 * bibliaccb.media, e.g. http://127.0.0.1:8080/. Without the property the URL stays as it is.
	 */
	public static String url(String url) {
		String base = System.getProperty(url.startsWith(BACKEND) ? "bibliaccb.backend" : "bibliaccb.media");
		return base == null ? url : base.replaceAll("/+$", "") + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	/**
	 * Fetches the companion apps and their central messages: {"apps":[...],"random":n}.
	 */
	public void getAppsMessages(final AsyncResponseJsonObject asyncResponse) {
		String url = url(BACKEND + "apps.json?API_KEY");
		send(activity, new JsonObjectRequest(Request.Method.GET, url, null, listener(asyncResponse), errorListener(asyncResponse)));
	}

	/**
	 * Reports a subscription to the server, fire-and-forget. Status 1 is an active subscription,
	 * 2 a cancelled one, which comes without a purchase.
	 */
	public void postSubscription(Purchase purchase, int status) {
		String url = url(BACKEND + "subscriptions/create.json?API_KEY")
				+ "&user_id=" + sessionApp.getUserId()
				+ "&status=" + status;
		if (sessionApp.getSubscribeType() != null) {
			url += "&subscription_type_id=" + sessionApp.getTypeIdByName();
			url += "&paid_value=" + Uri.encode(sessionApp.getPaidValue());
		}
		if (purchase != null) {
			url += "&sku=" + Uri.encode(purchase.getSku());
			url += "&order_id=" + Uri.encode(purchase.getOrderId());
			url += "&purchase_token=" + Uri.encode(purchase.getPurchaseToken());
			url += "&purchase_time=" + purchase.getPurchaseTime();
		}
		postAndForget(activity, url);
	}

	/**
	 * Sends the given favourites, notes, words and reading progress in one JSON body, and asks
	 * back, for each flag that is true, the whole list the server holds for the user under
	 * "favorites", "notes", "words" and "progresses".
	 */
	public void saveAll(final AsyncResponseJsonObject asyncResponse, List<Favorite> favorites, List<Note> notes,
			List<Word> words, List<ReadingProgress> progresses, boolean getFavorites, boolean getNotes,
			boolean getWords, boolean getProgresses) {
		JSONObject body = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (Favorite favorite : favorites) {
				// book_id is one-based, ordination zero-based.
				array.put(new JSONObject().put("book_id", favorite.getOrdination() + 1)
						.put("chapter", favorite.getChapter()).put("versicle", favorite.getVersicleNumber()));
			}
			body.put("favorites", array);

			array = new JSONArray();
			for (Note note : notes) {
				array.put(new JSONObject().put("book_id", note.getOrdination() + 1)
						.put("chapter", note.getChapterNumber()).put("versicle", note.getVersicleNumber())
						.put("note", note.getDescription()));
			}
			body.put("notes", array);

			array = new JSONArray();
			for (Word word : words) {
				array.put(new JSONObject().put("id", word.getId()).put("church_id", word.getChurchId())
						.put("book_ordination", word.getBookOrdination()).put("chapter", word.getChapter())
						.put("versicle_from", word.getVersicleFrom()).put("versicle_to", word.getVersicleTo())
						.put("message", word.getMessage()).put("preacher", word.getPreacher())
						.put("public_type", word.getPublicType()).put("sent_date", word.getSentDate()));
			}
			body.put("words", array);

			array = new JSONArray();
			for (ReadingProgress progress : progresses) {
				// "[1, 2, 3]" becomes "1,2,3", as in CcbAppsReadingProgress.
				array.put(new JSONObject().put("book_ordination", progress.getOrdination())
						.put("chapters", progress.getChapters().toString().replaceAll("\\[|\\]| ", "")));
			}
			body.put("progresses", array);
		} catch (Exception e) {
			asyncResponse.processFinish(null);
			return;
		}

		String url = url(BACKEND + "users/save_all.json?API_KEY")
				+ "&user_id=" + sessionApp.getUserId()
				+ "&return_favorites=" + (getFavorites ? 1 : 0)
				+ "&return_notes=" + (getNotes ? 1 : 0)
				+ "&return_words=" + (getWords ? 1 : 0)
				+ "&return_progresses=" + (getProgresses ? 1 : 0);
		send(activity, new JsonObjectRequest(Request.Method.POST, url, body, listener(asyncResponse), errorListener(asyncResponse)));
	}

	/**
	 * Lists the churches the user marked as visited: [{"church_id","neighbor","church":{"city":
	 * {"name","state":{"name"}}}}].
	 */
	public void getVisitedChurches(final AsyncResponseJsonArray asyncResponse) {
		String url = url(BACKEND + "users/visited_churches.json?API_KEY") + "&user_id=" + sessionApp.getUserId();
		send(activity, new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				asyncResponse.processFinish(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				asyncResponse.processFinish(null);
			}
		}));
	}

	/**
	 * Asks the server to e-mail a login code, creating the user on first use. Answers
	 * {"user":{...}}.
	 */
	public void postValidationCode(final AsyncResponseJsonObject asyncResponse, String email) {
		String url = url(BACKEND + "users/validation_code.json?API_KEY") + "&email=" + Uri.encode(email);
		post(activity, url, asyncResponse);
	}

	/**
	 * Answers {"user":{"id","name","email"},"bibliaPremium"} for the right code, and a null user
	 * otherwise.
	 */
	public void confirmValidationCode(final AsyncResponseJsonObject asyncResponse, String email, String code) {
		String url = url(BACKEND + "users/confirm_code.json?API_KEY")
				+ "&email=" + Uri.encode(email) + "&code=" + Uri.encode(code);
		post(activity, url, asyncResponse);
	}

	public void postUpdateColumn(final AsyncResponseJsonObject asyncResponse, int userId, String column, String value) {
		String url = url(BACKEND + "users/update_column.json?API_KEY")
				+ "&id=" + userId + "&column=" + Uri.encode(column) + "&value=" + Uri.encode(value);
		post(activity, url, asyncResponse);
	}

	/**
	 * Creates or updates the user of this e-mail and answers {"id","bibliaPremium"}.
	 */
	public void postUser(final AsyncResponseJsonObject asyncResponse, String email, String name, String photo,
			String googleId, int loginType) {
		String url = url(BACKEND + "users/create_update.json?API_KEY")
				+ "&email=" + Uri.encode(email)
				+ "&name=" + Uri.encode(name)
				+ "&photo=" + Uri.encode(photo)
				+ "&google_id=" + Uri.encode(googleId)
				+ "&login_type=" + loginType;
		post(activity, url, asyncResponse);
	}

	/**
	 * Volley sends a POST because the body is not null; everything travels in the query string.
	 */
	static void post(Context context, String url, AsyncResponseJsonObject asyncResponse) {
		send(context, new JsonObjectRequest(url, new JSONObject(new HashMap()), listener(asyncResponse), errorListener(asyncResponse)));
	}

	/**
	 * A POST whose answer nobody reads.
	 */
	static void postAndForget(Context context, String url) {
		send(context, new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}));
	}

	private static Response.Listener<JSONObject> listener(final AsyncResponseJsonObject asyncResponse) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				asyncResponse.processFinish(response);
			}
		};
	}

	private static Response.ErrorListener errorListener(final AsyncResponseJsonObject asyncResponse) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				asyncResponse.processFinish(null);
			}
		};
	}

	/**
	 * One queue for every call: each new queue starts dispatcher threads that are never stopped.
	 */
	static void send(Context context, Request<?> request) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context);
		}
		queue.add(request);
	}
}

/*
 * Synchronises a user's reading progress with the server. Progress for one book is sent in the
 * query string, with its chapters joined into a comma list. A whole list of books is posted as a
 * JSON array body, and the reply is read by a custom parser. Deletion removes either all of the
 * user's progress or one book's. Each request goes to CcbAppsApi.send with the stored activity,
 * and each callback receives null or false when Volley reports an error.
 */
package com.github.velvirio.bibliaccb.api;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.github.velvirio.bibliaccb.utils.AsyncResponse;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonArray;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CcbAppsReadingProgress {
	private Activity activity;

	public CcbAppsReadingProgress(Activity activity) {
		this.activity = activity;
	}
  public void createOrUpdate(final AsyncResponseJsonObject asyncResponseJsonObject, final SessionApplication mSession, ReadingProgress readingProgress) {
    String url = CcbAppsApi.url("https://server.example/reading_progresses/create_update.json?API_KEY")
        +"&user_id=" + mSession.getUserId();

    url += "&book_ordination="+readingProgress.getOrdination();
    // An empty chapter list leaves the chapters parameter out entirely rather than sending an
    // empty value.
    if (readingProgress.getChapters().size() > 0) {
      String chapters = Arrays.toString(readingProgress.getChapters().toArray());
      // Arrays.toString gives "[1, 3, 7]"; stripping the brackets and spaces yields "1,3,7", which
      // is the form put in the URL.
      chapters = chapters.replaceAll("\\[|\\]","").replaceAll(" ","");
      url += "&chapters="+chapters;
    }

    // Passing a non-null, empty JSON object as the body makes Volley's JsonObjectRequest use POST,
    // while all the data stays in the URL.
    JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
        new JSONObject(new HashMap()),
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            asyncResponseJsonObject.processFinish(response);
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        asyncResponseJsonObject.processFinish(null);
      }
    });

    CcbAppsApi.send(activity, jsonObjReq);
  }

  public void syncList(
      final AsyncResponseJsonArray asyncResponseJsonArray, List<ReadingProgress> readingProgressList,
      final SessionApplication mSession
  ) {
    JSONArray readingProgressArray = new JSONArray();
    for (ReadingProgress readingProgress : readingProgressList) {
      JSONObject readingProgressOb = new JSONObject();
      // If building one entry throws, only that book is dropped from the array; the others are
      // still sent.
      try {
        readingProgressOb.put("book_ordination", readingProgress.getOrdination());
        // Chapters are flattened the same way as in createOrUpdate, but an empty list becomes an
        // empty string here ("[]" stripped) instead of being left out.
        String chapters = Arrays.toString(readingProgress.getChapters().toArray());
        chapters = chapters.replaceAll("\\[|\\]","").replaceAll(" ","");
        readingProgressOb.put("chapters", chapters);
        readingProgressArray.put(readingProgressOb);
      } catch (Exception ignore) {// usually exception never happen
      }
    }

    String url = CcbAppsApi.url("https://server.example/reading_progresses/sync.json?API_KEY")
        +"&user_id=" + mSession.getUserId();

    // Unlike createOrUpdate, the progress data travels in the POST body, and only the user id is
    // carried in the URL.
    JsonArrayRequest req = new JsonArrayRequest(Request.Method.POST, url,
        readingProgressArray,
        new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray response) {
            asyncResponseJsonArray.processFinish(response);
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        VolleyLog.e("Error: ", error.getMessage());
        asyncResponseJsonArray.processFinish(null);
      }
    }) {

      /**
       * Sends no extra request headers
       */
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns an empty, mutable map, so no headers are added to the request.
        HashMap<String, String> headers = new HashMap<String, String>();
        return headers;
      }

      @Override
      protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        JSONArray jsonArray = new JSONArray();
        // A null response skips parsing. Bytes that are not a JSON array become a ParseError,
        // which Volley routes to the error listener above, so the callback gets null.
        if (response != null) {
          try {
            // The charset is taken from the Content-Type header, falling back to Volley's default
            // when none is given.
            String jsonString = new String(response.data,
                HttpHeaderParser.parseCharset(response.headers));
            jsonArray = new JSONArray(jsonString);
          } catch (Exception e) {
            return Response.error(new ParseError(e));
          }
        }
        return Response.success(jsonArray,
            HttpHeaderParser.parseCacheHeaders(response));
      }
    };

    CcbAppsApi.send(activity, req);
  }

  public void deleteAll(final int userId, final int bookOrdination, final AsyncResponse asyncResponse) {
    String url = CcbAppsApi.url("https://server.example/reading_progresses/destroy_all.json?API_KEY") +"&user_id=" + userId;
    // A value of -1 means no book filter, so all of the user's reading progress is deleted; any
    // other value limits deletion to that book ordination.
    if (bookOrdination != -1) {
      url += "&book_ordination="+bookOrdination;
    }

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

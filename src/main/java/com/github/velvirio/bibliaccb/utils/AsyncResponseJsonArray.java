/*
 * Single-method callback through which a JSONArray output reaches its implementer.
 */
package com.github.velvirio.bibliaccb.utils;

import org.json.JSONArray;

public interface AsyncResponseJsonArray {
    void processFinish(JSONArray output);
}

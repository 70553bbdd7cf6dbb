/*
 * Single-method callback through which a JSONObject output reaches its implementer.
 */
package com.github.velvirio.bibliaccb.utils;

import org.json.JSONObject;

public interface AsyncResponseJsonObject {
    void processFinish(JSONObject output);
}

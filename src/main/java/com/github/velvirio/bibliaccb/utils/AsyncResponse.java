/*
 * Single-method callback through which a Boolean output reaches its implementer.
 */
package com.github.velvirio.bibliaccb.utils;

public interface AsyncResponse {
    void processFinish(Boolean output);
}

/*
 * Exposes one permission name as a constant in a nested class.
 */
package com.github.velvirio.bibliaccb;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.github.velvirio.bibliaccb.permission" +
                ".C2D_MESSAGE";
    }
}

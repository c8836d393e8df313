package com.ralrarel.sdk.beans;

/**
 * the net work type
 *
 */
public enum NetWorkType {
    /**
     * NONE means there is no network connection.
     */
    NONE,
    WIFI,
    MOBILE,
    OTHER;
}

// Stand-in for the search SDK's result codes; the real ones come from a server.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}

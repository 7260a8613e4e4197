package com.taobao.phenix.request;

/**
 * Stand-in for the Phenix image loader's scheme helper: names a drawable resource as an image URL.
 */
public final class SchemeInfo {

    /** Scheme of the URLs wrapRes makes; JKUrlImageView reads them. */
    public static final String RES_SCHEME = "res";

    private SchemeInfo() {
    }

    /** "res://&lt;id&gt;" for a drawable id. */
    public static String wrapRes(int resId) {
        return RES_SCHEME + "://" + resId;
    }
}

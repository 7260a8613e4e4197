package com.taobao.mobile.dipei.util;

/**
 * Stand-in for the host app's Constants: the screen size in pixels, set by
 * com.taobao.alijk.GlobalConfig when the application starts (0 before that).
 */
public class Constants {

    public static int screen_width;
    public static int screen_height;
}

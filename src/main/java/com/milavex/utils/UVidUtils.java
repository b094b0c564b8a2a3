/*
 * Checks whether a path ends in one of three fixed video extensions, and whether a View is showing
 * on screen. isVideo tries each extension in turn through mediaType, which compares the text from
 * the last dot onward.
 */
package com.milavex.utils;

import android.graphics.Rect;
import android.view.View;

public class UVidUtils {

    private static String mp4 = ".mp4";
    private static String mov = ".mov";
    private static String mkv = ".mkv";

    public static boolean isVideo(String path) {
        if (mediaType(path, mp4)) {
            return true;
        }
        if (mediaType(path, mov)) {
            return true;
        }
        if (mediaType(path, mkv)) {
            return true;
        }
        return false;
    }

    public static boolean mediaType(String path, String type) {
        // 注意：我这里的type字符串包括了“.”  也就是说：我这type=.mp4


        if (path == null)
            return false;

        if (type == null)
            return false;

        if ("".equals(path))
            return false;

        if ("".equals(type))
            return false;

        if (path.length() == 0)
            return false;

        if (type.length() == 0)
            return false;

        if (path.length() < type.length())
            return false;

        // Only the suffix from the last "." counts: "a.b.mp4" yields ".mp4".
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex < 0)
            return false;

        // The comparison is case-sensitive, so "clip.MP4" gives ".MP4" and matches none of the
        // lowercase extensions.
        String mediaType = path.substring(dotIndex);

        if (mediaType.equals(type) && (path.contains(mkv) || path.contains(mov) || path.contains(mp4))) {
            return true;
        }

        return false;
    }

    //判断这个View到底可不可见
    public static boolean isVisible(View view) {
        Rect rect = new Rect();
        // getLocalVisibleRect is true when some part of the view is visible; the filled rect is
        // discarded.
        boolean visible = view.getLocalVisibleRect(rect);
        return visible;
    }

}

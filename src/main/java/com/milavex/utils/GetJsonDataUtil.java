/*
 * Reads a named asset file through the Context's AssetManager and returns its whole text as a
 * single String.
 */
package com.milavex.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetJsonDataUtil {

    /**
     * 读取文件并返回String
     * @param context Context
     * @param fileName assets中的文件名
     * @return String
     */
    public static String getJson(Context context ,String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine strips line endings and none are added back, so lines are joined
                // directly: "{" then "}" gives "{}".
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // A missing or unreadable asset prints a trace and returns what was read so far,
            // possibly empty.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

}

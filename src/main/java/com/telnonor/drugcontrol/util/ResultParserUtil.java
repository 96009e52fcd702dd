/*
 * Turns JSON text into objects with one shared Gson, logging a parse failure and returning null
 * instead of throwing.
 */
package com.telnonor.drugcontrol.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * JSON解析, 不是该JSON时返回null
 */
public class ResultParserUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parseJSON(String json, TypeToken<T> typeToken) {
        try {
            return GSON.fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            LogUtil.getLog(e.getMessage());
            return null;
        }
    }

    public static <T> T parseJSON(String json, Class<T> clazz) {
        // Generic targets such as ResultDataVo<User> need the TypeToken overload, since a Class
        // loses the type argument.
        return parseJSON(json, TypeToken.get(clazz));
    }
}

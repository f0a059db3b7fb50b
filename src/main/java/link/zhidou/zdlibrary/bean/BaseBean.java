/*
 * Shares one Gson instance across the beans; fromJson parses a JSON string into the given class.
 */
package link.zhidou.zdlibrary.bean;

import com.google.gson.Gson;

/**
 * Base of the Gson beans.
 */
public class BaseBean {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}

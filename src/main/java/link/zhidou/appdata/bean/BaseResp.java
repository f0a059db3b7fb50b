package link.zhidou.appdata.bean;

import com.google.gson.Gson;

/**
 * Base of the app's Gson beans; JSON keys map to field names unchanged.
 */
public class BaseResp {
    private static final Gson GSON = new Gson();

    /**
     * The shared Gson of the beans.
     */
    public static Gson getGson() {
        return GSON;
    }
}

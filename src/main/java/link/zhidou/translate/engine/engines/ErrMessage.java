/*
 * Splits a server error description into a numeric code and a message. JSON is tried first, then a
 * code found in plain text; every input, even null or empty, yields an object, with -1 meaning no
 * code was found.
 */
package link.zhidou.translate.engine.engines;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器错误信息（放在 gRPC 状态描述中）。描述是 JSON {"code":8,"msg":"..."}，或以错误码开头的文字。
 */
public class ErrMessage {

    /**
     * Takes the first run of digits after any non-digits: "error 8: quota" gives 8.
     */
    private static final Pattern LEADING_CODE = Pattern.compile("^\\D*?(\\d+)");

    private final int mCode;
    private final String mMsg;

    private ErrMessage(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    /**
     * Parses the description; a description without a code gives code -1.
     */
    public static ErrMessage from(String description) {
        if (TextUtils.isEmpty(description)) {
            return new ErrMessage(-1, "");
        }
        try {
            // Text that is not a JSON object, or lacks a numeric "code", throws here and falls
            // through to the text parse; a missing "msg" keeps the whole description.
            JsonObject json = JsonParser.parseString(description).getAsJsonObject();
            String msg = json.has("msg") ? json.get("msg").getAsString() : description;
            return new ErrMessage(json.get("code").getAsInt(), msg);
        } catch (RuntimeException notJson) {
            Matcher matcher = LEADING_CODE.matcher(description);
            if (matcher.find()) {
                try {
                    // Digits beyond the int range, such as "99999999999", make parseInt throw, so
                    // the result falls back to -1.
                    return new ErrMessage(Integer.parseInt(matcher.group(1)), description);
                } catch (NumberFormatException ignored) {
                    // too long for a code
                }
            }
            return new ErrMessage(-1, description);
        }
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}

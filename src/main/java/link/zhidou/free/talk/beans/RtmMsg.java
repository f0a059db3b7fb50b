/*
 * Carries one message's sender alias, text, language, language code, type, translation and flags.
 * Two helpers scan a raw string for "isFinal" and look at the text after the first occurrence for
 * a 1 or 0: one only tests for it, the other sets isFinal from it.
 */
package link.zhidou.free.talk.beans;

import android.text.TextUtils;

import link.zhidou.appdata.bean.BaseResp;

public class RtmMsg extends BaseResp {

    private String alias;

    private String text;

    private String language;

    private String languageCode;

    private String type;

    private String translate;
    /**
     * 是否为最终说话内容
     */
    private boolean isFinal;

    /**
     * A boxed Boolean, so getVideo returns null when no value was ever set.
     */
    private Boolean isVideo;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getText() {
        return text;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean aFinal) {
        isFinal = aFinal;
    }

    /**
     * 判断文本中isFinal之后的值是否为数字形式(1或0)
     */
    public boolean isNumberType(String text) {
        if (text.contains("isFinal")) {
            String[] split = text.split("isFinal");
            if (split.length > 1) {
                String value = split[1];
                if (!TextUtils.isEmpty(value) && (value.contains("1") || value.contains("0"))) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 根据文本中isFinal之后的1或0还原isFinal值
     */
    public void resetIsFinal(String text) {
        if (text.contains("isFinal")) {
            String[] split = text.split("isFinal");
            if (split.length > 1) {
                String value = split[1];
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains("1")) {
                        isFinal = true;
                        return;
                    } else if (value.contains("0")) {
                        isFinal = false;
                        return;
                    }
                }
            }
        }
        return;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Boolean getVideo() {
        return isVideo;
    }

    public String getType() {
        return type;
    }

    public String getTranslate() {
        return translate;
    }

}

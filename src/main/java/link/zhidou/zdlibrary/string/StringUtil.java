package link.zhidou.zdlibrary.string;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The bytes as two-digit upper-case hex joined by the separator; "" for null.
     */
    public static String toHexString(byte[] bytes, String separator) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The text without punctuation, symbols and white space; null stays null.
     */
    public static String removeSymbols(String text) {
        return text == null ? null : text.replaceAll("[\\p{P}\\p{S}\\p{Z}\\s]+", "");
    }
}

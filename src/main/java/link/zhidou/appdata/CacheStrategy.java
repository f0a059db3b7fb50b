package link.zhidou.appdata;

/**
 * Where DataManager takes a device login from.
 */
public enum CacheStrategy {
    /**
     * The backend first; the last login it accepted only when the backend cannot be reached.
     */
    NETWORK_PRIOR
}

package link.zhidou.translate.engine.engines;

/**
 * 向引擎提供云端凭证。没有已登录设备时返回 null。
 */
public interface CredentialProvider {

    /**
     * Credential for the given engine role.
     */
    Credential provide(String role);

    /**
     * Credential for realtime engines.
     */
    Credential provideRtCredential(String role);

    /**
     * Credential for realtime translation engines.
     */
    Credential provideRttCredential(String role);
}

package link.zhidou.zdlibrary.blt.device;

/**
 * A protocol that runs over a {@link ConnectionDual}, bond plus GATT link plus login.
 */
public interface ProtocolDual extends Protocol<ConnectionDual> {

    /**
     * The login result of the device this protocol talks to.
     */
    LoginResult getDeviceLoginResp();
}

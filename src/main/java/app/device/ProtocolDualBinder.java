package app.device;

import link.zhidou.zdlibrary.blt.device.Connection;
import link.zhidou.zdlibrary.blt.device.ConnectionDual;
import link.zhidou.zdlibrary.blt.device.ProtocolDual;

/**
 * Binds a generic {@link Connection} to a {@link ProtocolDual}; the connection must be a
 * {@link ConnectionDual}.
 */
public final class ProtocolDualBinder {

    public static void bindConnection(
            ProtocolDual protocol, Connection connection) {
        // Throws ClassCastException unless the connection is a ConnectionDual. A null connection
        // passes the cast.
        protocol.setConnection((ConnectionDual) connection);
    }
}

/*
 * Default protocol hooks that ignore the given protocol: an empty list and a clear step that does
 * nothing.
 */
package app.device;

import java.util.Collections;
import java.util.List;

import link.zhidou.zdlibrary.blt.device.Protocol;

/** Default protocol hooks. */
public final class ProtocolHelper {

    public static List getEmptyList(Protocol protocol) {
        // The shared empty list is immutable, so adding to it throws.
        return Collections.emptyList();
    }

    public static void clearProtocol(Protocol protocol) {
        // Default no-op.
    }
}

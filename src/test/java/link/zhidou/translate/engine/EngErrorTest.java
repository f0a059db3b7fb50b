/*
 * Checks how EngError.fromException turns a throwable into an error code, given a fallback code.
 * Server codes are read from a gRPC status description, written either as JSON with a code field
 * or as a leading number and colon, under more than one status code. Other errors are recognised
 * by exception type, looking through the cause chain for an expired certificate, and anything
 * unrecognised gives back the fallback.
 */
package link.zhidou.translate.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateExpiredException;

import javax.net.ssl.SSLHandshakeException;

import io.grpc.Status;
import io.grpc.StatusException;
import org.xutils.ex.DbException;

/**
 * EngError.fromException: server codes carried in gRPC status, clock and network errors.
 */
public class EngErrorTest {

    /**
     * Puts the description in an UNAUTHENTICATED status, thrown as a runtime exception, with
     * ERR_UNKNOWN as fallback, so the cases below differ only in the text.
     */
    private static EngError fromServer(String description) {
        return EngError.fromException(Status.UNAUTHENTICATED.withDescription(description).asRuntimeException(),
                EngError.ERR_UNKNOWN);
    }

    @Test
    public void serverCodesInTheStatusDescription() {
        assertEquals(EngError.ERR_AUTH_EXPIRED, fromServer("{\"code\":2,\"msg\":\"token expired\"}"));
        // Codes 2 and 7 both map to ERR_AUTH_EXPIRED.
        assertEquals(EngError.ERR_AUTH_EXPIRED, fromServer("{\"code\":7}"));
        assertEquals(EngError.ERR_RESOURCE_EXHAUSTED, fromServer("{\"code\":8}"));
        // The code may also lead plain text as a number and a colon.
        assertEquals(EngError.ERR_DEVICE_ILLEGAL, fromServer("9: device not licensed"));
        assertEquals(EngError.ERR_UNAUTHENTICATED, fromServer("{\"code\":6011}"));
        // Code 1 and a null description match nothing and fall back to ERR_UNKNOWN.
        assertEquals(EngError.ERR_UNKNOWN, fromServer("{\"code\":1}"));
        assertEquals(EngError.ERR_UNKNOWN, fromServer(null));
        // The checked StatusException form with a RESOURCE_EXHAUSTED status maps the same way as
        // the runtime form.
        assertEquals(EngError.ERR_RESOURCE_EXHAUSTED, EngError.fromException(
                new StatusException(Status.RESOURCE_EXHAUSTED.withDescription("{\"code\":8}")), EngError.ERR_UNKNOWN));
    }

    @Test
    public void clockNetworkAndDatabaseErrors() {
        SSLHandshakeException handshake = new SSLHandshakeException("bad certificate");
        // The expired certificate lies two causes below the handshake error, and three below the
        // outer IOException of the next line.
        handshake.initCause(new IOException(new CertificateExpiredException()));
        assertEquals(EngError.ERR_INVALID_TIME, EngError.fromException(new IOException(handshake), EngError.ERR_UNKNOWN));
        assertEquals(EngError.ERR_INVALID_TIME, EngError.fromException(handshake, EngError.ERR_UNKNOWN));
        assertEquals(EngError.ERR_INVALID_TIME,
                EngError.fromException(new IOException(new CertificateExpiredException()), EngError.ERR_UNKNOWN));
        // Unknown host and socket timeout each map to their own network code.
        assertEquals(EngError.ERR_NETWORK_UNKNOWN_HOST, EngError.fromException(new UnknownHostException(), EngError.ERR_UNKNOWN));
        assertEquals(EngError.ERR_NETWORK_TIMEOUT, EngError.fromException(new SocketTimeoutException(), EngError.ERR_UNKNOWN));
        assertEquals(EngError.ERR_DATABASE, EngError.fromException(new DbException("locked"), EngError.ERR_UNKNOWN));
        // A plain IOException with no known cause returns whatever fallback is passed, here
        // ERR_INITIALIZE.
        assertEquals(EngError.ERR_INITIALIZE, EngError.fromException(new IOException(), EngError.ERR_INITIALIZE));
    }
}

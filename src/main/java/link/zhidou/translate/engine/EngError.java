/*
 * Lists the engine's error kinds, each pairing a numeric code with a string resource, and maps
 * exceptions onto them. fromException checks gRPC status exceptions first, reading a numeric code
 * from the status description through ErrMessage, then certificate failures tied to the clock,
 * then network and database exceptions, and falls back to the caller's default. A constant can
 * carry a free-text detail set through extraMsg, which getExtraMsg returns or replaces with the
 * constant name.
 */
package link.zhidou.translate.engine;

import android.text.TextUtils;

import io.grpc.Status;
import io.grpc.StatusException;
import io.grpc.StatusRuntimeException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

import javax.net.ssl.SSLHandshakeException;

import link.zhidou.translate.engine.engines.ErrMessage;

import org.xutils.ex.DbException;

import retrofit2.HttpException;

/**
 * 定义语音处理的所有异常
 *
 */
public enum EngError {

    // =============通用======================
    ERR_UNKNOWN(-1, R.string.tranenE_ERR_UNKNOWN),
    ERR_NONE(0, R.string.tranenE_ERR_NONE),

    /**
     * The status mapping treats every code from 2 through 7 as ERR_AUTH_EXPIRED, so ERR_AUTH_OTHER
     * is never returned from a gRPC status.
     */
    ERR_AUTH_EXPIRED(2, R.string.tranenE_ERR_AUTH_EXPIRED),
    ERR_AUTH_OTHER(7, R.string.tranenE_ERR_AUTH_OTHER),

    ERR_RESOURCE_EXHAUSTED(8, R.string.tranenE_ERR_RESOURCE_EXHAUSTED),
    ERR_DEVICE_ILLEGAL(9, R.string.tranenE_ERR_DEVICE_ILLEGAL),

    /**
     * Shares its message resource with ERR_DEVICE_ILLEGAL but keeps its own code, 6011, which
     * fromDogApiStatus matches exactly.
     */
    ERR_UNAUTHENTICATED(6011, R.string.tranenE_ERR_DEVICE_ILLEGAL),

    ERR_INITIALIZE(10000, R.string.tranenE_ERR_INITIALIZE),
    ERR_INVALID_SERVER_DATA(10010, R.string.tranenE_ERR_INVALID_SERVER_DATA),
    ERR_INVALID_TIME(10020, R.string.tranenE_ERR_INVALID_TIME),
    ERR_NETWORK_ACCESS(10030, R.string.tranenE_ERR_NETWORK_ACCESS),
    ERR_NETWORK_UNKNOWN_HOST(10040, R.string.tranenE_ERR_NETWORK_UNKNOWN_HOST),
    ERR_NETWORK_TIMEOUT(10050, R.string.tranenE_ERR_NETWORK_TIMEOUT),
    ERR_DATABASE(10060, R.string.tranenE_ERR_DATABASE),

    // =============录音======================
    ERR_RECORD_OPEN(20010, R.string.tranenE_ERR_RECORD_OPEN),
    ERR_RECORD_CACHE_FILE(20020, R.string.tranenE_ERR_RECORD_CACHE_FILE),
    ERR_RECORD_OTHER(20030, R.string.tranenE_ERR_RECORD_OTHER),

    // =============语音识别======================
    ERR_STT_UNKNOWN(30010, R.string.tranenE_ERR_STT_UNKNOWN),
    ERR_STT_NOT_SPEAKING(30020, R.string.tranenE_ERR_STT_NOT_SPEAKING),

    // =============语音翻译======================
    ERR_TRANS_UNKNOWN(40010, R.string.tranenE_ERR_TRANS_UNKNOWN),
    ERR_TRANS_GET_API_FAILED(40020, R.string.tranenE_ERR_TRANS_GET_API_FAILED),
    // =============合成播放======================
    ERR_TTS_UNKNOWN(50010, R.string.tranenE_ERR_TTS_UNKNOWN),
    ERR_TTS_NOT_SUPPORT(50020, R.string.tranenE_ERR_TTS_NOT_SUPPORT),
    ERR_TTS_CACHE_FILE(50030, R.string.tranenE_ERR_TTS_CACHE_FILE),

    // =============图片到文字======================
    ERR_OCR_UNKNOWN(50040, R.string.tranenE_ERR_OCR_UNKNOWN),

    // =============离线引擎相关======================
    ERR_ENGINE_OFFLINE_AUTH_ERROR(60010, R.string.tranenE_ERR_ENGINE_OFFLINE_AUTH_ERROR),
    ERR_ENGINE_OFFLINE_LOAD_ERROR(60010, R.string.tranenE_ERR_ENGINE_OFFLINE_LOAD_ERROR),

    ERR_STOP_ALL(1000000, R.string.tranenE_ERR_STOP_ALL),

    ;

    public final int errorCode;
    public final int errorMsgRes;
    /**
     * Mutable state on an enum constant: every user of the same constant sees the last text set on
     * it.
     */
    private String extraMsg;

    EngError(int errorCode, int msgRes) {
        this.errorCode = errorCode;
        this.errorMsgRes = msgRes;
    }

    /**
     * Returns the constant itself so the call can be chained, as in
     * ERR_TRANS_UNKNOWN.extraMsg(detail).
     */
    public EngError extraMsg(String extra) {
        extraMsg = extra;
        return this;
    }

    public String getExtraMsg() {
        // Null or empty text falls back to the constant name, e.g. "ERR_NETWORK_TIMEOUT".
        return TextUtils.isEmpty(extraMsg) ? name() : extraMsg;
    }

    /**
     * Follows getCause recursively until a throwable has none and returns that innermost one.
     */
    private static Throwable getRootCause(Throwable throwable) {
        if (throwable.getCause() == null) {
            return throwable;
        }
        return getRootCause(throwable.getCause());
    }

    private static boolean isSystemTimeInvalid(Throwable throwable) {
        // A handshake failure counts only when its innermost cause is a not-yet-valid or expired
        // certificate, the case mapped to ERR_INVALID_TIME.
        if (throwable instanceof SSLHandshakeException) {
            Throwable rootCause = getRootCause(throwable);
            if (rootCause instanceof CertificateNotYetValidException || rootCause instanceof CertificateExpiredException) {
                return true;
            }
        } else if (throwable instanceof CertificateNotYetValidException || throwable instanceof CertificateExpiredException) {
            return true;
        }
        return false;
    }

    /**
     * Order matters: gRPC status exceptions are mapped before anything else. The clock check looks
     * at the throwable itself and at its cause, and a null cause yields false. The throwable must
     * not be null. Anything unmatched returns defaultError.
     */
    public static EngError fromException(Throwable throwable, EngError defaultError) {
        // StatusRuntimeException and StatusException carry the same Status, so both go through
        // fromDogApiStatus and never reach the later checks, even when their cause is a network
        // error.
        if (throwable instanceof StatusRuntimeException) {
            return fromDogApiStatus(((StatusRuntimeException) throwable).getStatus(), defaultError);
        } else if (throwable instanceof StatusException) {
            return fromDogApiStatus(((StatusException) throwable).getStatus(), defaultError);
        } else if (isSystemTimeInvalid(throwable) || isSystemTimeInvalid(throwable.getCause())) {
            return ERR_INVALID_TIME;
        } else if (throwable instanceof UnknownHostException) {
            return ERR_NETWORK_UNKNOWN_HOST;
        } else if (throwable instanceof HttpException) {
            return ERR_NETWORK_ACCESS;
        } else if (throwable instanceof SocketTimeoutException) {
            return ERR_NETWORK_TIMEOUT;
        } else if (throwable instanceof DbException) {
            return ERR_DATABASE;
        }
        return defaultError;
    }

    private static EngError fromDogApiStatus(Status status, EngError defaultError) {
        if (status != null) {
            // The code read from the description is compared with the constants' own codes below.
            ErrMessage message = ErrMessage.from(status.getDescription());
            // Range 2..7 inclusive, so a code of 5 returns ERR_AUTH_EXPIRED; 9, 8 and 6011 map to
            // their own constants, and any other code or a null status returns defaultError.
            if (message.getCode() >= ERR_AUTH_EXPIRED.errorCode && message.getCode() <= ERR_AUTH_OTHER.errorCode) {
                return ERR_AUTH_EXPIRED;
            } else if (message.getCode() == ERR_DEVICE_ILLEGAL.errorCode) {
                return ERR_DEVICE_ILLEGAL;
            } else if (message.getCode() == ERR_RESOURCE_EXHAUSTED.errorCode) {
                return ERR_RESOURCE_EXHAUSTED;
            } else if (message.getCode() == ERR_UNAUTHENTICATED.errorCode) {
                return ERR_UNAUTHENTICATED;
            }
        }
        return defaultError;
    }

}

package io.agora.rtm;

/** Stand-in for Agora RTM's error report (the real SDK is native-only). */
public class ErrorInfo {
    private final RtmConstants.RtmErrorCode mErrorCode;
    private final String mOperation;

    public ErrorInfo(RtmConstants.RtmErrorCode errorCode, String operation) {
        mErrorCode = errorCode;
        mOperation = operation;
    }

    public RtmConstants.RtmErrorCode getErrorCode() {
        return mErrorCode;
    }

    public String getOperation() {
        return mOperation;
    }

    @Override public String toString() {
        return "ErrorInfo{" + mOperation + ": " + mErrorCode + "}";
    }
}

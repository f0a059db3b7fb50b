package io.agora.rtm;

/** Stand-in for Agora RTM's result callback (the real SDK is native-only). */
public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}

package io.agora.rtm;

/** Stand-in for Agora RTM's StorageEvent (the real SDK is native-only); the in-process service raises none. */
public class StorageEvent {
}

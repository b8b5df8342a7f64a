package com.quarador.android;

/**
 * Receives the framework's messages to the form on top (-10: the back key).
 */
public interface ILFMsgListener {
    Object onLFMsg(int msgId, Object... args);
}

package com.quarador.android;

/**
 * Receives the messages sent to every open form through LSMsgCall.
 */
public interface ILSMsgListener {
    Object onLSMsg(int msgId, Object... args);
}

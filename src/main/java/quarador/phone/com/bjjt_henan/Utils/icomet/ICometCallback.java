/*
 * Receives ICometClient's parsed stream lines: parse failures, every message, then data content or
 * the remaining non-heartbeat types.
 */
package quarador.phone.com.bjjt_henan.Utils.icomet;

import quarador.phone.com.bjjt_henan.Utils.icomet.message.Message;

public interface ICometCallback {
    void onMsgFormatError();

    /** Every well-formed message, heartbeats included. */
    void onMsgArrived(Message message);

    void onErrorMsgArrived(Message message);

    void onDataMsgArrived(String content);
}

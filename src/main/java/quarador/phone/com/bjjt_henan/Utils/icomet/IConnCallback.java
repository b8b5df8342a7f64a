package quarador.phone.com.bjjt_henan.Utils.icomet;

public interface IConnCallback {
    void onStop();

    void onSuccess();

    void onReconnectSuccess(int reopenTimes);

    /**
     * Called before each reconnect attempt; returning true gives reconnecting up.
     */
    boolean onReconnect(int reopenTimes);

    void onFail(String errorMessage);

    void onDisconnect();
}

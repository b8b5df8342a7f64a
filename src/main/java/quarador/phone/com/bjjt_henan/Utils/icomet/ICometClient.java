/*
 * Keeps one HTTP long-poll open to an iComet server and turns each line of the reply into
 * callbacks. The call order is prepare, connect, comet: prepare takes the configuration and
 * allocates the channel, connect opens the connection on the calling thread, and comet starts a
 * reader thread that parses lines through dispatch. Messages advance the channel's seq, so each
 * reopening asks only for what follows. When the stream ends, the reader tries reconnect;
 * stopComet and stopConnect end it from another thread through volatile flags and by closing the
 * connection.
 */
package quarador.phone.com.bjjt_henan.Utils.icomet;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import quarador.phone.com.bjjt_henan.Utils.icomet.message.Message;

/**
 * Long-polling client of an iComet server: GET http://host:port/url?cname=..&seq=..&token=..
 * answers with one JSON message per line for as long as the connection stays open.
 */
public class ICometClient {
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    /** Longer than the server's heartbeat (noop) interval. */
    private static final int READ_TIMEOUT = 70 * 1000;
    private static final int RECONNECT_DELAY = 2000;
    /**
     * Attempts per break before the reader gives up, each preceded by RECONNECT_DELAY, so three
     * tries spend at least 6 s asleep.
     */
    private static final int MAX_RECONNECT = 3;

    private ICometConf conf;
    private Channel channel;
    /**
     * Shared between the caller and the reader thread; null means closed.
     */
    private volatile HttpURLConnection conn;
    /**
     * reading is cleared by stopComet and stopped is set by stopConnect. Either one ends the read
     * loop, but only stopped also keeps comet() from starting again until the next prepare.
     */
    private volatile boolean reading;
    private volatile boolean stopped;
    private Thread reader;

    /** Every call gives a client of its own, so a stopped client never touches a newer one. */
    public static ICometClient getInstance() {
        return new ICometClient();
    }

    public void prepare(ICometConf conf) {
        if (conf == null || conf.channelAllocator == null) {
            throw new IllegalArgumentException("ICometConf needs a channelAllocator");
        }
        this.conf = conf;
        this.channel = conf.channelAllocator.allocate();
        stopped = false;
    }

    /** Opens the stream; reports onSuccess or onFail. */
    public void connect() {
        try {
            // open() blocks on the caller's thread until the response headers arrive or a timeout
            // passes.
            open();
            if (conf.iConnCallback != null) {
                conf.iConnCallback.onSuccess();
            }
        } catch (IOException e) {
            if (conf.iConnCallback != null) {
                conf.iConnCallback.onFail(e.getMessage());
            }
        }
    }

    /** Starts reading the open stream on a thread of its own; does nothing while one reads. */
    public synchronized void comet() {
        // With no open connection, after stopConnect, or while a reader is alive, the call does
        // nothing, so repeated calls never start a second reader.
        if (conn == null || stopped || (reader != null && reader.isAlive())) {
            return;
        }
        reading = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "icomet-" + channel.cname);
        reader.start();
    }

    public void stopComet() {
        // reading is cleared first, so the reader treats the break caused by close() as a stop
        // rather than a dropped stream.
        reading = false;
        close();
    }

    public void stopConnect() {
        boolean wasStopped = stopped;
        stopped = true;
        close();
        // onStop fires only on the first stop since prepare; repeated calls just close.
        if (!wasStopped && conf != null && conf.iConnCallback != null) {
            conf.iConnCallback.onStop();
        }
    }

    private void open() throws IOException {
        String token = channel.token == null ? "" : channel.token;
        String cname = channel.cname == null ? "" : channel.cname;
        String address = "http://" + conf.host + ":" + conf.port + "/" + conf.url
                + "?cname=" + URLEncoder.encode(cname, "UTF-8")
                + "&seq=" + channel.seq
                + "&token=" + URLEncoder.encode(token, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setConnectTimeout(CONNECT_TIMEOUT);
        c.setReadTimeout(READ_TIMEOUT);
        c.setUseCaches(false);
        // Any status other than 200 is an error; for example, 403 disconnects and throws
        // IOException("HTTP 403").
        int code = c.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            c.disconnect();
            throw new IOException("HTTP " + code);
        }
        conn = c;
    }

    private void close() {
        HttpURLConnection c = conn;
        conn = null;
        if (c != null) {
            c.disconnect();
        }
    }

    private void readLoop() {
        while (reading && !stopped) {
            HttpURLConnection c = conn;
            if (c == null) {
                break;
            }
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                String line;
                // readLine blocks; READ_TIMEOUT ends it with an exception if no line, heartbeat
                // included, arrives within 70 s.
                while (reading && !stopped && (line = in.readLine()) != null) {
                    dispatch(line.trim());
                }
            } catch (IOException e) {
                // the stream broke; treated like its end
            }
            if (!reading || stopped) {
                break;
            }
            // A dropped stream is closed, reported through onDisconnect, then reopened at the
            // current seq.
            close();
            if (conf.iConnCallback != null) {
                conf.iConnCallback.onDisconnect();
            }
            if (!reconnect()) {
                break;
            }
        }
    }

    private boolean reconnect() {
        for (int times = 1; times <= MAX_RECONNECT && reading && !stopped; times++) {
            // A callback returning true abandons reconnecting; times counts from 1 to 3.
            if (conf.iConnCallback != null && conf.iConnCallback.onReconnect(times)) {
                return false;
            }
            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                return false;
            }
            if (!reading || stopped) {
                return false;
            }
            try {
                open();
                // A stop arrived while open() was blocked, so the fresh connection is closed
                // again.
                if (!reading || stopped) {
                    close();
                    return false;
                }
                if (conf.iConnCallback != null) {
                    conf.iConnCallback.onReconnectSuccess(times);
                }
                return true;
            } catch (IOException e) {
                if (conf.iConnCallback != null) {
                    conf.iConnCallback.onFail(e.getMessage());
                }
            }
        }
        return false;
    }

    private void dispatch(String line) {
        if (line.length() == 0) {
            return;
        }
        ICometCallback callback = conf.iCometCallback;
        Message msg = new Message();
        try {
            JSONObject json = new JSONObject(line);
            // type is required: a line without it, like any invalid JSON, counts as a format
            // error; the other fields fall back to null or 0.
            msg.type = json.getString("type");
            msg.cname = json.optString("cname", null);
            msg.seq = json.optInt("seq", 0);
            msg.content = json.optString("content", null);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onMsgFormatError();
            }
            return;
        }
        if (Message.TYPE_DATA.equals(msg.type)) {
            // After a data message with seq 41, the next request asks for 42; a TYPE_NEXT_SEQ
            // message supplies the number directly.
            channel.seq = msg.seq + 1;
        } else if (Message.TYPE_NEXT_SEQ.equals(msg.type)) {
            channel.seq = msg.seq;
        }
        if (callback == null) {
            return;
        }
        callback.onMsgArrived(msg);
        // Heartbeat and TYPE_NEXT_SEQ messages only reach onMsgArrived; every other non-data type
        // also goes to onErrorMsgArrived.
        if (Message.TYPE_DATA.equals(msg.type)) {
            callback.onDataMsgArrived(msg.content);
        } else if (!Message.TYPE_NOOP.equals(msg.type) && !Message.TYPE_NEXT_SEQ.equals(msg.type)) {
            callback.onErrorMsgArrived(msg);
        }
    }
}

// Stand-in for the app's iComet push server (part of the backend, which can't be had): channels by
// name, /push adds a message, /stream keeps the connection open and writes one JSON line per message
// (with a noop line every 10 s), /sub answers what is there (or a noop after 10 s) and closes.
package kckpserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Push {
    static final long NOOP_MS = 10000;

    /** The data lines of each channel; a line's seq is its index. */
    private final Map<String, List<String>> channels = new HashMap<String, List<String>>();
    private boolean closed;

    synchronized int push(String cname, String content) {
        List<String> lines = lines(cname);
        int seq = lines.size();
        lines.add(line("data", cname, seq, content));
        KckpServer.log("push " + cname + " #" + seq + ": " + content);
        notifyAll();
        return seq;
    }

    synchronized void close() {
        closed = true;
        notifyAll();
    }

    void serve(HttpExchange ex, String kind, JSONObject q) throws IOException {
        String cname = KckpServer.s(q, "cname");
        if (cname == null) {
            answer(ex, line("404", null, 0, "cname missing"));
            return;
        }
        if (kind.equals("push")) {
            int seq = push(cname, q.getString("content") == null ? "" : q.getString("content"));
            answer(ex, "{\"type\":\"ok\",\"seq\":" + seq + "}");
            return;
        }
        int next = KckpServer.num(q, "seq", 0);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            List<String> pending = new ArrayList<String>();
            synchronized (this) {
                int size = lines(cname).size();
                if (next <= 0 || next > size) {
                    next = size;
                    pending.add(line("next_seq", cname, next, null));
                }
            }
            while (true) {
                synchronized (this) {
                    List<String> lines = lines(cname);
                    if (pending.isEmpty() && next >= lines.size() && !closed) {
                        wait(NOOP_MS);
                        lines = lines(cname);
                        if (next >= lines.size() && !closed)
                            pending.add(line("noop", cname, next, null));
                    }
                    for (; next < lines.size(); next++)
                        pending.add(lines.get(next));
                    if (closed)
                        break;
                }
                for (String line : pending)
                    out.write((line + "\n").getBytes("UTF-8"));
                out.flush();
                if (kind.equals("sub") && !pending.isEmpty())
                    break;
                pending.clear();
            }
        } catch (IOException | InterruptedException e) {
            // the subscriber went away or the server stops
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }

    private List<String> lines(String cname) {
        List<String> lines = channels.get(cname);
        if (lines == null)
            channels.put(cname, lines = new ArrayList<String>());
        return lines;
    }

    private static String line(String type, String cname, int seq, String content) {
        return KckpServer.obj("type", type, "cname", cname, "seq", seq, "content", content).toJSONString();
    }

    private static void answer(HttpExchange ex, String text) throws IOException {
        byte[] bytes = (text + "\n").getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.getResponseBody().close();
    }
}

// Stand-in for the app's backend (which can't be had): users, tokens, SMS and picture codes, phone
// change, update versions; with the outside SMS gateway (/outside/sms) and picture-code reader.
package kckpserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import static kckpserver.KckpServer.*;

class Accounts {
    /** The key of the app's util.EnCryptDeCrypt (DES/CBC, the key is also the IV). */
    private static final String DES_KEY = "CHANGEME";
    private static final long SMS_VALID_MS = 10 * 60 * 1000;

    private final KckpServer server;
    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, JSONObject> sms = new HashMap<String, JSONObject>();
    private final JSONArray smsLog = new JSONArray();
    private final Map<String, String> picCodes = new HashMap<String, String>();
    private final JSONObject versions = json("versions.json");
    private final Random random = new Random();
    private volatile String lastImgid;

    Accounts(final KckpServer server) {
        this.server = server;
        server.api("kckphnapprest/hnkckpisregister", req -> {
            String phone = need(req, "phone", "请输入正确的手机号");
            if (byPhone(phone) == null)
                return obj("restate", "0", "redes", "该手机号未注册");
            sendSms(phone, "登录");
            return ok("验证码已发送", null);
        });
        server.api("kckphnapprest/appcodecreater", req -> {
            String imgid = UUID.randomUUID().toString().replace("-", "");
            String code = String.format("%04d", random.nextInt(10000));
            picCodes.put(imgid, code);
            lastImgid = imgid;
            return ok("", obj("imgid", imgid, "img", server.saveFile("piccode/" + imgid + ".png", picture(code))));
        });
        server.api("kckphnapprest/appgetvalidcode", req -> {
            String phone = need(req, "phone", "请输入正确的手机号");
            checkPicCode(req);
            if (byPhone(phone) != null)
                throw new Fail("该手机号已注册，请直接登录");
            sendSms(phone, "注册");
            return ok("验证码已发送", null);
        });
        server.api("kckphnapprest/appregisteredhenbyphone", req -> {
            String phone = need(req, "phone", "请输入正确的手机号");
            checkSms(phone, s(req, "code"));
            if (byPhone(phone) != null)
                throw new Fail("该手机号已注册，请直接登录");
            String id = server.nextId();
            JSONObject user = obj("id", id, "userflag", phone, "name", "", "mobilephone", phone, "createtime", now(),
                    "longitude", s(req, "longitude"), "latitude", s(req, "latitude"));
            users.put(id, user);
            server.services.grant(user, "register");
            return login(user, "注册成功");
        });
        server.api("kckphnapprest/apploginbyphone", req -> {
            String phone = need(req, "phone", "请输入正确的手机号");
            JSONObject user = byPhone(phone);
            if (user == null)
                throw new Fail("该手机号未注册");
            checkSms(phone, s(req, "code"));
            return login(user, "登录成功");
        });
        server.api("kckphnapprest/applogin", req -> {
            String uid = need(req, "uid", "请输入用户名");
            JSONObject user = users.containsKey(uid) ? users.get(uid) : byPhone(uid);
            if (user == null || !String.valueOf(s(user, "pwd")).equals(String.valueOf(s(req, "pwd"))))
                throw new Fail("用户名或密码错误");
            return login(user, "登录成功");
        });
        server.api("kckphnapprest/appgetmodfiyphonecode", req -> {
            String phone = need(req, "newphone", "请输入正确的手机号");
            checkPicCode(req);
            if (byPhone(phone) != null)
                throw new Fail("该手机号已被注册");
            sendSms(phone, "更换手机号");
            return ok("验证码已发送", null);
        });
        server.api("kckphnapprest/appmodifyphone", req -> {
            JSONObject user = user(req);
            String phone = need(req, "newphone", "请输入正确的手机号");
            if (s(req, "oldphone") != null && !s(req, "oldphone").equals(user.getString("mobilephone")))
                throw new Fail("原手机号不正确");
            if (byPhone(phone) != null)
                throw new Fail("该手机号已被注册");
            checkSms(phone, s(req, "code"));
            user.put("mobilephone", phone);
            user.put("userflag", phone);
            tokens.values().removeIf(user.getString("id")::equals);
            return ok("修改成功，请重新登录", null);
        });
        server.api("kckphnapprest/webreceivedatafsdx", req -> {
            sendSms(need(req, "phone", "请输入正确的手机号"), "2".equals(s(req, "type")) ? "确认定损" : "确认协议");
            return ok("验证码已发送", null);
        });
        server.api("appgetversion/lbcp_getAppVersion", req -> {
            JSONObject v = versions.getJSONObject("apps").getJSONObject(String.valueOf(s(req, "appname")));
            if (v == null)
                return fail("没有该应用的版本信息");
            JSONObject answer = ok("", null);
            answer.put("appversion", v.getString("appversion"));
            answer.put("remarks", v.getString("remarks"));
            answer.put("upgrade", v.getString("upgrade"));
            answer.put("cdnpath", server.url("files/" + v.getString("apk")));
            return answer;
        });
        server.api("kckphnapprest/getAppUpdateVersion", req -> {
            JSONObject v = versions.getJSONObject("patches").getJSONObject(String.valueOf(s(req, "appname")));
            if (v == null)
                return fail("暂无更新");
            return ok("", obj("appversion", des(v.getString("appversion")), "url", des(server.url("files/" + v.getString("file")))));
        });
        server.api("hnkckp_webmap/yhxy", req -> new String(resource("yhxy.html"), "UTF-8"));
        // the SMS gateway: the last code sent to a phone, or every message sent
        server.api("outside/sms", req -> {
            String phone = s(req, "phone");
            if (phone == null)
                return ok("", smsLog);
            JSONObject last = sms.get(phone);
            return last == null ? fail("没有发往该号码的短信") : ok("", last);
        });
        server.api("outside/piccode", req -> {
            String imgid = s(req, "imgid") == null ? lastImgid : s(req, "imgid");
            String code = imgid == null ? null : picCodes.get(imgid);
            return code == null ? fail("没有该图片验证码") : ok("", obj("imgid", imgid, "code", code));
        });
        // the release desk: publishes a new app version (apk) or hot patch (kind=patch), with its bytes (apkdata, Base64)
        server.api("outside/release", req -> {
            String app = need(req, "appname", "appname missing");
            boolean patch = "patch".equals(s(req, "kind"));
            JSONObject all = versions.getJSONObject(patch ? "patches" : "apps");
            JSONObject v = all.containsKey(app) ? all.getJSONObject(app) : new JSONObject();
            for (String key : new String[]{"appversion", "remarks", "upgrade", "apk", "file"})
                if (s(req, key) != null)
                    v.put(key, s(req, key));
            if (s(req, "apkdata") != null)
                server.saveFile(v.getString(patch ? "file" : "apk"), java.util.Base64.getMimeDecoder().decode(s(req, "apkdata")));
            all.put(app, v);
            return ok("已发布", v);
        });
    }

    /** The user of the request's token. */
    JSONObject user(JSONObject req) {
        String id = tokens.get(String.valueOf(s(req, "token")));
        if (id == null)
            throw new Fail("登录已失效，请重新登录");
        return users.get(id);
    }

    JSONObject byPhone(String phone) {
        for (JSONObject u : users.values())
            if (u.getString("mobilephone").equals(phone))
                return u;
        return null;
    }

    static JSONObject userinfo(JSONObject user) {
        return obj("id", user.getString("id"), "userflag", user.getString("userflag"), "name", user.getString("name"),
                "mobilephone", user.getString("mobilephone"));
    }

    private JSONObject login(JSONObject user, String redes) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("id"));
        return ok(redes, obj("token", token, "userinfo", userinfo(user)));
    }

    void sendSms(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms(phone, "您的" + purpose + "验证码是" + code + "，10分钟内有效。", code);
    }

    /** The SMS gateway: the message is logged and kept for /outside/sms. */
    void sms(String phone, String text, String code) {
        if (!phone.matches("1\\d{10}"))
            throw new Fail("请输入正确的手机号");
        JSONObject m = obj("phone", phone, "code", code, "text", text, "time", now(), "millis", System.currentTimeMillis());
        if (code != null)
            sms.put(phone, m);
        smsLog.add(m);
        log("SMS to " + phone + ": " + text);
    }

    void checkSms(String phone, String code) {
        JSONObject m = sms.get(phone);
        if (code == null || m == null || !code.equals(m.getString("code"))
                || System.currentTimeMillis() - m.getLongValue("millis") > SMS_VALID_MS)
            throw new Fail("短信验证码不正确或已过期");
    }

    private void checkPicCode(JSONObject req) {
        String imgid = String.valueOf(s(req, "imageid"));
        String code = picCodes.get(imgid);
        if (code == null || !code.equalsIgnoreCase(String.valueOf(s(req, "imgcode"))))
            throw new Fail("图片验证码不正确");
        picCodes.remove(imgid);
    }

    static String des(String text) throws Exception {
        byte[] key = DES_KEY.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    // ---------- drawing without fonts ----------

    private static final int[] SEGMENTS = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};

    /** The picture code: its digits as seven-segment figures over a few noise lines. */
    private byte[] picture(String code) throws IOException {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(160)));
            digits(g, code.substring(i, i + 1), 10 + i * 22, 6 + random.nextInt(6), 24);
        }
        g.dispose();
        return png(img);
    }

    /** Draws the digits, '-' and ':' of text as segments of height h from (x, y); other characters leave a gap. */
    static int digits(Graphics2D g, String text, int x, int y, int h) {
        int w = h / 2, t = Math.max(2, h / 9), m = h / 2;
        g.setStroke(new BasicStroke(t, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (char c : text.toCharArray()) {
            int bits = c >= '0' && c <= '9' ? SEGMENTS[c - '0'] : c == '-' ? 64 : 0;
            if ((bits & 1) != 0) g.drawLine(x, y, x + w, y);
            if ((bits & 2) != 0) g.drawLine(x + w, y, x + w, y + m);
            if ((bits & 4) != 0) g.drawLine(x + w, y + m, x + w, y + h);
            if ((bits & 8) != 0) g.drawLine(x, y + h, x + w, y + h);
            if ((bits & 16) != 0) g.drawLine(x, y + m, x, y + h);
            if ((bits & 32) != 0) g.drawLine(x, y, x, y + m);
            if ((bits & 64) != 0) g.drawLine(x, y + m, x + w, y + m);
            if (c == ':') {
                g.fillRect(x, y + h / 4, t, t);
                g.fillRect(x, y + 3 * h / 4, t, t);
            }
            x += c == ':' ? t * 3 : w + t * 3;
        }
        return x;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

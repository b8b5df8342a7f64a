// Stand-in for the app's backend (which can't be had): news and collections, weather and areas,
// sign-ins, points and red packets, service centres and their comments, feedback and complaints,
// snapshot reports, locations and the pages the app opens (news, user agreement, car records).
package kckpserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static kckpserver.KckpServer.*;

class Services {
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] SNAPSHOT_IMAGES = {"31", "车辆及禁停标志、标线", "32", "车辆及地标性建筑", "33", "车牌号照片",
            "34", "驾驶证照片", "35", "违章行为"};

    private final KckpServer server;
    private final List<JSONObject> news = new ArrayList<JSONObject>();
    private final JSONObject weather = json("weather.json");
    private final JSONArray centers = json("centers.json").getJSONArray("centers");
    private final JSONObject packets = json("redpackets.json");
    private final JSONObject hours = json("codes.json").getJSONObject("servicehours");
    private final Map<String, List<String>> collections = new HashMap<String, List<String>>();
    private final Map<String, List<String>> signs = new HashMap<String, List<String>>();
    private final Map<String, Integer> scores = new HashMap<String, Integer>();
    private final Map<String, JSONArray> wallets = new HashMap<String, JSONArray>();
    private final Map<String, JSONArray> suggestions = new HashMap<String, JSONArray>();
    private final Map<String, JSONObject> snapshots = new LinkedHashMap<String, JSONObject>();
    private int snapshotCounter, radioListeners;

    Services(final KckpServer server) {
        this.server = server;
        JSONArray rows = json("news.json").getJSONArray("news");
        for (int i = 0; i < rows.size(); i++) {
            JSONObject n = rows.getJSONObject(i);
            n.put("imgtitle", server.url("files/" + n.getString("img")));
            n.put("url", server.url("hnkckp_webmap/news?id=" + n.getString("id")));
            news.add(n);
        }
        for (int i = 0; i < centers.size(); i++)
            centers.getJSONObject(i).put("picture", server.url("files/" + centers.getJSONObject(i).getString("picture")));
        server.api("kckphnapprest/appsearchnews", req -> {
            server.accounts.user(req);
            return ok("", after(news(s(req, "newstype")), null, 5));
        });
        server.api("kckphnapprest/appsearchmorenews", req -> {
            server.accounts.user(req);
            JSONArray rows2 = after(news(s(req, "type")), s(req, "lastid"), num(req, "pagesize", 10));
            return ok(rows2.isEmpty() ? "没有更多资讯了" : "", rows2);
        });
        server.api("kckphnapprest/appcollectnews", req -> {
            List<String> mine = list(collections, server.accounts.user(req));
            String id = newsById(need(req, "id", "没有该资讯")).getString("id");
            if (mine.remove(id))
                return obj("restate", "2", "redes", "已取消收藏");
            mine.add(0, id);
            return ok("收藏成功", null);
        });
        server.api("kckphnapprest/appcheckcolstate", req ->
                ok("", obj("iscol", list(collections, server.accounts.user(req)).contains(need(req, "id", "没有该资讯")) ? "1" : "0")));
        server.api("kckphnapprest/appcollectnewslist", req -> {
            List<JSONObject> rows2 = new ArrayList<JSONObject>();
            for (String id : list(collections, server.accounts.user(req)))
                rows2.add(newsById(id));
            JSONArray page = after(rows2, s(req, "lastid"), num(req, "pagesize", 10));
            return ok(page.isEmpty() ? "没有更多收藏了" : "", page);
        });
        server.api("kckphnapprest/hnkckpgetweather", req -> {
            server.accounts.user(req);
            JSONObject city = nearest(weather.getJSONArray("cities"), dbl(req, "lon"), dbl(req, "lat"));
            JSONArray days = new JSONArray();
            Calendar c = Calendar.getInstance();
            JSONArray forecast = city.getJSONArray("days");
            for (int i = 0; i < forecast.size(); i++, c.add(Calendar.DATE, 1)) {
                String date = WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
                if (i == 0)
                    date += " " + new SimpleDateFormat("MM月dd日").format(c.getTime()) + " 实时：" + city.getString("now") + "℃";
                days.add(obj("date", date, "weather", forecast.getJSONArray(i).getString(0), "temperature", forecast.getJSONArray(i).getString(1)));
            }
            return ok("", obj("currentCity", city.getString("city"), "washcar", obj("zs", city.getString("washcar")), "weather", days));
        });
        server.api("kckphnapprest/checkAreaidIsHN", req -> {
            server.accounts.user(req);
            return ok("", area(req));
        });
        server.api("kckphnapprest/sspappgetareaid", req -> {
            JSONObject user = server.accounts.user(req);
            JSONObject area = area(req);
            String no = "SS" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++snapshotCounter % 1000);
            snapshots.put(no, obj("appcaseno", no, "uid", user.getString("id"), "createtime", now(), "passlist", new JSONArray()));
            JSONObject data = area.getJSONObject("position").clone();
            data.put("appcaseno", no);
            data.put("position", area.getJSONObject("position"));
            return ok("", data);
        });
        server.api("kckphnapprest/sspsubmitcaseimageinfor", req -> {
            JSONObject snap = snapshot(req);
            String type = need(req, "imgtype", "照片类型有误");
            String desc = "补充说明图片";
            for (int i = 0; i < SNAPSHOT_IMAGES.length; i += 2)
                if (SNAPSHOT_IMAGES[i].equals(type))
                    desc = SNAPSHOT_IMAGES[i + 1];
            snap.getJSONArray("passlist").add(obj("imagetype", type, "desc", desc,
                    "imageurl", server.saveImage(need(req, "imagestr", "照片上传失败"), "snapshot"), "imagedate", s(req, "date")));
            return ok("上传成功", null);
        });
        server.api("kckphnapprest/sspsubmitCaseInfor", req -> {
            JSONObject snap = snapshot(req);
            if (snap.getJSONArray("passlist").isEmpty())
                throw new Fail("请先拍摄照片");
            snap.put("accidenttype", s(req, "type"));
            snap.put("accidentplace", s(req, "place"));
            snap.put("street", s(req, "street"));
            snap.put("casecarno", s(req, "carno"));
            snap.put("carnumkind", s(req, "cartype"));
            snap.put("phone", s(req, "phone"));
            snap.put("uname", s(req, "uname"));
            snap.put("submitted", "1");
            return ok("提交成功，感谢您的举报", null);
        });
        server.api("kckphnapprest/kckpsspSearchAllCase", req -> {
            JSONObject user = server.accounts.user(req);
            JSONArray rows2 = new JSONArray();
            for (JSONObject snap : snapshots.values())
                if (user.getString("id").equals(snap.getString("uid")) && snap.containsKey("submitted"))
                    rows2.add(0, obj("appcaseno", snap.getString("appcaseno"), "createtime", snap.getString("createtime"),
                            "accidentplace", snap.getString("accidentplace"), "accidenttype", snap.getString("accidenttype")));
            return ok("", obj("inclist", rows2));
        });
        server.api("kckphnapprest/kckpsspaccidentdetails", req -> ok("", snapshot(req)));
        server.api("kckphnapprest/hnkckpissignin", req -> {
            List<String> days = list(signs, server.accounts.user(req));
            return ok("", obj("issign", days.contains(day(0)) ? "1" : "0", "signday", String.valueOf(streak(days))));
        });
        server.api("kckphnapprest/hnkckpsignin", req -> {
            JSONObject user = server.accounts.user(req);
            List<String> days = list(signs, user);
            if (days.contains(day(0)))
                throw new Fail("今天已经签到过了");
            days.add(day(0));
            int streak = streak(days), points = 5 + (streak == 3 ? 10 : streak == 7 ? 20 : 0);
            scores.put(user.getString("id"), score(user) + points);
            return ok("签到成功，获得" + points + "积分", obj("signday", String.valueOf(streak)));
        });
        server.api("kckphnapprest/hnkckpgetproperty", req -> {
            JSONObject user = server.accounts.user(req);
            double money = 0;
            for (Object p : wallet(user))
                money += ((JSONObject) p).getDoubleValue("money");
            return ok("", obj("score", String.valueOf(score(user)), "money", String.format("%.2f", money)));
        });
        server.api("kckphnapprest/hnkckpgetpropertylist", req -> {
            JSONArray page = page(wallet(server.accounts.user(req)), num(req, "pagenum", 1), num(req, "pagesize", 10));
            return ok(page.isEmpty() ? "暂无更多红包" : "", page);
        });
        server.api("kckphnapprest/hnkckpSearchCpsCenter", req -> {
            server.accounts.user(req);
            double lon = dbl(req, "longitude"), lat = dbl(req, "latitude");
            List<JSONObject> rows2 = new ArrayList<JSONObject>();
            for (int i = 0; i < centers.size(); i++) {
                JSONObject c = centers.getJSONObject(i);
                if (s(req, "centername") != null && !c.getString("centername").contains(s(req, "centername")))
                    continue;
                JSONObject row = summary(c);
                if (!Double.isNaN(lon) && !Double.isNaN(lat))
                    row.put("distance", String.format("%.2f", km(lat, lon, c.getDoubleValue("gisp_x"), c.getDoubleValue("gisp_y"))));
                rows2.add(row);
            }
            final boolean byScore = "1".equals(s(req, "type"));
            Collections.sort(rows2, (a, b) -> byScore ? Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score"))
                    : Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance")));
            return ok(rows2.isEmpty() ? "附近没有服务站" : "", rows2);
        });
        server.api("kckphnapprest/kckpgetCpsCenterEvaluation", req -> {
            server.accounts.user(req);
            JSONObject c = center(need(req, "centerid", "请选择服务站"));
            JSONObject row = summary(c);
            for (String key : new String[]{"centerphone", "centernote", "gisp_x", "gisp_y"})
                row.put(key, c.getString(key));
            row.put("number", String.valueOf(c.getJSONArray("comments").size()));
            return ok("", row);
        });
        server.api("kckphnapprest/kckpgetEvaluation", req -> {
            server.accounts.user(req);
            JSONArray page = page(center(need(req, "centerid", "请选择服务站")).getJSONArray("comments"),
                    num(req, "pagenum", 1), num(req, "pagesize", 10));
            return ok(page.isEmpty() ? "暂无更多评价" : "", page);
        });
        server.api("kckphnapprest/kckpSendMsgtoCpsCenter", req -> {
            JSONObject kase = server.cases.find(req);
            JSONObject c = center(need(req, "centerid", "请选择服务站"));
            log("centre " + c.getString("centername") + " told of case " + kase.getString("appcaseno"));
            return ok("已通知服务站", null);
        });
        server.api("kckphnapprest/kckpSearchCpsCenter", req -> {
            server.accounts.user(req);
            JSONArray rows2 = new JSONArray();
            for (int i = 0; i < centers.size(); i++) {
                JSONObject c = centers.getJSONObject(i);
                rows2.add(obj("centerid", c.getString("centerid"), "centername", c.getString("centername"), "centeraddress",
                        c.getString("centeraddress"), "centerphone", c.getString("centerphone"), "gisp_x", c.getString("gisp_x"),
                        "gisp_y", c.getString("gisp_y")));
            }
            return ok("", rows2);
        });
        server.api("kckphnapprest/kckpServiceSuggestion", req -> suggest(req, need(req, "content", "请输入反馈内容"), null));
        server.api("kckphnapprest/kckpServicecomplaint", req -> {
            List<String> reasons = new ArrayList<String>();
            for (String t : String.valueOf(s(req, "types")).split(","))
                if (t.matches("[1-5]"))
                    reasons.add(json("codes.json").getJSONArray("complaint").getString(Integer.parseInt(t) - 1));
            if (reasons.isEmpty())
                throw new Fail("请选择投诉类型");
            return suggest(req, s(req, "content"), String.join("，", reasons));
        });
        server.api("kckphnapprest/appGetAllSuggetlist", req -> ok("", suggestions(server.accounts.user(req))));
        server.api("kckphnapprest/hnkckpsearchaccidents", req -> {
            server.accounts.user(req);
            double lat = dbl(req, "lat"), lon = dbl(req, "lon");
            String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - num(req, "minutes", 60) * 60000L));
            JSONArray rows2 = new JSONArray();
            for (JSONObject kase : server.cases.cases.values())
                for (Object o : kase.getJSONArray("photos")) {
                    JSONObject p = (JSONObject) o;
                    if (p.getString("createtime").compareTo(since) >= 0 && !Double.isNaN(p.getDoubleValue("imagelat") + lat)
                            && km(lat, lon, p.getDoubleValue("imagelat"), p.getDoubleValue("imagelon")) <= 10) {
                        rows2.add(obj("imagelat", p.getString("imagelat"), "imagelon", p.getString("imagelon"),
                                "createtime", p.getString("createtime"), "imageaddress", p.getString("imageaddress")));
                        break;
                    }
                }
            return rows2.isEmpty() ? ok("附近暂无事故", null) : ok("", rows2);
        });
        server.api("kckphnapprest/checkTimeIsTrue", this::serviceTime);
        server.api("kckphnapprest/checkTimeIsWork", this::serviceTime);
        server.api("kckphnapprest/hnkckpgetlocation", req -> {
            JSONObject user = server.accounts.user(req);
            user.put("maplon", s(req, "maplon"));
            user.put("maplat", s(req, "maplat"));
            user.put("locationtime", now());
            return ok("", null);
        });
        // the traffic police's view of where a user last was
        server.api("outside/location", req -> {
            JSONObject user = server.accounts.byPhone(need(req, "phone", "phone missing"));
            return user == null || user.get("maplon") == null ? fail("没有该用户的位置")
                    : ok("", obj("maplon", user.get("maplon"), "maplat", user.get("maplat"), "locationtime", user.get("locationtime")));
        });
        server.api("kckphnapprest/kckpsavejguserinfo", req -> {
            server.accounts.user(req);
            radioListeners++;
            return ok("", obj("count", String.valueOf(radioListeners)));
        });
        server.api("kckphnapprest/getQicheDangAn", req -> {
            JSONObject user = server.accounts.byPhone(need(req, "phone", "请先登录"));
            if (user == null)
                return obj("restate", "0", "redes", "该手机号未注册");
            return obj("restate", "1", "redes", "", "data", obj("url", server.url("hnkckp_webmap/qcda?phone=" + user.getString("mobilephone"))));
        });
        server.api("hnkckp_webmap/news", req -> {
            JSONObject n = newsById(need(req, "id", "没有该资讯"));
            return html(n.getString("title"), "<p>" + n.getString("createtime") + "</p><img style='width:100%' src='"
                    + n.getString("imgtitle") + "'/><p>" + n.getString("content") + "</p>");
        });
        server.api("hnkckp_webmap/qcda", req -> {
            JSONObject user = server.accounts.byPhone(need(req, "phone", "请先登录"));
            StringBuilder body = new StringBuilder();
            for (JSONObject car : user == null ? new ArrayList<JSONObject>() : server.cars.cars(user))
                body.append("<p>").append(car.getString("carno")).append(" 车架号 ").append(car.getString("identificationnum"))
                        .append(" 注册日期 ").append(car.getString("registertime")).append(" 交强险 ")
                        .append(car.getString("inscompany")).append("</p>");
            return html("奇车档案", body.length() == 0 ? "<p>暂无车辆档案，请先绑定车辆</p>" : body.toString());
        });
    }

    /** Gives the user the red packet of the event (register, evaluate) named in redpackets.json. */
    void grant(JSONObject user, String event) {
        JSONObject p = packets.getJSONObject(event);
        if (p != null)
            wallet(user).add(0, obj("name", p.getString("name"), "money", p.getString("money"), "time", now()));
    }

    JSONObject center(String id) {
        for (int i = 0; i < centers.size(); i++)
            if (centers.getJSONObject(i).getString("centerid").equals(id))
                return centers.getJSONObject(i);
        throw new Fail("没有该服务站");
    }

    /** An evaluation of a case with a centre becomes that centre's comment and moves its score. */
    void comment(JSONObject user, JSONObject req) {
        JSONObject c = center(s(req, "centerid"));
        JSONArray comments = c.getJSONArray("comments");
        String name = user.getString("name");
        if (name == null || name.isEmpty())
            name = user.getString("mobilephone").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        comments.add(0, obj("name", name, "review", s(req, "review") == null ? "好评" : s(req, "review"), "time", now(),
                "score", s(req, "totalscore")));
        double sum = 0;
        int n = 0;
        for (int i = 0; i < comments.size(); i++)
            if (comments.getJSONObject(i).getString("score") != null) {
                sum += comments.getJSONObject(i).getDoubleValue("score");
                n++;
            }
        if (n > 0)
            c.put("score", String.format("%.1f", sum / n));
    }

    private List<JSONObject> news(String type) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject n : news)
            if (type == null || type.equals(n.getString("newstype")))
                out.add(n);
        return out;
    }

    private JSONObject newsById(String id) {
        for (JSONObject n : news)
            if (n.getString("id").equals(id))
                return n;
        throw new Fail("没有该资讯");
    }

    private JSONObject area(JSONObject req) {
        double lon = dbl(req, "longitude"), lat = dbl(req, "latitude");
        JSONObject box = weather.getJSONObject("henan");
        if (Double.isNaN(lon) || Double.isNaN(lat) || lon < box.getDoubleValue("west") || lon > box.getDoubleValue("east")
                || lat < box.getDoubleValue("south") || lat > box.getDoubleValue("north"))
            throw new Fail("您当前所在位置不在河南省内，暂不支持快处快赔");
        JSONObject city = nearest(weather.getJSONArray("cities"), lon, lat);
        return obj("position", obj("areaid", city.getString("areaid"), "mapaddress", "河南省" + city.getString("city")));
    }

    private JSONObject snapshot(JSONObject req) {
        JSONObject user = server.accounts.user(req);
        JSONObject snap = snapshots.get(need(req, "appcaseno", "没有该随手拍"));
        if (snap == null || !user.getString("id").equals(snap.getString("uid")))
            throw new Fail("没有该随手拍");
        return snap;
    }

    private JSONObject suggest(JSONObject req, String content, String reason) {
        JSONObject user = server.accounts.user(req);
        suggestions(user).add(0, obj("suggestion", content, "complaintreason", reason, "name", s(req, "name"),
                "phone", s(req, "phone"), "createtime", now()));
        return ok("提交成功，感谢您的反馈", null);
    }

    private JSONArray suggestions(JSONObject user) {
        JSONArray list = suggestions.get(user.getString("id"));
        if (list == null)
            suggestions.put(user.getString("id"), list = new JSONArray());
        return list;
    }

    private JSONArray wallet(JSONObject user) {
        JSONArray list = wallets.get(user.getString("id"));
        if (list == null)
            wallets.put(user.getString("id"), list = new JSONArray());
        return list;
    }

    private int score(JSONObject user) {
        Integer score = scores.get(user.getString("id"));
        return score == null ? 0 : score;
    }

    private Object serviceTime(JSONObject req) {
        server.accounts.user(req);
        String time = new SimpleDateFormat("HH:mm").format(new Date());
        boolean open = time.compareTo(hours.getString("start")) >= 0 && time.compareTo(hours.getString("end")) < 0;
        return ok(open ? "" : "当前不在服务时间（" + hours.getString("start") + "-" + hours.getString("end") + "）内", obj("istrue", open ? "1" : "0"));
    }

    private static JSONObject summary(JSONObject c) {
        return obj("centerid", c.getString("centerid"), "centername", c.getString("centername"), "centeraddress",
                c.getString("centeraddress"), "picture", c.getString("picture"), "score", c.getString("score"));
    }

    private static JSONObject nearest(JSONArray places, double lon, double lat) {
        JSONObject best = places.getJSONObject(0);
        double bestKm = Double.MAX_VALUE;
        for (int i = 0; i < places.size() && !Double.isNaN(lon + lat); i++) {
            double d = km(lat, lon, places.getJSONObject(i).getDoubleValue("lat"), places.getJSONObject(i).getDoubleValue("lon"));
            if (d < bestKm) {
                bestKm = d;
                best = places.getJSONObject(i);
            }
        }
        return best;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p = Math.PI / 180, a = Math.sin((lat2 - lat1) * p / 2), b = Math.sin((lon2 - lon1) * p / 2);
        return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * p) * Math.cos(lat2 * p) * b * b));
    }

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Consecutive sign-in days up to today (or yesterday). */
    private static int streak(List<String> days) {
        int start = days.contains(day(0)) ? 0 : -1, n = 0;
        while (days.contains(day(start - n)))
            n++;
        return n;
    }

    private static List<String> list(Map<String, List<String>> map, JSONObject user) {
        List<String> list = map.get(user.getString("id"));
        if (list == null)
            map.put(user.getString("id"), list = new ArrayList<String>());
        return list;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}

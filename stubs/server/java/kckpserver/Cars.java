// Stand-in for the app's backend (which can't be had): driving licences and cars of the users, insurers
// and policies, code values, violations and the expiry dates of licence, inspection and insurance.
package kckpserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static kckpserver.KckpServer.*;

class Cars {
    private static final String[] CAR_KEYS = {"carno", "carnum", "cartype", "cartype", "identificationnum", "frameno",
            "engineno", "engineno", "registertime", "retime", "insuredtime", "insday", "inscompany", "inscompany",
            "inscomcode", "inscomcode", "bussisinscompany", "bussisinscompany", "bussisinscomcode", "bussisinscomcode"};

    private final KckpServer server;
    private final Map<String, JSONObject> licences = new HashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> cars = new HashMap<String, List<JSONObject>>();
    private final JSONObject insurers = json("insurers.json");
    private final JSONObject codes = json("codes.json");
    private final JSONObject violations = json("violations.json");

    Cars(final KckpServer server) {
        this.server = server;
        server.api("kckphnapprest/kckpAppBindState", req -> {
            JSONObject user = server.accounts.user(req);
            JSONObject use = licences.get(user.getString("id"));
            List<JSONObject> list = cars(user);
            JSONObject data = obj("use", use, "car", list.isEmpty() ? null : list);
            return use == null && list.isEmpty() ? obj("restate", "0", "redes", "您还未绑定驾驶证和车辆", "data", data)
                    : ok("", data);
        });
        server.api("kckphnapprest/appcaradddrivercardinfo", req -> {
            JSONObject user = server.accounts.user(req);
            if (licences.containsKey(user.getString("id")))
                throw new Fail("您已绑定驾驶证");
            licences.put(user.getString("id"), licence(new JSONObject(true), req, server.nextId()));
            user.put("name", s(req, "realname"));
            return ok("绑定成功", null);
        });
        server.api("kckphnapprest/appcarmodifydriverinfotwo", req -> {
            JSONObject user = server.accounts.user(req);
            JSONObject use = licences.get(user.getString("id"));
            if (use == null || !use.getString("id").equals(s(req, "cardid")))
                throw new Fail("没有该驾驶证");
            licence(use, req, use.getString("id"));
            user.put("name", s(req, "realname"));
            return ok("修改成功", null);
        });
        server.api("kckphnapprest/kckpAppgetCarOwner", req -> {
            JSONObject user = server.accounts.user(req);
            JSONObject use = licences.get(user.getString("id"));
            return ok("", use != null ? use : obj("carownername", user.getString("name")));
        });
        server.api("kckphnapprest/appaddacccarhenfive", req -> {
            JSONObject user = server.accounts.user(req);
            String carno = need(req, "carnum", "请输入车牌号");
            for (JSONObject car : cars(user))
                if (carno.equals(car.getString("carno")))
                    throw new Fail("该车辆已绑定");
            cars(user).add(car(obj("id", server.nextId()), req));
            return ok("添加成功", null);
        });
        server.api("kckphnapprest/appmodifyacccarhenfive", req -> {
            car(myCar(req), req);
            return ok("修改成功", null);
        });
        server.api("kckphnapprest/appdeletecar", req -> {
            cars(server.accounts.user(req)).remove(myCar(req));
            return ok("删除成功", null);
        });
        server.api("kckphnapprest/kckpSearchCars", req -> {
            JSONObject user = server.accounts.user(req);
            JSONObject use = licences.get(user.getString("id"));
            JSONArray rows = new JSONArray();
            for (JSONObject car : cars(user)) {
                JSONObject row = car.clone();
                row.put("owncartype", "2".equals(car.getString("cartype")) ? "大型汽车" : "小型汽车");
                row.put("owncarno", car.getString("carno"));
                row.put("ownvin", car.getString("identificationnum"));
                if (use != null) {
                    row.put("ownname", use.getString("carownername"));
                    row.put("owncardno", use.getString("cardno"));
                }
                rows.add(row);
            }
            return ok("", rows);
        });
        server.api("kckphnapprest/kckpSearchCpsNum", req -> {
            String carno = need(req, "carno", "请输入车牌号");
            JSONObject p = policy(carno, s(req, "frameno"));
            if (p == null)
                throw new Fail("未查询到该车辆的承保信息");
            return ok("", obj("isvaild", "0", "casecarno", carno, "trafficinsno", p.getString("trafficinsno"),
                    "inscomcode", p.getString("inscomcode"), "inscompany", insurer(p.getString("inscomcode")),
                    "insuredtime", p.getString("insuredtime"), "buisscomcode", p.getString("buisscomcode"),
                    "buisscompany", insurer(p.getString("buisscomcode"))));
        });
        server.api("kckphnapprest/kckpSearchCpList", req -> {
            JSONArray all = insurers.getJSONArray("insurers");
            if (s(req, "appcaseno") == null)
                return ok("", all);
            JSONObject kase = server.cases.find(req);
            return ok("", obj("allcpslist", all, "own", insurance(Cases.car(kase, "1")), "other", insurance(Cases.car(kase, "0"))));
        });
        server.api("kckphnapprest/appGetCodeValue", req -> {
            String type = need(req, "codetype", "codetype missing");
            JSONArray rows = new JSONArray();
            JSONArray values = codes.getJSONArray(type);
            for (int i = 0; values != null && i < values.size(); i++)
                rows.add(obj("codetype", type, "codeid", String.valueOf(i + 1), "codevalue", values.getString(i)));
            return ok("", rows);
        });
        server.api("kckphnapprest/hnkckpsearchillegalrecord", req -> {
            server.accounts.user(req);
            JSONArray rows = violations.getJSONArray(need(req, "carno", "请输入车牌号"));
            int degree = 0, money = 0;
            for (int i = 0; rows != null && i < rows.size(); i++) {
                degree += rows.getJSONObject(i).getIntValue("degree");
                money += rows.getJSONObject(i).getIntValue("money");
            }
            return ok(rows == null ? "暂无违法记录" : "", obj("counts", String.valueOf(rows == null ? 0 : rows.size()),
                    "sumdegree", String.valueOf(degree), "summoney", String.valueOf(money), "bean", rows == null ? new JSONArray() : rows));
        });
        server.api("kckphnapprest/hnkckpdrivercheck", req -> {
            // a licence is renewed 6 years after it was first issued, then every 10 years
            Calendar due = date(need(req, "daystr", "请先绑定驾驶证"));
            due.add(Calendar.YEAR, 6);
            while (days(due) < 0)
                due.add(Calendar.YEAR, 10);
            int days = days(due);
            JSONObject answer = expiry(days, "驾驶证有效期满");
            answer.put("data", String.valueOf(days));
            return answer;
        });
        server.api("kckphnapprest/hnkckpcarinspection", req -> {
            // small cars: free of inspection (type 2) every 2 years up to the 6th, then yearly, half-yearly after 15 years;
            // large cars: yearly, half-yearly after 10 years
            Calendar due = date(need(req, "registertime", "请填写车辆注册日期"));
            Calendar start = (Calendar) due.clone();
            boolean big = "2".equals(s(req, "cartype"));
            int age = 0;
            do {
                int months = big ? (age < 10 ? 12 : 6) : age < 6 ? 24 : age < 15 ? 12 : 6;
                due.add(Calendar.MONTH, months);
                age = due.get(Calendar.YEAR) - start.get(Calendar.YEAR);
            } while (days(due) < 0);
            int days = days(due);
            JSONObject answer = expiry(days, "车辆年检");
            answer.put("data", obj("days", String.valueOf(days), "type", !big && age <= 6 ? "2" : "1"));
            return answer;
        });
        server.api("kckphnapprest/hnkckpcarwarrantyAS", req -> {
            int days = days(date(need(req, "insuredtime", "请填写交强险到期日期")));
            JSONObject answer = expiry(days, "交强险到期");
            answer.put("data", obj("days", String.valueOf(days)));
            return answer;
        });
        server.api("kckphnapprest/CheckDrivingVaild", this::checkCar);
        server.api("kckphnapprest/getOcrInfo", req -> fail("未能识别证件信息，请手动输入"));
    }

    JSONObject licence(JSONObject user) {
        return licences.get(user.getString("id"));
    }

    List<JSONObject> cars(JSONObject user) {
        List<JSONObject> list = cars.get(user.getString("id"));
        if (list == null)
            cars.put(user.getString("id"), list = new ArrayList<JSONObject>());
        return list;
    }

    private JSONObject myCar(JSONObject req) {
        for (JSONObject car : cars(server.accounts.user(req)))
            if (car.getString("id").equals(s(req, "carid")))
                return car;
        throw new Fail("没有该车辆");
    }

    private JSONObject licence(JSONObject use, JSONObject req, String id) {
        use.put("id", id);
        use.put("carownername", need(req, "realname", "请输入姓名"));
        use.put("cardno", need(req, "identitynum", "请输入正确的身份证号"));
        use.put("driverfileno", need(req, "filenum", "请输入档案编号"));
        use.put("bdtime", need(req, "day", "请选择正确的初次领证日期"));
        use.put("drivernoimg", server.saveImage(s(req, "imagestr"), "licence"));
        return use;
    }

    private JSONObject car(JSONObject car, JSONObject req) {
        for (int i = 0; i < CAR_KEYS.length; i += 2)
            car.put(CAR_KEYS[i], s(req, CAR_KEYS[i + 1]));
        car.put("drivingnoimg", server.saveImage(s(req, "imagestr"), "car"));
        return car;
    }

    /** The policy of a plate: a bound car's insurer, or the insurers' records; null when none. */
    JSONObject policy(String carno, String vin) {
        JSONObject found = null;
        JSONArray policies = insurers.getJSONArray("policies");
        for (int i = 0; i < policies.size(); i++)
            if (carno.equals(policies.getJSONObject(i).getString("carno")))
                found = policies.getJSONObject(i);
        for (List<JSONObject> list : cars.values())
            for (JSONObject car : list)
                if (carno.equals(car.getString("carno")) && car.getString("inscomcode") != null)
                    found = obj("carno", carno, "vin", car.getString("identificationnum"), "inscomcode", car.getString("inscomcode"),
                            "insuredtime", car.getString("insuredtime"), "buisscomcode", car.getString("bussisinscomcode"),
                            "trafficinsno", found == null ? null : found.getString("trafficinsno"));
        if (found != null && vin != null && found.getString("vin") != null && !vin.equalsIgnoreCase(found.getString("vin")))
            throw new Fail("车牌号与车架号不符");
        return found;
    }

    String insurer(String code) {
        JSONArray all = insurers.getJSONArray("insurers");
        for (int i = 0; code != null && i < all.size(); i++)
            if (code.equals(all.getJSONObject(i).getString("inscomcode")))
                return all.getJSONObject(i).getString("inscomname");
        return null;
    }

    private JSONObject insurance(JSONObject car) {
        if (car == null)
            return new JSONObject();
        String code = car.getString("inscomcode"), no = car.getString("trafficinsno");
        JSONObject p = car.getString("casecarno") == null ? null : policy(car.getString("casecarno"), null);
        if (code == null && p != null)
            code = p.getString("inscomcode");
        if (no == null && p != null)
            no = p.getString("trafficinsno");
        return obj("inscomname", insurer(code), "inscomcode", code, "trafficinsno", no);
    }

    private Object checkCar(JSONObject req) {
        server.accounts.user(req);
        String carno = need(req, "othercarno", "请输入对方车牌号");
        if (!carno.matches("[\u4e00-\u9fa5][A-Z][A-Z0-9]{5,6}"))
            throw new Fail("对方车牌号格式不正确");
        policy(carno, s(req, "otherframeno"));
        return ok("", null);
    }

    private static JSONObject expiry(int days, String what) {
        return days <= 0 ? obj("restate", "4", "redes", "已超过" + what + "日期，请尽快办理")
                : days <= 90 ? obj("restate", "2", "redes", "距离" + what + "还有" + days + "天，请及时办理")
                : obj("restate", "1", "redes", "距离" + what + "还有" + days + "天");
    }

    private static Calendar date(String text) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(text));
            return c;
        } catch (ParseException e) {
            throw new Fail("日期格式不正确");
        }
    }

    private static int days(Calendar due) {
        Calendar today = date(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return (int) Math.round((due.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }
}

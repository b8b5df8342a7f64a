// Stand-in for the app's backend (which can't be had): accident cases and their states, photos,
// agreements, insurance reports, loss reports, bank cards, evaluations and the push messages of the
// remote reviewers, insurers and payers, who act through /outside/decision.
package kckpserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static kckpserver.KckpServer.*;

class Cases {
    /*
     * States (as the app labels them): 1 待定责, 2 待保险报案, 3 待理赔, 4 待评价, 5 完成, 6 撤销案件, 7 定责图片待审,
     * 8 定损图片待审, 9 案件信息未上传, 10 未生成协议书/认定书, 11 定损待审, 12 未上传银行卡信息, 13 定损照片未上传,
     * 14 事故照片未上传, 15 放弃理赔, 16 线下理赔, 17 现场处理, 19 理赔中心.
     */
    private static final String FINISHED = ",5,6,15,16,17,";
    private static final String[] IMAGE_NAMES = {"0", "车辆前方照片", "1", "车辆后方照片", "2", "车辆受损部位照片", "3", "事故侧方全景照片",
            "4", "对方驾驶证", "5", "对方行驶证", "11", "对方车辆受损照片", "12", "本方车辆受损照片", "20", "其他定责照片",
            "24", "本方驾驶证", "25", "本方行驶证"};

    private final KckpServer server;
    final Map<String, JSONObject> cases = new LinkedHashMap<String, JSONObject>();
    private int counter;

    Cases(final KckpServer server) {
        this.server = server;
        server.api("kckphnapprest/kckpCreateAppCaseNo", req -> {
            JSONObject user = server.accounts.user(req);
            String no = "KP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++counter % 1000);
            JSONObject kase = obj("appcaseno", no, "casenumber", no, "uid", user.getString("id"),
                    "phone", user.getString("mobilephone"), "areaid", s(req, "areaid"), "state", "14", "createtime", now(),
                    "casehaptime", now(), "cars", new JSONArray(), "photos", new JSONArray(), "messages", new JSONArray());
            cases.put(no, kase);
            return ok("", obj("appcaseno", no));
        });
        server.api("kckphnapprest/hnkckpgetuploadfile", req -> {
            JSONObject kase = find(req);
            String kind = "3".equals(s(req, "type")) ? "2" : "1";
            int slot = num(req, "imagetype", -1);
            if (slot < 0)
                throw new Fail("照片类型有误");
            String type = String.valueOf(slot);
            String url = server.saveImage(need(req, "imagestr", "照片上传失败"), "photo");
            JSONArray photos = kase.getJSONArray("photos");
            for (int i = photos.size() - 1; i >= 0; i--) {
                JSONObject p = photos.getJSONObject(i);
                if (kind.equals(p.getString("kind")) && type.equals(p.getString("imagetype"))
                        && ("0".equals(p.getString("pass")) || slot < 10 || slot > 20))
                    photos.remove(i);
            }
            photos.add(obj("kind", kind, "imagetype", type, "imageurl", url, "imagelon", s(req, "imagelon"),
                    "imagelat", s(req, "imagelat"), "imageaddress", s(req, "imageaddress"), "createtime", now(),
                    "imagedate", s(req, "imagedate"), "carownertype", s(req, "carownertype")));
            if (kase.getString("casetype") == null && (slot == 4 || slot == 5))
                kase.put("casetype", "1");
            return ok("上传成功", obj("imageurl", url));
        });
        server.api("kckphnapprest/UpdateImgIsover", req -> {
            JSONObject kase = find(req);
            String kind = "2".equals(s(req, "type")) ? "2" : "1";
            int count = 0;
            for (JSONObject p : photos(kase, kind)) {
                if ("0".equals(p.getString("pass")))
                    throw new Fail("请重新拍摄未通过审核的照片");
                count++;
            }
            if (count < ("1".equals(kind) ? 3 : 1))
                throw new Fail("请您拍摄完照片后进行下一步");
            state(kase, "1".equals(kind) ? "7" : "8");
            return ok("照片已全部上传", null);
        });
        server.api("kckphnapprest/submitCpsImageinfor", req -> {
            JSONObject kase = find(req);
            String info = s(req, "imageinfo");
            if ("1".equals(info))
                kase.put("bankimages", "1");
            else if ("13".equals(kase.getString("state")) && !photos(kase, "2").isEmpty())
                state(kase, "8");
            return ok("", null);
        });
        server.api("kckphnapprest/GetSucPassImgUrl", req -> {
            JSONObject kase = find(req);
            JSONArray pass = new JSONArray(), notpass = new JSONArray();
            for (JSONObject p : photos(kase, "2".equals(s(req, "imgtype")) ? "2" : "1")) {
                if ("0".equals(p.getString("pass")))
                    notpass.add(obj("imagetype", p.getString("imagetype"), "imageurl", p.getString("imageurl")));
                else
                    pass.add(obj("imagetype", p.getString("imagetype"), "imageurl", p.getString("imageurl")));
            }
            return ok("", obj("passlist", pass, "notpasslist", notpass));
        });
        server.api("kckphnapprest/submitCaseInfor", req -> {
            JSONObject kase = find(req);
            JSONArray list = req.getJSONArray("casecarlist");
            if (list == null || list.isEmpty())
                throw new Fail("请填写事故车辆信息");
            for (int i = 0; i < list.size(); i++) {
                String carno = list.getJSONObject(i).getString("casecarno");
                for (JSONObject other : cases.values())
                    if (other != kase && !FINISHED.contains("," + other.getString("state") + ",") && car(other, carno) != null
                            && !"14".equals(other.getString("state")))
                        return obj("restate", "-19", "redes", "车辆" + carno + "有未办结的案件，请先处理该案件");
            }
            for (String key : new String[]{"caselon", "caselat", "accidenttype", "accidentdes", "disposetype", "alarmtime"})
                kase.put(key, s(req, key));
            kase.put("caseaddress", s(req, "accidentplace"));
            kase.put("casetype", list.size() == 1 ? "0" : "1");
            kase.put("cars", list);
            if (list.size() == 1)
                list.getJSONObject(0).put("party", "1");
            state(kase, "2".equals(s(req, "disposetype")) ? "1" : list.size() == 1 ? "2" : "10");
            return ok("提交成功", null);
        });
        server.api("kckphnapprest/kckpCreateResponImg", req -> {
            JSONObject kase = find(req);
            JSONArray beans = req.getJSONArray("carbeans");
            for (int i = 0; beans != null && i < beans.size(); i++) {
                JSONObject b = beans.getJSONObject(i);
                server.accounts.checkSms(String.valueOf(b.getString("carownphone")), b.getString("code"));
                JSONObject car = car(kase, b.getString("casecarno"));
                if (car != null && b.getString("dutytype") != null)
                    car.put("dutytype", b.getString("dutytype"));
            }
            kase.put("ownsig", server.saveImage(need(req, "ownsig", "请甲方驾驶员签名"), "sign"));
            kase.put("othersig", server.saveImage(need(req, "othersig", "请乙方驾驶员签名"), "sign"));
            JSONObject kc = req.getJSONObject("kcbean");
            if (kc != null && kc.getString("accidentplace") != null && kase.getString("caseaddress") == null)
                kase.put("caseaddress", kc.getString("accidentplace"));
            kase.put("resbookimgurl", server.saveFile("agreement/" + kase.getString("appcaseno") + ".png", agreement(kase)));
            state(kase, "2");
            return ok("协议书已生成", null);
        });
        server.api("kckphnapprest/saveCpstype", req -> {
            find(req).put("cpstype", need(req, "type", "请先选择保险类型"));
            return ok("", null);
        });
        server.api("kckphnapprest/submitCaseInforInscompany", req -> {
            JSONObject kase = find(req);
            JSONArray list = req.getJSONArray("casecarlist");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject b = list.getJSONObject(i);
                JSONObject car = car(kase, b.getString("casecarno"));
                if (car == null && i < kase.getJSONArray("cars").size())
                    car = kase.getJSONArray("cars").getJSONObject(i);
                if (car != null)
                    for (Map.Entry<String, Object> e : b.entrySet())
                        if (e.getValue() != null && !"".equals(e.getValue()))
                            car.put(e.getKey(), e.getValue());
            }
            kase.put("reportno", "BA" + kase.getString("appcaseno").substring(2));
            kase.put("reporttime", now());
            kase.remove("needtype");
            state(kase, "13");
            log("insurance report of " + kase.getString("appcaseno") + " to " + s(req, "inscomcode"));
            return ok("报案成功", null);
        });
        server.api("kckphnapprest/kckpAgreeds", req -> {
            JSONObject kase = find(req);
            checkCodes(req);
            state(kase, "12");
            JSONObject own = car(kase, "1"), other = car(kase, "0");
            return ok("已确认定损金额", obj("insuredone", own == null ? null : own.getString("carownname"),
                    "insuredtwo", other == null ? null : other.getString("carownname")));
        });
        server.api("kckphnapprest/kckpDisagree", req -> {
            JSONObject kase = find(req);
            state(kase, "15");
            return ok("您已放弃理赔", null);
        });
        server.api("kckphnapprest/kckpSaveBankCardInfo", req -> {
            JSONObject kase = find(req);
            JSONObject card = req.getJSONObject("casecar");
            if (card == null)
                throw new Fail("请填写银行卡信息");
            JSONObject car = car(kase, card.getString("casecarno"));
            if (car == null)
                throw new Fail("没有该事故车辆");
            card.put("cardimg", server.saveImage(s(req, "cardimg"), "bank"));
            card.put("cardbackimg", server.saveImage(s(req, "cardbackimg"), "bank"));
            card.put("bankcardpic", server.saveImage(s(req, "bankcardpic"), "bank"));
            car.put("bank", card);
            if ("1".equals(car.getString("party")) || car(kase, "1") == null)
                state(kase, "3");
            return ok("提交成功", null);
        });
        server.api("kckphnapprest/sendInputBankMsg", req -> {
            JSONObject kase = find(req);
            JSONObject card = req.getJSONObject("casecar");
            JSONObject car = card == null ? null : car(kase, card.getString("casecarno"));
            if (car == null || car.getString("carownphone") == null)
                throw new Fail("没有对方的手机号");
            server.accounts.sms(car.getString("carownphone"), "您的事故案件" + kase.getString("appcaseno")
                    + "已定损，请登录应用填写收款银行卡信息。", null);
            return ok("已成功向对方发送提醒短信", null);
        });
        server.api("kckphnapprest/kckpCasenogetCenterid", req -> {
            String centerid = find(req).getString("centerid");
            return ok("", obj("centerid", centerid == null ? "" : centerid));
        });
        server.api("kckphnapprest/kckpCasenoCenterid", req -> {
            JSONObject kase = find(req);
            kase.put("centerid", server.services.center(need(req, "centerid", "请选择服务站")).getString("centerid"));
            state(kase, "19");
            return ok("完成成功！", null);
        });
        server.api("kckphnapprest/submitCpsCenterEvaluation", req -> {
            JSONObject kase = find(req);
            if ("5".equals(kase.getString("state")) && kase.get("evaluation") != null)
                throw new Fail("该案件已评价");
            kase.put("evaluation", req);
            kase.put("casevalstate", "已评价");
            if (s(req, "centerid") != null)
                server.services.comment(server.accounts.user(req), req);
            server.services.grant(server.accounts.user(req), "evaluate");
            state(kase, "5");
            return ok("评价成功", null);
        });
        server.api("kckphnapprest/hnTelAlarmDirectly", req -> {
            JSONObject kase = find(req);
            state(kase, "17");
            log("110 alarm for case " + kase.getString("appcaseno"));
            return ok("已转交警现场处理", null);
        });
        server.api("kckphnapprest/kckpGiveupIsass", req -> {
            state(find(req), "15");
            return ok("您已放弃理赔", null);
        });
        server.api("kckphnapprest/kckpSearchAllCase", req -> {
            JSONObject user = server.accounts.user(req);
            boolean finished = "1".equals(s(req, "casetype"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject kase : cases.values()) {
                if (!mine(kase, user) || finished != FINISHED.contains("," + kase.getString("state") + ","))
                    continue;
                JSONObject own = car(kase, "1"), other = car(kase, "0");
                rows.add(0, obj("appcaseno", kase.getString("appcaseno"), "casenumber", kase.getString("casenumber"),
                        "state", kase.getString("state"), "casetype", kase.getString("casetype"),
                        "casecarno", own == null ? null : own.getString("casecarno"),
                        "ocasecarno", other == null ? null : other.getString("casecarno"),
                        "dutytype", own == null ? null : own.getString("dutytype"), "fromapp", "1",
                        "casehaptime", kase.getString("casehaptime")));
            }
            return ok("", rows);
        });
        server.api("kckphnapprest/kckpAccidentDetails", req -> {
            JSONObject kase = find(req);
            return ok("", obj("appcaseno", kase.getString("appcaseno"), "state", kase.getString("state"),
                    "needtype", kase.getString("needtype"), "disposetype", kase.getString("disposetype"),
                    "casehaptime", kase.getString("casehaptime"), "caseaddress", kase.getString("caseaddress"),
                    "casevalstate", kase.getString("casevalstate"), "resbookimgurl", kase.getString("resbookimgurl"),
                    "casecarlist", kase.getJSONArray("cars"), "accidentimagelist", images(kase, "1"),
                    "insuranceimagelist", images(kase, "2")));
        });
        server.api("kckphnapprest/hnkckpfastinsreport", req -> {
            JSONObject user = server.accounts.user(req);
            for (JSONObject kase : cases.values())
                if (mine(kase, user) && ("2".equals(kase.getString("state")) || "13".equals(kase.getString("state"))))
                    return ok("您有未完成的理赔案件", obj("appcaseno", kase.getString("appcaseno"),
                            "reporttype", "2".equals(kase.getString("state")) ? "0" : "1", "casecarlist", kase.getJSONArray("cars")));
            return fail("没有未完成的理赔案件");
        });
        server.api("kckphnapprest/zdreceivermsgcallback", req -> {
            server.accounts.user(req);
            String id = need(req, "msgid", "消息编号有误");
            for (JSONObject kase : cases.values())
                if (message(kase, id) != null) {
                    message(kase, id).put("received", "1");
                    return ok("", null);
                }
            return fail("没有该消息");
        });
        server.api("kckphnapprest/zdsearchunreceivemsg", req -> {
            JSONObject kase = find(req);
            String type = s(req, "msgtype");
            JSONArray messages = kase.getJSONArray("messages");
            for (int i = 0; i < messages.size(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (!"1".equals(m.getString("received")) && (type == null || type.equals(m.getString("msgtype"))))
                    server.push.push(kase.getString("appcaseno"), content(m));
            }
            return ok("", null);
        });
        // the remote reviewers, insurers and payers: their decision on a case goes out as a push message
        server.api("outside/decision", this::decide);
        server.api("outside/cases", req -> {
            JSONArray rows = new JSONArray();
            for (JSONObject kase : cases.values())
                if (s(req, "state") == null || s(req, "state").equals(kase.getString("state")))
                    rows.add(kase);
            return ok("", rows);
        });
        server.api("outside/case", req -> {
            JSONObject kase = cases.get(need(req, "appcaseno", "appcaseno missing"));
            return kase == null ? fail("没有该案件") : ok("", kase);
        });
    }

    /** The request's case (appcaseno or casenumber), which must be the user's. */
    JSONObject find(JSONObject req) {
        JSONObject user = server.accounts.user(req);
        String no = s(req, "appcaseno") != null ? s(req, "appcaseno") : s(req, "casenumber");
        JSONObject kase = no == null ? null : cases.get(no);
        if (kase == null || !mine(kase, user))
            throw new Fail("没有该案件");
        return kase;
    }

    private static boolean mine(JSONObject kase, JSONObject user) {
        if (user.getString("id").equals(kase.getString("uid")))
            return true;
        for (Object car : kase.getJSONArray("cars"))
            if (user.getString("mobilephone").equals(((JSONObject) car).getString("carownphone")))
                return true;
        return false;
    }

    /** The case car of the party ("1" own, "0" other) or of the plate. */
    static JSONObject car(JSONObject kase, String partyOrPlate) {
        if (kase == null || partyOrPlate == null)
            return null;
        JSONArray cars = kase.getJSONArray("cars");
        for (int i = 0; i < cars.size(); i++) {
            JSONObject car = cars.getJSONObject(i);
            if (partyOrPlate.equals(partyOrPlate.length() == 1 ? car.getString("party") : car.getString("casecarno")))
                return car;
        }
        return null;
    }

    private static List<JSONObject> photos(JSONObject kase, String kind) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object p : kase.getJSONArray("photos"))
            if (kind.equals(((JSONObject) p).getString("kind")))
                out.add((JSONObject) p);
        return out;
    }

    private static JSONArray images(JSONObject kase, String kind) {
        JSONArray out = new JSONArray();
        for (JSONObject p : photos(kase, kind)) {
            String name = "其他照片";
            for (int i = 0; i < IMAGE_NAMES.length; i += 2)
                if (IMAGE_NAMES[i].equals(p.getString("imagetype")))
                    name = IMAGE_NAMES[i + 1];
            out.add(obj("imagetype", p.getString("imagetype"), "imagetypename", name, "imageurl", p.getString("imageurl")));
        }
        return out;
    }

    private void state(JSONObject kase, String state) {
        kase.put("state", state);
        log("case " + kase.getString("appcaseno") + " state " + state);
    }

    private void checkCodes(JSONObject req) {
        JSONArray beans = req.getJSONArray("carbeans");
        for (int i = 0; beans != null && i < beans.size(); i++)
            server.accounts.checkSms(String.valueOf(beans.getJSONObject(i).getString("carownphone")),
                    beans.getJSONObject(i).getString("code"));
    }

    private static JSONObject message(JSONObject kase, String id) {
        for (Object m : kase.getJSONArray("messages"))
            if (id.equals(((JSONObject) m).getString("id")))
                return (JSONObject) m;
        return null;
    }

    private static String content(JSONObject m) {
        return JSON.toJSONString(obj("id", m.getString("id"), "msgtype", m.getString("msgtype"),
                "sendmsgtime", m.getString("sendmsgtime"), "msgdata", m.get("msgdata")));
    }

    /**
     * A decision {appcaseno, msgtype, fields of msgdata...}: 1 scene photos reviewed (isqualify, rejected =
     * image types), 2 responsibility (duty1/duty0 = dutytype of own/other car), 3 damage photos reviewed
     * (isqualify, rejected), 4 loss assessment (isass, needtype), 5 loss amounts (money1/money0), 6 payment
     * (cps1/cps0, result1/result0), 7 case closed (casestate "0" on site / "1" cancelled), 8 other result.
     */
    private Object decide(JSONObject req) {
        JSONObject kase = cases.get(need(req, "appcaseno", "appcaseno missing"));
        if (kase == null || FINISHED.contains("," + kase.getString("state") + ","))
            throw new Fail(kase == null ? "没有该案件" : "该案件已办结");
        String type = need(req, "msgtype", "msgtype missing");
        JSONObject d = req.getJSONObject("msgdata") != null ? req.getJSONObject("msgdata") : new JSONObject(true);
        for (Map.Entry<String, Object> e : req.entrySet())
            if (!e.getKey().equals("appcaseno") && !e.getKey().equals("msgtype") && !e.getKey().equals("msgdata"))
                d.put(e.getKey(), e.getValue());
        JSONArray cars = kase.getJSONArray("cars");
        String single = kase.getString("casetype") == null ? "0" : kase.getString("casetype");
        if (!d.containsKey("issingle"))
            d.put("issingle", single);
        if (type.equals("1") || type.equals("3")) {
            if (!d.containsKey("isqualify"))
                d.put("isqualify", "1");
            boolean ok = "1".equals(d.getString("isqualify"));
            String rejected = "," + (d.getString("rejected") == null ? "" : d.getString("rejected")) + ",";
            JSONArray pass = new JSONArray(), notpass = new JSONArray();
            for (JSONObject p : photos(kase, type.equals("1") ? "1" : "2")) {
                boolean bad = !ok && (rejected.contains("," + p.getString("imagetype") + ",") || rejected.equals(",,"));
                p.put("pass", bad ? "0" : "1");
                if (bad)
                    notpass.add(obj("imagetype", p.getString("imagetype"), "imageurl", p.getString("imageurl")));
                else
                    pass.add(obj("imagetype", p.getString("imagetype"), "imageurl", p.getString("imageurl")));
            }
            if (type.equals("1")) {
                d.put("unqualifylist", obj("key", notpass));
                d.put("isqualifylist", obj("key", pass));
            }
            if (!d.containsKey("remarks"))
                d.put("remarks", ok ? "照片审核通过" : "照片审核未通过");
            state(kase, type.equals("1") ? (ok ? "9" : "14") : (ok ? "8" : "13"));
        } else if (type.equals("2")) {
            if (!d.containsKey("dutylist")) {
                for (int i = 0; i < cars.size(); i++) {
                    JSONObject car = cars.getJSONObject(i);
                    car.put("dutytype", d.getString("duty" + car.getString("party")) != null ? d.getString("duty" + car.getString("party"))
                            : car.getString("dutytype") != null ? car.getString("dutytype") : "2");
                }
                d.put("dutylist", JSON.parseArray(cars.toJSONString()));
            }
            kase.put("disposetype", "2");
            state(kase, "10");
        } else if (type.equals("4")) {
            if (!d.containsKey("isass"))
                d.put("isass", d.getString("needtype") != null ? "2" : "1");
            if (d.getString("needtype") != null) {
                kase.put("needtype", d.getString("needtype"));
                state(kase, "2");
            } else if (!"1".equals(d.getString("isass")))
                state(kase, "16");
        } else if (type.equals("5") || type.equals("6")) {
            String amount = type.equals("5") ? "feepaymoney" : "cpsmoney";
            JSONArray list = new JSONArray();
            for (int i = 0; i < cars.size(); i++) {
                JSONObject car = cars.getJSONObject(i);
                String party = car.getString("party");
                String money = d.getString((type.equals("5") ? "money" : "cps") + party);
                car.put(amount, money != null ? money : type.equals("6") && car.getString("feepaymoney") != null
                        ? car.getString("feepaymoney") : car.getString(amount));
                JSONObject bank = car.getJSONObject("bank");
                String cardno = bank == null ? null : bank.getString("bussisinsuredbkcardno");
                if (type.equals("6"))
                    car.put("cpsresult", d.getString("result" + party) != null ? d.getString("result" + party)
                            : cardno == null ? "理赔款将线下支付" : "理赔款已支付至尾号" + cardno.substring(Math.max(0, cardno.length() - 4)) + "的银行卡");
                list.add(obj("party", party, "carownphone", car.getString("carownphone"), "carownname", car.getString("carownname"),
                        "casecarno", car.getString("casecarno"), "dutytype", car.getString("dutytype"),
                        amount, car.getString(amount), "cpsresult", car.getString("cpsresult")));
            }
            if (!d.containsKey("moneylist"))
                d.put("moneylist", list);
            state(kase, type.equals("5") ? "11" : "4");
        } else if (type.equals("7")) {
            if (!d.containsKey("casestate"))
                d.put("casestate", "1");
            state(kase, "0".equals(d.getString("casestate")) ? "17" : "6");
        }
        d.remove("rejected");
        JSONObject m = obj("id", server.nextId(), "msgtype", type, "sendmsgtime", now(), "msgdata", d, "received", "0");
        kase.getJSONArray("messages").add(m);
        server.push.push(kase.getString("appcaseno"), content(m));
        return ok("已发送", m);
    }

    /** The agreement: case number and time, then each party's plate digits, phone and signature. */
    private byte[] agreement(JSONObject kase) throws Exception {
        BufferedImage img = new BufferedImage(600, 760, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 760);
        g.setColor(new Color(0x2F7BD9));
        g.fillRect(0, 0, 600, 16);
        g.setColor(Color.DARK_GRAY);
        Accounts.digits(g, kase.getString("appcaseno"), 30, 40, 28);
        Accounts.digits(g, now(), 30, 90, 20);
        JSONArray cars = kase.getJSONArray("cars");
        for (int i = 0; i < cars.size() && i < 2; i++) {
            JSONObject car = cars.getJSONObject(i);
            int top = 140 + i * 300;
            g.setColor(new Color(0x999999));
            g.drawRect(20, top, 560, 280);
            g.setColor(Color.DARK_GRAY);
            Accounts.digits(g, String.valueOf(car.getString("casecarno")), 40, top + 20, 24);
            Accounts.digits(g, String.valueOf(car.getString("carownphone")), 40, top + 64, 20);
            Accounts.digits(g, String.valueOf(car.getString("dutytype")), 520, top + 20, 24);
            String sig = kase.getString("1".equals(car.getString("party")) ? "ownsig" : "othersig");
            byte[] bytes = sig == null ? null : server.file(sig);
            BufferedImage s = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            if (s != null)
                g.drawImage(s, 40, top + 110, 320, 150, null);
        }
        g.dispose();
        return Accounts.png(img);
    }
}

/*
 * Stands in for the app's backend server: the handlers of every request the app makes,
 * grouped by controller, working on Backend's in-memory tables. Routes marked true need the session
 * opened by Base/login from the same client address.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.add;
import static backend.Backend.find;
import static backend.Backend.html;
import static backend.Backend.list;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.owns;
import static backend.Backend.page;
import static backend.Backend.pick;
import static backend.Backend.res;
import static backend.Backend.strings;
import static backend.Backend.t;

final class Api {
    private static final String[] ORDER = {"id", "num", "realname", "phone", "order_type", "status", "apply_type",
            "hd_price", "stu_price", "total_fee", "update_time"};

    private Api() {
    }

    static void routes() {
        Backend.on(false, Api::login, "Base/login");
        Backend.on(false, Api::logout, "Base/logout");
        Backend.on(false, Api::checkname, "Base/checkname");
        Backend.on(false, Api::register, "Base/register");
        Backend.on(false, Api::upload, "Base/head", "Base/idcard", "Base/driver", "Base/coach", "Base/sign",
                "Base/business", "Base/place", "OrderPtc/upzsimg");
        Backend.on(true, Api::manualadds, "Base/manualadds");
        Backend.on(true, Api::batchsend, "Base/batchsend");
        Backend.on(true, r -> res("1", "", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", Backend.RND.nextInt(10000))), "Base/ordernum");
        Backend.on(false, Api::getsimula, "Base/getsimula");
        Backend.on(false, Api::timely, "Base/timely");
        Backend.on(false, Api::savelocation, "Base/savelocation");
        Backend.on(false, Api::example, "Base/example");
        Backend.on(false, Api::sendmsg, "SendMsg/sendtomsg");
        Backend.on(false, Api::forgetpwd, "ForgetPwd/get");
        Backend.on(true, Api::changepwd, "ChangePwd/change");
        Backend.on(false, Api::cityshe, "City/cityshe");
        Backend.on(false, Api::cityshi, "City/cityshi");
        Backend.on(false, Api::cityqu, "City/cityqu");
        Backend.on(true, Api::coachAccount, "CoachAccount/index");
        Backend.on(true, Api::coachEdit, "CoachAccount/edit");
        Backend.on(true, Api::schoolAccount, "SchoolAccount/index");
        Backend.on(true, Api::schoolEdit, "SchoolAccount/edit");
        Backend.on(true, Api::ordertype, "OrderPtc/ordertype");
        Backend.on(true, Api::addorder, "OrderPtc/addorder");
        Backend.on(true, Api::editorder, "OrderPtc/editorder");
        Backend.on(true, Api::myput, "OrderPtc/myput");
        Backend.on(true, r -> stopStart(r, "2", "活动已终止"), "OrderPtc/orderstop");
        Backend.on(true, r -> stopStart(r, "1", "活动已开启"), "OrderPtc/orderstart");
        Backend.on(true, Api::refreshtime, "OrderPtc/refreshtime");
        Backend.on(true, Api::orderinfo, "OrderPtc/orderinfo");
        Backend.on(true, Api::orderlist, "OrderPtc/orderlist");
        Backend.on(false, Api::show, "Details/show");
        Backend.on(false, Api::comlist, "Details/comlist");
        Backend.on(true, Api::totallist, "StudentBak/totallist");
        Backend.on(true, Api::bklist, "StudentBak/bklist");
        Backend.on(true, Api::showinfo, "StudentBak/showinfo");
        Backend.on(true, Api::studentinfo, "StudentBak/studentinfo");
        Backend.on(true, Api::footlist, "StuFoot/lists");
        Backend.on(true, Api::footdel, "common/footdel");
        Backend.on(true, Api::paylist, "StudentOffered/paylist");
        Backend.on(true, Api::apply, "ApplyPay/apply");
        Backend.on(false, Api::syslist, "SysMessage/syslist");
        Backend.on(true, Api::pushlist, "Push/pushlist");
        Backend.on(false, Api::getlist, "QuestionsAnswer/getlist");
        Backend.on(true, Api::putanswer, "QuestionsAnswer/putanswer");
        Backend.on(true, Api::feed, "XcFeed/feed");
        Backend.on(false, Api::version, "Version/get");
        Backend.on(false, Api::install, "app/install.php");
        Backend.on(false, r -> web(r, "注册协议", AGREEMENT), "Public/agreement_sco.html");
        Backend.on(false, r -> web(r, "免责声明", STATEMENT), "Public/statement.html");
        Backend.on(false, r -> web(r, "一元学车", PROMO), "");
        Backend.on(false, Api::coupons, "Coupon/index");
        Backend.on(false, Api::coupon, "Coupon/detail", "Coupon/sharedetail");
        Backend.on(false, Api::invitation, "Coupon/invitation");
        Backend.on(false, Api::sharePage, "share/coachdetails", "share/schooldetails");
    }

    // ---- helpers ----

    private static Map<String, String> account(String role, String id) {
        return find("accounts", a -> a.get("role").equals(role) && a.get("id").equals(id));
    }

    private static String name(Map<String, String> a) {
        for (String k : new String[]{"2".equals(a.get("role")) ? "jxname" : "realname", "username", "phone"}) {
            if (a.get(k) != null && !a.get(k).isEmpty()) {
                return a.get(k);
            }
        }
        return "";
    }

    private static boolean phoneUsed(String phone) {
        return find("accounts", a -> phone.equals(a.get("phone"))) != null;
    }

    /** Copies the present request parameters among keys into rec. */
    private static void update(Map<String, String> rec, Backend.Req r, String... keys) {
        for (String k : keys) {
            if (r.p.containsKey(k)) {
                rec.put(k, r.p.get(k));
            }
        }
    }

    private static Map<String, String> offerOf(Map<String, String> me, String type) {
        return find("offers", o -> owns(me, o) && type.equals(o.get("order_type")));
    }

    private static Object rows(List<Map<String, String>> rows) {
        return rows.isEmpty() ? null : rows;
    }

    private static Object web(Backend.Req r, String title, String text) throws Exception {
        html(r, title, text);
        return null;
    }

    // ---- Base ----

    private static Object login(Backend.Req r) {
        String role = r.p("role");
        String key = "2".equals(role) ? "username" : "phone";
        String login = r.p(key);
        Map<String, String> a = find("accounts", x -> role.equals(x.get("role")) && !login.isEmpty()
                && login.equals(x.get(key)) && r.p("password").equals(x.get("password")));
        if (a == null) {
            return res("0", "用户名或密码错误");
        }
        update(a, r, "device_num", "unit_type");
        Backend.sessions.put(r.client, a.get("id"));
        Map<String, String> d = pick(a, "id", "role", "status", "city", "realname", "username", "jxname", "head",
                "place", "lx_address");
        if (!a.containsKey("realname")) {
            d.put("realname", null);
        }
        return res("1", "登录成功", Arrays.asList(d));
    }

    private static Object logout(Backend.Req r) {
        Backend.sessions.remove(r.client);
        return res("1", "退出成功");
    }

    /** GET base/checkname/name/{phone}: is the phone free; POST base/checkname {name}: is the school login free. */
    private static Object checkname(Backend.Req r) {
        String n = r.p("name");
        if ("GET".equals(r.method)) {
            return phoneUsed(n) || n.isEmpty() ? res("0", "该手机号已注册") : res("1", "该手机号可以注册");
        }
        boolean used = n.isEmpty() || find("accounts", a -> n.equals(a.get("username"))) != null;
        return used ? res("0", "该用户名已被使用") : res("1", "该用户名可以使用");
    }

    private static Object register(Backend.Req r) {
        String role = r.p("role");
        boolean school = "2".equals(role);
        String login = r.p(school ? "username" : "phone");
        if (!school && !"1".equals(role)) {
            return res("0", "请选择注册身份");
        }
        if (login.isEmpty() || r.p("password").isEmpty()) {
            return res("0", school ? "请输入用户名和密码" : "请输入手机号和密码");
        }
        if (school ? find("accounts", a -> login.equals(a.get("username"))) != null : phoneUsed(login)) {
            return res("0", school ? "该用户名已被使用" : "该手机号已注册");
        }
        if (!r.p("password").equals(r.p("repassword"))) {
            return res("0", "两次输入的密码不一致");
        }
        Map<String, String> sms = find("sms", x -> login.equals(x.get("phone")) && "1".equals(x.get("type")));
        if (!school && !r.p("mCaptcha").isEmpty() && sms != null && !sms.get("code").equals(r.p("mCaptcha"))) {
            return res("0", "验证码错误");
        }
        Map<String, String> a = new HashMap<>(r.p);
        a.remove("repassword");
        a.remove("mCaptcha");
        a.put("status", "1");
        a.put("price", "1");
        a.put("onoff", "1");
        a.put("reg_time", now());
        add("accounts", a);
        return res("1", "注册成功");
    }

    /** Keeps the first file part under Uploads/{action}/{day}/ and returns its stored path. */
    private static Object upload(Backend.Req r) {
        if (r.file == null || r.file.length == 0) {
            return res("0", "上传失败");
        }
        String ext = r.file[0] == (byte) 0x89 ? "png" : "jpg";
        String path = "/Uploads/" + r.action + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
                + (Backend.nextId++) + "." + ext;
        Backend.files.put(path, r.file);
        return res("1", "上传成功", "./" + path);
    }

    private static Object manualadds(Backend.Req r) {
        if (r.p("realname").isEmpty() || r.p("learning").isEmpty()) {
            return res("0", "请填写学员姓名和学习进度");
        }
        Map<String, String> s = pick(r.p, "realname", "phone", "learning", "sex", "apply_type", "province", "city",
                "area", "head", "idcode", "payment", "pay_time");
        if (s.get("apply_type").isEmpty()) {
            s.put("apply_type", "0");
        }
        s.put("role", r.me.get("role"));
        s.put("role_id", r.me.get("id"));
        s.put("student_id", "");
        s.put("update_time", now());
        add("students", s);
        return res("1", "操作成功");
    }

    private static Object batchsend(Backend.Req r) {
        if (r.p("content").trim().isEmpty()) {
            return res("0", "请输入推送内容");
        }
        int sent = 0;
        for (String sid : r.p("id").split(",")) {
            if (sid.trim().matches("\\d+")) {
                Map<String, String> m = new HashMap<>();
                m.put("student_id", sid.trim());
                m.put("sender_role", r.me.get("role"));
                m.put("sender_id", r.me.get("id"));
                m.put("title", name(r.me));
                m.put("content", r.p("content"));
                m.put("rec_time", now());
                add("pushes", m);
                sent++;
            }
        }
        return sent == 0 ? res("0", "没有可推送的学员") : res("1", "发送成功");
    }

    private static Object getsimula(Backend.Req r) {
        String sid = r.p("student_id");
        List<Map<String, String>> rows = page(list("scores", x -> !sid.isEmpty() && sid.equals(x.get("student_id"))
                && r.p("learning").equals(x.get("learning"))), r.page(), 20);
        return rows.isEmpty() ? res("0", "暂无成绩")
                : res("1", "", pick(rows, "realname", "scores", "commit_time", "complete"));
    }

    private static Object timely(Backend.Req r) {
        Map<String, String> a = account(r.p("role"), r.p("role_id"));
        if (a == null) {
            return res("0", "账号不存在");
        }
        a.put("online_time", now());
        return res("1", "", pick(a, "status"));
    }

    private static Object savelocation(Backend.Req r) {
        Map<String, String> a = account(r.p("role"), r.p("role_id"));
        if (a == null) {
            return res("0", "账号不存在");
        }
        update(a, r, "latitude", "longitude");
        return res("1", "");
    }

    private static Object example(Backend.Req r) {
        List<Map<String, String>> rows = list("examples", x -> r.p("type").equals(x.get("type")));
        return rows.isEmpty() ? res("0", "暂无范例") : res("1", "", pick(rows, "title", "content"));
    }

    // ---- SendMsg / ForgetPwd / ChangePwd ----

    private static Object sendmsg(Backend.Req r) {
        String phone = r.p("m");
        String type = r.p("type");
        if (!phone.matches("1\\d{10}")) {
            return res("0", "请输入正确的手机号");
        }
        if ("1".equals(type) && phoneUsed(phone)) {
            return res("0", "该手机号已注册");
        }
        if ("2".equals(type) && !phoneUsed(phone)) {
            return res("0", "该手机号未注册");
        }
        Map<String, String> sms = new HashMap<>();
        sms.put("phone", phone);
        sms.put("type", type);
        sms.put("code", String.format("%06d", Backend.RND.nextInt(1000000)));
        sms.put("time", now());
        add("sms", sms);
        System.out.println("SMS to " + phone + ": " + sms.get("code"));
        return res("1", "验证码已发送", sms.get("code"));
    }

    private static Object forgetpwd(Backend.Req r) {
        List<Map<String, String>> acts = list("accounts", a -> r.p("phone").equals(a.get("phone")));
        if (acts.isEmpty() || r.p("phone").isEmpty() || r.p("newpwd").isEmpty()) {
            return res("0", "该手机号未注册");
        }
        acts.forEach(a -> a.put("password", r.p("newpwd")));
        return res("1", "修改成功");
    }

    private static Object changepwd(Backend.Req r) {
        if (!r.p("oldpwd").equals(r.me.get("password"))) {
            return res("0", "原密码错误");
        }
        if (r.p("newpwd").length() < 6) {
            return res("0", "新密码不少于6位");
        }
        r.me.put("password", r.p("newpwd"));
        return res("1", "修改成功");
    }

    // ---- City ----

    private static List<Map<String, String>> regionRows(Iterable<JsonElement> items) {
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonElement e : items) {
            out.add(pick(strings(e.getAsJsonObject()), "id", "name", "code"));
        }
        return out;
    }

    private static Object cityshe(Backend.Req r) {
        List<Map<String, String>> rows = regionRows(Backend.regions);
        rows.sort((a, b) -> a.get("code").compareTo(b.get("code")));
        return res("1", "", rows);
    }

    private static Object cityshi(Backend.Req r) {
        for (JsonElement p : Backend.regions) {
            JsonObject o = p.getAsJsonObject();
            if (o.get("id").getAsString().equals(r.p("id"))) {
                return res("1", "", o.has("cities") && o.getAsJsonArray("cities").size() > 0
                        ? regionRows(o.getAsJsonArray("cities")) : null);
            }
        }
        return res("1", "", null);
    }

    /** The districts of a city, or of a province without a city level. */
    private static Object cityqu(Backend.Req r) {
        for (JsonElement p : Backend.regions) {
            JsonObject o = p.getAsJsonObject();
            List<JsonElement> parents = new ArrayList<>();
            parents.add(o);
            if (o.has("cities")) {
                o.getAsJsonArray("cities").forEach(parents::add);
            }
            for (JsonElement c : parents) {
                JsonObject co = c.getAsJsonObject();
                if (co.get("id").getAsString().equals(r.p("id")) && co.has("districts")
                        && co.getAsJsonArray("districts").size() > 0) {
                    return res("1", "", regionRows(co.getAsJsonArray("districts")));
                }
            }
        }
        return res("1", "", null);
    }

    // ---- CoachAccount / SchoolAccount ----

    private static Object coachAccount(Backend.Req r) {
        Map<String, Object> d = new LinkedHashMap<>(pick(r.me, "realname", "idcode", "driving", "sex", "province",
                "city", "area", "town"));
        d.put("phone", pick(r.me, "mobile").get("mobile"));
        d.put("head", pick(r.me, "head", "idcard_a", "idcard_b", "driver", "coach", "sign"));
        return res("1", "", d);
    }

    private static Object coachEdit(Backend.Req r) {
        update(r.me, r, "realname", "sex", "idcode", "driving", "mobile", "province", "city", "area", "town", "head",
                "idcard_a", "idcard_b", "driver", "coach", "sign", "device_num", "unit_type");
        r.me.put("status", "1");
        return res("1", "修改成功");
    }

    private static Object schoolAccount(Backend.Req r) {
        Map<String, Object> d = new LinkedHashMap<>(pick(r.me, "jxname", "province", "city", "area", "bm_address",
                "mobile", "about", "lx_address", "town"));
        d.put("place", pick(r.me, "place", "idcard_a", "idcard_b", "business"));
        return res("1", "", d);
    }

    private static Object schoolEdit(Backend.Req r) {
        update(r.me, r, "jxname", "bm_address", "mobile", "about", "lx_address", "province", "city", "area", "town",
                "idcard_a", "idcard_b", "business", "place");
        r.me.put("status", "1");
        return res("1", "修改成功");
    }

    // ---- OrderPtc ----

    /** Pre-fill of a new offer: the account's profile, completed from its newest offer. */
    private static Object ordertype(Backend.Req r) {
        String type = r.p.containsKey("order_type") ? r.p("order_type") : r.p("taste_type");
        if (!"2".equals(type) && offerOf(r.me, type) != null) {
            return res("0", "您已发布过该类信息，请在我的发布中修改");
        }
        Map<String, String> d = pick(r.me, "realname", "username", "province", "city", "area", "town", "title",
                "lx_address", "bz", "about", "content", "place", "zs_img", "price", "onoff", "apply_type");
        d.put("username", name(r.me));
        Map<String, String> last = find("offers", o -> owns(r.me, o));
        for (String k : new String[]{"town", "lx_address", "bz", "place"}) {
            if (last != null && d.get(k).isEmpty() && last.get(k) != null) {
                d.put(k, last.get(k));
            }
        }
        return res("1", "", d);
    }

    /** Reads an offer request: the JSON `info` field (types 1, 3 and edits) or flat fields (type 2). */
    private static Map<String, String> readOffer(Backend.Req r, List<Map<String, String>> classes) {
        Map<String, String> o;
        if (r.p.containsKey("info")) {
            JsonObject info = JsonParser.parseString(r.p("info")).getAsJsonObject();
            o = strings(info.getAsJsonObject("user"));
            if (info.has("classtype")) {
                info.getAsJsonArray("classtype").forEach(e -> classes.add(strings(e.getAsJsonObject())));
            }
        } else {
            o = new HashMap<>(r.p);
            classes.add(pick(o, "apply_type", "course_type", "price", "hd_price"));
        }
        return o;
    }

    private static void saveClasses(Map<String, String> offer, List<Map<String, String>> classes) {
        t("classes").removeIf(c -> offer.get("id").equals(c.get("offer_id")));
        for (Map<String, String> c : classes) {
            Map<String, String> row = pick(c, "apply_type", "course_type", "price", "hd_price");
            row.put("offer_id", offer.get("id"));
            row.put("ty_exp", offer.getOrDefault("ty_exp", "0"));
            row.put("ty_price", offer.getOrDefault("ty_price", ""));
            row.put("shuttle", offer.getOrDefault("shuttle", "0"));
            add("classes", row);
        }
    }

    private static Object addorder(Backend.Req r) {
        List<Map<String, String>> classes = new ArrayList<>();
        Map<String, String> o = readOffer(r, classes);
        String type = o.containsKey("order_type") ? o.get("order_type") : o.getOrDefault("taste_type", "");
        if (!type.matches("[123]")) {
            return res("0", "发布类型错误");
        }
        if (offerOf(r.me, type) != null) {
            return res("0", "您已发布过该类信息，请在我的发布中修改");
        }
        if (o.getOrDefault("title", "").isEmpty()) {
            return res("0", "请输入标题");
        }
        o.put("order_type", type);
        o.put("taste_type", type);
        o.put("role", r.me.get("role"));
        o.put("role_id", r.me.get("id"));
        o.put("status", "1");
        o.put("sh_status", "1");
        o.put("refresh_time", now());
        o.put("update_time", now());
        add("offers", o);
        saveClasses(o, classes);
        return res("1", "发布成功，请等待审核");
    }

    /** Replaces the fields and class rows of the session account's offer of that order_type. */
    private static Object editorder(Backend.Req r) {
        List<Map<String, String>> classes = new ArrayList<>();
        Map<String, String> u = readOffer(r, classes);
        if (u.containsKey("role_id") && !(u.get("role_id").equals(r.me.get("id"))
                && u.getOrDefault("role", "").equals(r.me.get("role")))) {
            return res("0", "无权修改该信息");
        }
        Map<String, String> o = offerOf(r.me, u.getOrDefault("order_type", ""));
        if (o == null) {
            return res("0", "该发布信息不存在");
        }
        Set<String> fixed = new HashSet<>(Arrays.asList("id", "role", "role_id", "order_type", "taste_type",
                "status", "sh_status", "refresh_time"));
        u.forEach((k, v) -> {
            if (!fixed.contains(k)) {
                o.put(k, v);
            }
        });
        o.put("sh_status", "1");
        o.put("update_time", now());
        saveClasses(o, classes);
        return res("1", "修改成功，请等待审核");
    }

    private static Object myput(Backend.Req r) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> o : page(list("offers", x -> owns(r.me, x)), r.page(), 10)) {
            Map<String, String> row = pick(o, "id", "role", "role_id", "order_type", "status", "sh_status",
                    "apply_type", "course_type", "hd_price", "start_time", "deadline_time", "place", "shuttle");
            List<Map<String, String>> cl = list("classes", c -> o.get("id").equals(c.get("offer_id")));
            Map<String, String> first = cl.isEmpty() ? new HashMap<>() : cl.get(cl.size() - 1);
            row.put("apply_type", first.getOrDefault("apply_type", "0"));
            row.put("course_type", first.getOrDefault("course_type", "0"));
            row.put("hd_price", first.getOrDefault("hd_price", ""));
            if (row.get("shuttle").isEmpty()) {
                row.put("shuttle", "0");
            }
            rows.add(row);
        }
        Map<String, Object> out = res("1", "");
        out.put("user", pick(r.me, "realname", "jxname"));
        out.put("data", rows(rows));
        return out;
    }

    private static Object stopStart(Backend.Req r, String status, String message) {
        Map<String, String> o = offerOf(r.me, r.p("order_type"));
        if (o == null) {
            return res("0", "该发布信息不存在");
        }
        o.put("status", status);
        return res("1", message);
    }

    private static Object refreshtime(Backend.Req r) {
        Map<String, String> o = find("offers", x -> owns(r.me, x) && r.p("order_id").equals(x.get("id")));
        if (o == null) {
            return res("0", "该发布信息不存在");
        }
        o.put("refresh_time", now());
        return res("1", "刷新成功");
    }

    private static Object orderinfo(Backend.Req r) {
        Map<String, String> o = find("orders", x -> owns(r.me, x) && r.p("id").equals(x.get("id")));
        if (o == null) {
            return res("0", "订单不存在");
        }
        Map<String, String> d = pick(o, "realname", "phone", "num", "status", "order_type", "apply_type",
                "stu_apply_type", "hd_price", "stu_price", "coupon_type", "coupon_money", "total_fee", "pay_type",
                "pay_time", "update_time");
        for (String k : new String[]{"apply_type", "stu_apply_type"}) {
            if (d.get(k).isEmpty()) {
                d.put(k, "0");
            }
        }
        return res("1", "", d);
    }

    /** The account's orders (for MyOrderActivity), 20 a page. */
    private static Object orderlist(Backend.Req r) {
        return res("1", "", rows(pick(page(list("orders", x -> owns(r.me, x)), r.page(), 20), ORDER)));
    }

    // ---- Details ----

    private static Map<String, String> offer(Backend.Req r) {
        return find("offers", o -> r.p("id").equals(o.get("id"))
                && (r.p("role").isEmpty() || r.p("role").equals(o.get("role")))
                && (r.p("role_id").isEmpty() || r.p("role_id").equals(o.get("role_id")))
                && (r.p("order_type").isEmpty() || r.p("order_type").equals(o.get("order_type"))));
    }

    /** One offer merged with its owner, plus its class rows. */
    private static Object show(Backend.Req r) {
        Map<String, String> o = offer(r);
        if (o == null) {
            return res("0", "该发布信息不存在");
        }
        Map<String, String> owner = account(o.get("role"), o.get("role_id"));
        Map<String, String> u = pick(owner == null ? new HashMap<>() : owner, "head", "realname", "jxname", "sex",
                "about", "mobile", "province", "city", "area", "lx_address");
        o.forEach(u::put);
        List<Map<String, String>> reviews = list("reviews", x -> owns(owner == null ? o : owner, x));
        double sum = 0;
        for (Map<String, String> x : reviews) {
            sum += Double.parseDouble(x.get("scores"));
        }
        u.put("scores", reviews.isEmpty() ? "0" : String.format(java.util.Locale.ROOT, "%.1f", sum / reviews.size()));
        u.put("alltotal", String.valueOf(list("students", x -> owns(owner == null ? o : owner, x)).size()));
        Map<String, String> user = pick(u, "head", "realname", "jxname", "sex", "scores", "alltotal", "instro", "fee",
                "unfee", "about", "province", "city", "area", "lx_address", "bus_line", "bz", "title", "place",
                "shuttle", "status", "ty_price", "content", "start_time", "deadline_time", "places", "zs_img",
                "price", "sh_status", "order_type", "role", "role_id", "id");
        List<Map<String, String>> cl = list("classes", c -> o.get("id").equals(c.get("offer_id")));
        java.util.Collections.reverse(cl);
        Map<String, Object> out = res("1", "");
        out.put("user", user);
        out.put("data", pick(cl, "id", "course_type", "apply_type", "hd_price", "price", "ty_exp", "ty_price",
                "shuttle"));
        return out;
    }

    private static Object comlist(Backend.Req r) {
        Map<String, String> o = offer(r);
        int size = num(r.p("pagesize")) > 0 ? num(r.p("pagesize")) : 10;
        List<Map<String, String>> rows = o == null ? new ArrayList<>()
                : page(list("reviews", x -> o.get("id").equals(x.get("offer_id"))), r.page(), size);
        return rows.isEmpty() && r.page() == 1 ? res("0", "暂无评价")
                : res("1", "", pick(rows, "head", "status", "realname", "scores", "comment", "comment_time"));
    }

    // ---- StudentBak / StuFoot ----

    private static Object totallist(Backend.Req r) {
        Map<String, String> d = new LinkedHashMap<>();
        for (int i = 1; i <= 10; i++) {
            String l = String.valueOf(i);
            d.put("status" + i, String.valueOf(list("students", x -> owns(r.me, x) && l.equals(x.get("learning"))).size()));
        }
        return res("1", "", d);
    }

    private static Object bklist(Backend.Req r) {
        Set<String> stages = new HashSet<>(Arrays.asList(r.p("learning").split(",")));
        List<Map<String, String>> rows = page(list("students", x -> owns(r.me, x) && stages.contains(x.get("learning"))),
                r.page(), 20);
        return rows.isEmpty() ? res("0", "暂无学员")
                : res("1", "", pick(rows, "id", "student_id", "realname", "phone", "head", "apply_type", "pay_time"));
    }

    private static Object showinfo(Backend.Req r) {
        Map<String, String> s = find("students", x -> owns(r.me, x) && r.p("id").equals(x.get("id")));
        if (s == null) {
            return res("0", "学员不存在");
        }
        Map<String, String> d = pick(s, "student_id", "realname", "sex", "province", "city", "area", "idcode",
                "learning", "phone", "payment", "apply_type", "head", "pay_time");
        if (!d.get("apply_type").matches("\\d+")) {
            d.put("apply_type", "0");
        }
        return res("1", "", d);
    }

    private static Object studentinfo(Backend.Req r) {
        Map<String, String> s = find("students", x -> owns(r.me, x) && r.p("id").equals(x.get("id")));
        if (s == null) {
            return res("0", "学员不存在");
        }
        update(s, r, "realname", "sex", "province", "city", "area", "idcode", "learning", "phone", "payment",
                "apply_type", "head", "pay_time");
        s.put("update_time", now());
        return res("1", "操作成功");
    }

    private static Object footlist(Backend.Req r) {
        List<Map<String, String>> rows = page(list("footprints", x -> owns(r.me, x)), r.page(), 20);
        if (rows.isEmpty() && r.page() == 1) {
            return res("0", "暂无访客");
        }
        return res("1", "", rows(pick(rows, "id", "head", "realname", "look_time", "phone")));
    }

    private static Object footdel(Backend.Req r) {
        boolean gone = t("footprints").removeIf(x -> owns(r.me, x) && r.p("del_id").equals(x.get("id")));
        return gone ? res("1", "删除成功") : res("0", "删除失败");
    }

    // ---- StudentOffered / ApplyPay ----

    private static Object paylist(Backend.Req r) {
        Set<String> types = new HashSet<>(Arrays.asList(r.p("bid_type").split(",")));
        String city = r.p("city");
        List<Map<String, String>> rows = page(list("bids", x -> types.contains(x.get("bid_type"))
                && (city.isEmpty() || city.equals(x.get("city")))), r.page(), 20);
        return res("1", "", rows(pick(rows, "id", "realname", "phone", "head", "price", "apply_type", "bid_type",
                "province", "city", "area", "update_time", "bz", "check")));
    }

    /** Accepts a student's bid: marks it, opens the order (status 4) and adds the student (learning 3). */
    private static Object apply(Backend.Req r) {
        Map<String, String> b = find("bids", x -> r.p("id").equals(x.get("id")));
        if (b == null) {
            return res("0", "该出价不存在");
        }
        if ("1".equals(b.get("check"))) {
            return res("0", "该出价已被接受");
        }
        if (r.p("num").isEmpty()) {
            return res("0", "订单号错误");
        }
        b.put("check", "1");
        b.put("accepted_role", r.me.get("role"));
        b.put("accepted_id", r.me.get("id"));
        Map<String, String> o = pick(b, "realname", "phone");
        o.put("num", r.p("num"));
        o.put("role", r.me.get("role"));
        o.put("role_id", r.me.get("id"));
        o.put("order_type", "4");
        o.put("status", "4");
        o.put("stu_apply_type", b.get("apply_type"));
        o.put("stu_price", b.get("price"));
        o.put("total_fee", b.get("price"));
        for (String k : new String[]{"apply_type", "hd_price", "coupon_type", "coupon_money", "pay_type", "pay_time"}) {
            o.put(k, "");
        }
        o.put("update_time", now());
        add("orders", o);
        Map<String, String> s = pick(b, "student_id", "realname", "phone", "head", "apply_type", "province", "city",
                "area", "sex", "idcode", "payment", "pay_time");
        s.put("role", r.me.get("role"));
        s.put("role_id", r.me.get("id"));
        s.put("learning", "3");
        s.put("update_time", now());
        add("students", s);
        return res("1", "成功接受该学员出价");
    }

    // ---- SysMessage / Push / QuestionsAnswer / XcFeed / Version ----

    private static Object syslist(Backend.Req r) {
        return res("1", "", rows(pick(list("sysmsgs", x -> r.p("role").equals(x.get("role"))), "title", "content",
                "update_time")));
    }

    private static Object pushlist(Backend.Req r) {
        int size = num(r.p("pagesize")) > 0 ? num(r.p("pagesize")) : 20;
        return res("1", "", rows(pick(page(list("pushes", x -> owns(r.me, x)), r.page(), size), "title", "content",
                "rec_time")));
    }

    private static Object getlist(Backend.Req r) {
        List<Map<String, String>> rows = page(list("questions", x -> r.p("role").equals(x.get("role"))
                && r.p("role_id").equals(x.get("role_id"))), r.page(), 20);
        return rows.isEmpty() ? res("0", "暂无问答", null)
                : res("1", "", pick(rows, "id", "questions", "answer", "role", "update_time"));
    }

    private static Object putanswer(Backend.Req r) {
        Map<String, String> q = find("questions", x -> owns(r.me, x) && r.p("id").equals(x.get("id")));
        if (q == null) {
            return res("0", "该问题不存在");
        }
        if (r.p("answer").trim().isEmpty()) {
            return res("0", "请输入回答内容");
        }
        q.put("answer", r.p("answer").trim());
        q.put("update_time", now());
        return res("1", "回答成功");
    }

    private static Object feed(Backend.Req r) {
        if (r.p("content").trim().isEmpty()) {
            return res("0", "请输入反馈内容");
        }
        Map<String, String> f = pick(r.me, "role");
        f.put("role_id", r.me.get("id"));
        f.put("content", r.p("content"));
        f.put("time", now());
        add("feedback", f);
        return res("1", "提交成功");
    }

    private static Object version(Backend.Req r) {
        Map<String, String> v = find("versions", x -> r.p("type").equals(x.get("type")));
        return v == null ? res("0", "暂无版本信息") : res("1", "", pick(v, "ver_code", "down_url", "description"));
    }

    private static Object install(Backend.Req r) {
        Map<String, String> i = pick(r.p, "type", "usertype", "pid", "ip");
        i.put("time", now());
        add("installs", i);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ret", "1");
        out.put("message", "ok");
        return out;
    }

    // ---- web pages ----

    private static final String AGREEMENT = "<p>欢迎注册本平台。注册即表示您同意遵守本协议。</p>"
            + "<p>一、教练及驾校应保证提交的身份证、驾驶证、教练证及营业执照等资料真实有效，平台审核通过后方可发布招生信息。</p>"
            + "<p>二、发布的价格、班型及服务内容应真实准确，不得虚假宣传。</p>"
            + "<p>三、平台有权对违反本协议的账号暂停或终止服务。</p>";
    private static final String STATEMENT = "<p>本平台仅提供信息发布与撮合服务，教学服务由教练或驾校自行提供。</p>"
            + "<p>因用户提供的信息不实而产生的纠纷，由信息提供方承担责任。</p>";
    /** The promotion page at http://promo.example (the path is empty; the host is ignored). */
    private static final String PROMO = "<p>一元约课：支付一元即可预约一节教练陪练体验课。</p>";

    private static Object coupons(Backend.Req r) throws Exception {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, String> c : list("coupons", x -> r.p("role").equals(x.get("role"))
                && r.p("role_id").equals(x.get("role_id")))) {
            b.append("<li><a href=\"/etxcweb/etweb/Coupon/detail/id/").append(c.get("c_id")).append("\">")
                    .append(c.get("title")).append("</a></li>");
        }
        b.append("</ul><p>客服电话：<a href=\"tada:tel/4000000000\">4000000000</a></p>");
        return web(r, "优惠券", b.toString());
    }

    private static Object coupon(Backend.Req r) throws Exception {
        String id = r.p.containsKey("c_id") ? r.p("c_id") : r.p("id");
        Map<String, String> c = find("coupons", x -> id.equals(x.get("c_id")));
        return c == null ? web(r, "优惠券", "<p>该优惠券不存在</p>")
                : web(r, c.get("title"), "<p>" + c.get("content") + "</p>");
    }

    private static Object invitation(Backend.Req r) throws Exception {
        Map<String, String> a = account(r.p("role"), r.p("role_id"));
        return web(r, "邀请参与", a == null ? "<p>账号不存在</p>"
                : "<p>" + name(a) + " 邀请您一起学车，注册即可领取优惠券。</p>");
    }

    private static Object sharePage(Backend.Req r) throws Exception {
        String role = r.action.startsWith("school") ? "2" : "1";
        Map<String, String> a = account(role, r.p("role_id"));
        if (a == null) {
            return web(r, "招生详情", "<p>账号不存在</p>");
        }
        StringBuilder b = new StringBuilder("<p>" + pick(a, "province").get("province") + pick(a, "city").get("city")
                + pick(a, "area").get("area") + "</p><ul>");
        for (Map<String, String> o : list("offers", x -> owns(a, x) && "1".equals(x.get("status")))) {
            b.append("<li>").append(o.get("title")).append("</li>");
        }
        return web(r, name(a), b.append("</ul>").toString());
    }
}

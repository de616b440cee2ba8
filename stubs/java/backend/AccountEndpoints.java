/*
 * Stand-in for the account, client and call endpoints of the app's back end: release
 * check, phone check, SMS codes (kept and printed, not sent), code and password login, forgotten
 * password, the consultant's client list and new clients, and the virtual number for a call.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.state;

public class AccountEndpoints {

    /** Phone numbers the app accepts (LoginActivity.verify). */
    static final String PHONE = "1[34578]([0-9]){9}";
    /** How long an SMS code stays valid. */
    static final long CODE_MILLIS = 10 * 60 * 1000L;
    private static final Random random = new Random();

    public static void register() {
        route("personalCenter/getReleaseInfo.do", AccountEndpoints::releaseInfo);
        route("account/checkoutPhone.do", AccountEndpoints::checkoutPhone);
        route("account/verify.do", AccountEndpoints::verify);
        route("account/register.do", AccountEndpoints::codeLogin);
        route("account/login.do", AccountEndpoints::login);
        route("account/forgetPassword.do", AccountEndpoints::forgetPassword);
        route("client/clientList.do", AccountEndpoints::clientList);
        route("client/isShowIcon.do", AccountEndpoints::isShowIcon);
        route("client/clientAdd.do", AccountEndpoints::clientAdd);
        route("calls/directCall.do", AccountEndpoints::directCall);
    }

    /** Files at reset: the release APK and a small picture for each seed consultant's picId. */
    public static void seedFiles() {
        JSONObject release = state.root.getJSONObject("release");
        if (release != null) state.files.put(apkName(release), apk(release));
        for (Object o : state.list("consultants")) {
            JSONObject c = (JSONObject) o;
            String picId = c.getString("picId");
            if (picId != null && !picId.isEmpty() && !state.files.containsKey(picId)) {
                state.files.put(picId, png(48, 0x3080c0 + c.getIntValue("id") * 0x251b07));
            }
        }
    }

    // ---- update check ----

    static Map<String, Object> releaseInfo(Backend.Req r) {
        JSONObject release = state.root.getJSONObject("release");
        int have = r.pInt("versionCode", -1);
        if (have < 0) return fail("版本号不正确");
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        boolean need = release != null && r.p("os").equalsIgnoreCase(release.getString("os"))
                && release.getIntValue("versionCode") > have;
        d.put("isNeed", need ? "Y" : "N");
        d.put("isforce", need && "Y".equalsIgnoreCase(release.getString("isforce")) ? "Y" : "N");
        // A release set after reset gets its APK here.
        if (need && !state.files.containsKey(apkName(release))) state.files.put(apkName(release), apk(release));
        d.put("uri", need ? Backend.fileUrl(apkName(release)) : "");
        d.put("updateMessage", need ? release.getString("updateMessage") : "");
        d.put("versionCode", need ? release.getString("versionCode") : String.valueOf(have));
        return ok(d);
    }

    // ---- login ----

    static Map<String, Object> checkoutPhone(Backend.Req r) {
        if (!r.p("phone").matches(PHONE)) return fail("您的手机号码有误,请重新输入");
        return ok();
    }

    /** Makes a 6-digit code for phone and type, kept until used, replaced or expired; prints it. */
    static Map<String, Object> verify(Backend.Req r) {
        String phone = r.p("phone");
        String type = r.p("type");
        if (!phone.matches(PHONE)) return fail("您的手机号码有误,请重新输入");
        if (!digestOk(r, "phone=" + phone + "&type=" + type)) return fail("签名校验失败");
        if ("forgetPassword".equals(type)) {
            if (state.find("consultants", "phone", phone) == null) return fail("该手机号还未注册");
        } else if (!"consultantRegister".equals(type)) {
            return fail("验证码类型不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        JSONObject old = findCode(phone, type);
        if (old != null) state.list("smsCodes").remove(old);
        JSONObject c = new JSONObject();
        c.put("phone", phone);
        c.put("type", type);
        c.put("code", code);
        c.put("time", System.currentTimeMillis());
        state.list("smsCodes").add(c);
        System.out.println("SMS code for " + phone + " (" + type + "): " + code);
        return ok();
    }

    /** REGISTER: logs in the consultant of a known phone, or creates one, by SMS code. */
    static Map<String, Object> codeLogin(Backend.Req r) {
        String phone = r.p("phone");
        String verify = r.p("verify");
        if (!phone.matches(PHONE)) return fail("您的手机号码有误,请重新输入");
        if (!digestOk(r, "phone=" + phone + "&verify=" + verify)) return fail("签名校验失败");
        String wrong = useCode(phone, "consultantRegister", verify);
        if (wrong != null) return fail(wrong);
        JSONObject c = state.find("consultants", "phone", phone);
        if (c == null) {
            c = new JSONObject();
            c.put("id", state.nextId("consultants"));
            c.put("phone", phone);
            c.put("userName", "顾问" + phone.substring(7));
            c.put("gender", "0");
            c.put("picId", "");
            c.put("cityId", "");
            c.put("integral", 0);
            c.put("projectName", "");
            c.put("myMoney", "0.00");
            c.put("isManage", "0");
            c.put("canAddClient", false);
            c.put("managerId", 0);
            c.put("sortId", 0);
            state.list("consultants").add(c);
        }
        return loggedIn(c);
    }

    static Map<String, Object> login(Backend.Req r) {
        JSONObject c = state.find("consultants", "phone", r.p("phone"));
        if (c == null) return fail("该手机号还未注册");
        if (!Backend.hasLoginPassword(c)) return fail("您还未设置密码，请使用验证码登录");
        if (!Backend.loginPasswordIs(c, r.p("password"))) return fail("密码错误");
        return loggedIn(c);
    }

    static Map<String, Object> forgetPassword(Backend.Req r) {
        String phone = r.p("consultantPhone");
        String newPassword = r.p("newPassword");
        String code = r.p("verifyCode");
        if (!digestOk(r, "consultantPhone=" + phone + "&newPassword=" + newPassword + "&verifyCode=" + code)) {
            return fail("签名校验失败");
        }
        JSONObject c = state.find("consultants", "phone", phone);
        if (c == null) return fail("该手机号还未注册");
        if (!newPassword.matches("[0-9a-fA-F]{32}")) return fail("密码格式错误");
        String wrong = useCode(phone, "forgetPassword", code);
        if (wrong != null) return fail(wrong);
        Backend.setLoginPassword(c, newPassword);
        return ok();
    }

    /** The UserBean data and a new session key. */
    static Map<String, Object> loggedIn(JSONObject c) {
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        u.put("consultantUserId", c.getString("id"));
        u.put("consultantUserName", c.getString("userName"));
        u.put("consultantUserPic", picUrl(c));
        u.put("consultantUserPhone", c.getString("phone"));
        u.put("consultantUserCityId", c.getString("cityId"));
        u.put("consultantUserSex", c.getString("gender"));
        Map<String, Object> m = ok(u);
        m.put("key", state.login(c));
        return m;
    }

    /** The URL of the consultant's picture ("picId" names a served file), or "" for none. */
    public static String picUrl(JSONObject c) {
        String picId = c.getString("picId");
        return picId == null || picId.isEmpty() ? "" : Backend.fileUrl(picId);
    }

    /**
     * The app signs with MD5(params + seconds) but reads the clock twice, once for dateTime and once
     * for the digest, so the digest may be a second later.
     */
    static boolean digestOk(Backend.Req r, String params) {
        long t;
        try {
            t = Long.parseLong(r.p("dateTime").trim());
        } catch (NumberFormatException e) {
            return false;
        }
        String digest = r.p("digest");
        return Backend.md5(params + t).equalsIgnoreCase(digest) || Backend.md5(params + (t + 1)).equalsIgnoreCase(digest);
    }

    static JSONObject findCode(String phone, String type) {
        for (JSONObject c : state.all("smsCodes", "phone", phone)) {
            if (type.equals(c.getString("type"))) return c;
        }
        return null;
    }

    /** Uses up the code where it matches; else answers why not. */
    static String useCode(String phone, String type, String code) {
        JSONObject c = findCode(phone, type);
        if (c == null) return "请先获取验证码";
        if (System.currentTimeMillis() - c.getLongValue("time") > CODE_MILLIS) {
            state.list("smsCodes").remove(c);
            return "验证码已过期，请重新获取";
        }
        if (!c.getString("code").equals(code.trim())) return "验证码错误";
        state.list("smsCodes").remove(c);
        return null;
    }

    // ---- clients ----

    /** The consultant's clients, newest first, in pages (pageNumber from 1, pageSize). */
    static Map<String, Object> clientList(Backend.Req r) {
        return clientPage(r.user(), r);
    }

    /** One page of the consultant's clients, newest first, as ClientsBean rows. */
    static Map<String, Object> clientPage(JSONObject consultant, Backend.Req r) {
        List<JSONObject> mine = clientsOf(consultant);
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int d = String.valueOf(b.getString("date")).compareTo(String.valueOf(a.getString("date")));
                return d != 0 ? d : b.getIntValue("id") - a.getIntValue("id");
            }
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (JSONObject c : mine) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("clientId", c.getString("id"));
            row.put("clientName", c.getString("clientName"));
            row.put("clientPhone", c.getString("clientPhone"));
            row.put("clientSex", c.getString("clientSex"));
            row.put("status", c.getString("status"));
            row.put("date", c.getString("date"));
            rows.add(row);
        }
        return Backend.page(rows, r.pInt("pageNumber", 1), r.pInt("pageSize", 10));
    }

    static List<JSONObject> clientsOf(JSONObject consultant) {
        return state.all("clients", "consultantId", consultant.getString("id"));
    }

    static Map<String, Object> isShowIcon(Backend.Req r) {
        return r.user().getBooleanValue("canAddClient") ? ok() : fail("您暂时没有添加客户的权限");
    }

    static Map<String, Object> clientAdd(Backend.Req r) {
        JSONObject me = r.user();
        if (!me.getBooleanValue("canAddClient")) return fail("您暂时没有添加客户的权限");
        String name = r.p("clientName").trim();
        String phone = r.p("clientPhone").trim();
        String sex = r.p("clientSex");
        if (name.isEmpty()) return fail("请输入客户姓名");
        if (!phone.matches("1[0-9]{10}")) return fail("客户手机号码有误");
        if (!sex.matches("[012]")) return fail("请选择客户性别");
        for (JSONObject c : clientsOf(me)) {
            if (phone.equals(c.getString("clientPhone"))) {
                return fail("该客户已在您的客户列表中（" + c.getString("clientName") + "），请勿重复添加");
            }
        }
        JSONObject c = new JSONObject();
        c.put("id", state.nextId("clients"));
        c.put("consultantId", me.getIntValue("id"));
        c.put("clientName", name);
        c.put("clientPhone", phone);
        c.put("clientSex", sex);
        c.put("status", "报备");
        c.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        state.list("clients").add(c);
        return ok();
    }

    // ---- virtual number ----

    /**
     * The virtual number the consultant dials to reach one of the consultant's clients. The caller
     * is the consultant of "key" (or of "callerPhone" where no key is sent), the called number
     * "calledPhone" (or "phone"). A pair keeps its number once bound.
     */
    static Map<String, Object> directCall(Backend.Req r) {
        JSONObject me = r.p("key").isEmpty() ? state.find("consultants", "phone", r.p("callerPhone")) : r.user();
        if (me == null) return fail("主叫号码未注册");
        String called = r.p("calledPhone").isEmpty() ? r.p("phone").trim() : r.p("calledPhone").trim();
        if (called.isEmpty()) return fail("请提供被叫号码");
        JSONObject client = null;
        for (JSONObject c : clientsOf(me)) {
            if (called.equals(c.getString("clientPhone"))) client = c;
        }
        if (client == null) return fail("号码" + called + "不是您的客户，无法拨打");
        JSONObject bind = null;
        for (JSONObject b : state.all("callBindings", "consultantId", me.getString("id"))) {
            if (called.equals(b.getString("calledPhone"))) bind = b;
        }
        if (bind == null) {
            bind = new JSONObject();
            int id = state.nextId("callBindings");
            bind.put("id", id);
            bind.put("consultantId", me.getIntValue("id"));
            bind.put("calledPhone", called);
            bind.put("virtualNumber", String.format("0571%07d", 6800000 + id));
            state.list("callBindings").add(bind);
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("virtualNumber", bind.getString("virtualNumber"));
        d.put("callerPhone", me.getString("phone"));
        d.put("calledPhone", called);
        d.put("clientName", client.getString("clientName"));
        return ok(d);
    }

    // ---- generated files ----

    static String apkName(JSONObject release) {
        return "consultant-" + release.getString("versionCode") + ".apk";
    }

    /** A small zip in the shape of an APK (it carries no signature, so the app refuses to install it). */
    static byte[] apk(JSONObject release) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.belvitra.haowuchinapurchase\" android:versionCode=\""
                    + release.getString("versionCode") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A size x size PNG: a disc of colour rgb on white. */
    static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            double r0 = size / 2.0;
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    boolean in = (x + 0.5 - r0) * (x + 0.5 - r0) + (y + 0.5 - r0) * (y + 0.5 - r0) <= r0 * r0;
                    int c = in ? rgb : 0xffffff;
                    raw.write(c >> 16 & 0xff);
                    raw.write(c >> 8 & 0xff);
                    raw.write(c & 0xff);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream dz = new DeflaterOutputStream(z, new Deflater(9));
            dz.write(raw.toByteArray());
            dz.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
            chunk(png, "IHDR", ihdr);
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}

/*
 * Stand-in for the personal-centre endpoints of the app's back end: the profile with
 * its growth level, the avatar upload, gender, name and login password changes, and the QR code URL.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.state;

public class ProfileEndpoints {

    public static void register() {
        route("personalCenter/queryUserInfo.do", ProfileEndpoints::queryUserInfo);
        route("personalCenter/upload.do", ProfileEndpoints::upload);
        route("personalCenter/updatePic.do", ProfileEndpoints::updatePic);
        route("personalCenter/updateSex.do", ProfileEndpoints::updateSex);
        route("personalCenter/updateName.do", ProfileEndpoints::updateName);
        route("personalCenter/updatePassword.do", ProfileEndpoints::updatePassword);
        route("personalCenter/myTwoDimensionCode.do", ProfileEndpoints::myTwoDimensionCode);
    }

    /**
     * The UserInfoBean data. The level follows the deals (clients in status 成交) against the seed's
     * "levelRules" (ascending by "deals"); businessNum is the deals still needed for nextLevel;
     * myAchievement is the brokerage sum of the consultant's deals.
     */
    static Map<String, Object> queryUserInfo(Backend.Req r) {
        JSONObject me = r.user();
        int deals = closedClients(me);
        JSONArray rules = state.list("levelRules");
        int at = levelIndex(deals);
        String level = at >= 0 ? rules.getJSONObject(at).getString("level") : "";
        JSONObject next = at + 1 < rules.size() ? rules.getJSONObject(at + 1) : null;
        me.put("level", level);

        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("key", r.p("key"));
        d.put("consultantUserId", me.getString("id"));
        d.put("userName", me.getString("userName"));
        d.put("phone", me.getString("phone"));
        d.put("gender", me.getString("gender"));
        d.put("pwd", Backend.hasLoginPassword(me) ? "1" : "0");
        d.put("picId", me.getString("picId"));
        d.put("picUrl", AccountEndpoints.picUrl(me));
        d.put("level", level);
        d.put("projectName", me.getString("projectName"));
        d.put("myMoney", me.getString("myMoney"));
        d.put("integral", me.getString("integral"));
        d.put("nextLevel", next == null ? "" : next.getString("level"));
        // Shown as money ("￥%s"): the brokerage of the consultant's deals, as the team list's performance.
        BigDecimal achievement = BigDecimal.ZERO.setScale(2);
        for (JSONObject deal : TeamEndpoints.dealsOf(me)) achievement = achievement.add(WalletEndpoints.money(deal.getString("brokerage")));
        d.put("myAchievement", achievement.toPlainString());
        d.put("isMaxLevel", next == null ? "1" : "0");
        d.put("isManage", me.getString("isManage"));
        d.put("businessNum", next == null ? "0" : String.valueOf(next.getIntValue("deals") - deals));
        return ok(d);
    }

    /** The consultant's clients in status 成交, which the level goes by. */
    static int closedClients(JSONObject me) {
        int deals = 0;
        for (JSONObject c : AccountEndpoints.clientsOf(me)) {
            if ("成交".equals(c.getString("status"))) deals++;
        }
        return deals;
    }

    /** The index of the highest of the seed's "levelRules" that the deals reach, or -1. */
    static int levelIndex(int deals) {
        JSONArray rules = state.list("levelRules");
        int at = -1;
        for (int i = 0; i < rules.size(); i++) {
            if (deals >= rules.getJSONObject(i).getIntValue("deals")) at = i;
        }
        return at;
    }

    /** Keeps the multipart "file" under a new file key; answers its picUrl and fileKey. */
    static Map<String, Object> upload(Backend.Req r) {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) return fail("请选择要上传的图片");
        String name = r.fileNames.get("file");
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot).toLowerCase() : ".jpg";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".jpg";
        int n = 1;
        while (state.files.containsKey("upload-" + n + ext)) n++;
        String fileKey = "upload-" + n + ext;
        state.files.put(fileKey, file);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("picUrl", Backend.fileUrl(fileKey));
        d.put("fileKey", fileKey);
        return ok(d);
    }

    static Map<String, Object> updatePic(Backend.Req r) {
        JSONObject me = r.user();
        String picId = r.p("picId");
        if (picId.isEmpty() || !state.files.containsKey(picId)) return fail("图片不存在，请重新上传");
        me.put("picId", picId);
        return ok();
    }

    static Map<String, Object> updateSex(Backend.Req r) {
        JSONObject me = r.user();
        String gender = r.p("gender");
        if (!gender.matches("[012]")) return fail("性别不正确");
        me.put("gender", gender);
        return ok();
    }

    static Map<String, Object> updateName(Backend.Req r) {
        JSONObject me = r.user();
        String name = r.p("consultantName").trim();
        if (name.isEmpty()) return fail("请输入昵称");
        if (name.length() > 20) return fail("昵称不能超过20个字");
        me.put("userName", name);
        return ok();
    }

    /** Both passwords come as MD5; the new one then logs in, and the consultant's sessions end. */
    static Map<String, Object> updatePassword(Backend.Req r) {
        JSONObject me = r.user();
        String newPassword = r.p("newPassword");
        if (!Backend.loginPasswordIs(me, r.p("oldPassword"))) return fail("原密码错误");
        if (!newPassword.matches("[0-9a-fA-F]{32}")) return fail("新密码格式错误");
        Backend.setLoginPassword(me, newPassword);
        state.sessions.values().removeIf(c -> c == me);
        return ok();
    }

    /** The URL the consultant's QR code carries: the consultant's card page for customers. */
    static Map<String, Object> myTwoDimensionCode(Backend.Req r) {
        JSONObject me = r.user();
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("url", Backend.url("customer-app-web/consultant/card.do?consultantId=" + me.getString("id")));
        return ok(d);
    }
}

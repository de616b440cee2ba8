/*
 * Stand-in for the growth, achievement and team endpoints of the app's back end: the
 * consultant's level, the deals by month (own and of a team member), a member's clients and
 * commission, and the team manager's list of consultants: order, removal and adding.
 * Deals are the seed's "deals" (one per sold room, "settled" once its commission is fully paid);
 * a team is the consultants whose "managerId" is the manager's id, listed by "sortId".
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.state;

public class TeamEndpoints {

    private static final Pattern SORT_PARAM = Pattern.compile("consultantSortMap\\[(.*)\\]");

    public static void register() {
        route("myGrowUp/levelList.do", TeamEndpoints::levelList);
        route("myPerformance/performanceList.do", TeamEndpoints::performanceList);
        route("myPerformance/performanceCountList.do", TeamEndpoints::performanceCountList);
        route("personalPerformance/dealRecordList.do", TeamEndpoints::dealRecordList);
        route("personalPerformance/dealRecordCountList.do", TeamEndpoints::dealRecordCountList);
        route("personalPerformance/clientList.do", TeamEndpoints::personalClients);
        route("personalPerformance/personalBrokerage.do", TeamEndpoints::personalBrokerage);
        route("counselorManage/removeRelation.do", TeamEndpoints::removeRelation);
        route("counselorManage/personnelList.do", TeamEndpoints::personnelList);
        route("counselorManage/personnelListSort.do", TeamEndpoints::personnelListSort);
        route("counselorManage/addPerson.do", TeamEndpoints::addPerson);
    }

    // ---- level ----

    /** The level's name as data, by the clients in status 成交 against the seed's "levelRules". */
    static Map<String, Object> levelList(Backend.Req r) {
        JSONObject me = r.user();
        int at = ProfileEndpoints.levelIndex(ProfileEndpoints.closedClients(me));
        String level = at >= 0 ? state.list("levelRules").getJSONObject(at).getString("level") : "";
        me.put("level", level);
        return ok(level);
    }

    // ---- deals ----

    static Map<String, Object> performanceList(Backend.Req r) {
        return dealPage(r, r.user());
    }

    static Map<String, Object> performanceCountList(Backend.Req r) {
        return ok(countByMonth(dealsOf(r.user())));
    }

    static Map<String, Object> dealRecordList(Backend.Req r) {
        JSONObject c = viewable(r);
        return c == null ? notViewable(r) : dealPage(r, c);
    }

    static Map<String, Object> dealRecordCountList(Backend.Req r) {
        JSONObject c = viewable(r);
        return c == null ? notViewable(r) : ok(countByMonth(dealsOf(c)));
    }

    /** One page of the consultant's deals, newest first, as AchievementItem rows. */
    private static Map<String, Object> dealPage(Backend.Req r, JSONObject consultant) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (JSONObject d : dealsOf(consultant)) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("status", d.getBooleanValue("settled") ? "已结" : "未结");
            row.put("clientName", d.getString("clientName"));
            row.put("clientPhone", d.getString("clientPhone"));
            row.put("time", d.getString("time"));
            row.put("RoomNo", d.getString("roomNo"));
            rows.add(row);
        }
        return Backend.page(rows, r.pInt("pageNumber", 1), r.pInt("pageSize", 10));
    }

    /** Deals per month ("yyyy-MM", as the list's section titles turn into), newest month first. */
    private static List<Map<String, Object>> countByMonth(List<JSONObject> deals) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JSONObject d : deals) {
            String month = String.valueOf(d.getString("time")).substring(0, 7);
            counts.put(month, counts.containsKey(month) ? counts.get(month) + 1 : 1);
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("count", String.valueOf(e.getValue()));
            m.put("dateTime", e.getKey());
            out.add(m);
        }
        return out;
    }

    /** The consultant's deals, newest first. */
    static List<JSONObject> dealsOf(JSONObject consultant) {
        List<JSONObject> deals = state.all("deals", "consultantId", consultant.getString("id"));
        Collections.sort(deals, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int d = String.valueOf(b.getString("time")).compareTo(String.valueOf(a.getString("time")));
                return d != 0 ? d : b.getIntValue("id") - a.getIntValue("id");
            }
        });
        return deals;
    }

    // ---- one consultant's clients and commission ----

    /** The consultant's clients, newest first, in pages, as ClientsBean rows. */
    static Map<String, Object> personalClients(Backend.Req r) {
        JSONObject c = viewable(r);
        if (c == null) return notViewable(r);
        return AccountEndpoints.clientPage(c, r);
    }

    /** The wallet of the consultant: cash left, and what was paid out to bank cards. */
    static Map<String, Object> personalBrokerage(Backend.Req r) {
        JSONObject c = viewable(r);
        if (c == null) return notViewable(r);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("balance", WalletEndpoints.cash(c));
        d.put("cashAmount", WalletEndpoints.cash(c));
        d.put("withdrawAmount", WalletEndpoints.total(c, WalletEndpoints.SETTLED).toPlainString());
        return ok(d);
    }

    /** The consultant of "consultantId" where it is the caller or of the caller's team; else null. */
    private static JSONObject viewable(Backend.Req r) {
        JSONObject me = r.user();
        String id = r.p("consultantId").trim();
        if (id.isEmpty() || id.equals(me.getString("id"))) return me;
        JSONObject c = state.find("consultants", "id", id);
        return c != null && me.getString("id").equals(c.getString("managerId")) ? c : null;
    }

    private static Map<String, Object> notViewable(Backend.Req r) {
        return state.find("consultants", "id", r.p("consultantId").trim()) == null
                ? fail("该置业顾问不存在") : fail("该置业顾问不在您的团队中，无法查看");
    }

    // ---- the team ----

    /** The manager's team, in sortId order (then id), in pages. */
    static Map<String, Object> personnelList(Backend.Req r) {
        JSONObject me = r.user();
        if (!isManager(me)) return fail("您没有置业管理的权限");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (JSONObject c : team(me)) {
            BigDecimal performance = BigDecimal.ZERO;
            List<JSONObject> deals = dealsOf(c);
            for (JSONObject d : deals) performance = performance.add(WalletEndpoints.money(d.getString("brokerage")));
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("sortId", c.getString("sortId"));
            row.put("id", c.getString("id"));
            row.put("name", c.getString("userName"));
            row.put("pic", AccountEndpoints.picUrl(c));
            row.put("performance", performance.setScale(2).toPlainString());
            row.put("dealCount", String.valueOf(deals.size()));
            row.put("walletStatus", WalletEndpoints.money(c.getString("myMoney")).signum() > 0
                    ? "余额" + WalletEndpoints.cash(c) + "元" : "钱包无余额");
            rows.add(row);
        }
        return Backend.page(rows, r.pInt("pageNumber", 1), r.pInt("pageSize", 10));
    }

    /** Sets each "consultantSortMap[id]" member's sortId to the value sent (the app sends a swap). */
    static Map<String, Object> personnelListSort(Backend.Req r) {
        JSONObject me = r.user();
        if (!isManager(me)) return fail("您没有置业管理的权限");
        Map<JSONObject, Integer> changes = new LinkedHashMap<JSONObject, Integer>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            Matcher m = SORT_PARAM.matcher(e.getKey());
            if (!m.matches()) continue;
            JSONObject c = state.find("consultants", "id", m.group(1).trim());
            if (c == null || !me.getString("id").equals(c.getString("managerId"))) {
                return fail("该置业顾问不在您的团队中");
            }
            int sortId;
            try {
                sortId = Integer.parseInt(e.getValue().trim());
            } catch (NumberFormatException ex) {
                return fail("排序号不正确");
            }
            changes.put(c, sortId);
        }
        if (changes.isEmpty()) return fail("请选择要排序的置业顾问");
        for (Map.Entry<JSONObject, Integer> e : changes.entrySet()) e.getKey().put("sortId", e.getValue());
        return ok();
    }

    /**
     * Takes a consultant out of the caller's team. A wallet with money left refuses; an empty one
     * first answers detail "canRemove" (the app asks to confirm) and removes on "isSure=true".
     */
    static Map<String, Object> removeRelation(Backend.Req r) {
        JSONObject me = r.user();
        if (!isManager(me)) return fail("您没有置业管理的权限");
        JSONObject c = state.find("consultants", "id", r.p("consultantId").trim());
        if (c == null || !me.getString("id").equals(c.getString("managerId"))) return fail("该置业顾问不在您的团队中");
        if (WalletEndpoints.money(c.getString("myMoney")).signum() > 0) {
            return fail("该置业顾问钱包还有余额,请完成提现后再进行解绑");
        }
        if (!"true".equalsIgnoreCase(r.p("isSure").trim())) return fail("canRemove");
        c.put("managerId", 0);
        c.put("sortId", 0);
        return ok();
    }

    /**
     * Adds the consultant of "phone" to the caller's team (signed like the app's other calls: MD5 of
     * "name=..&phone=.." and dateTime). An unknown phone becomes a new consultant of the caller's
     * project, who logs in by SMS code.
     */
    static Map<String, Object> addPerson(Backend.Req r) {
        JSONObject me = r.user();
        if (!isManager(me)) return fail("您没有置业管理的权限");
        String name = r.p("name");
        String phone = r.p("phone");
        if (!AccountEndpoints.digestOk(r, "name=" + name + "&phone=" + phone)) return fail("签名校验失败");
        name = name.trim();
        phone = phone.trim();
        if (name.isEmpty()) return fail("请输入置业顾问姓名");
        if (name.length() > 10) return fail("姓名不能超过10个字");
        if (!phone.matches(AccountEndpoints.PHONE)) return fail("您输入的手机号码有误");
        JSONObject c = state.find("consultants", "phone", phone);
        if (c != null) {
            if (c == me) return fail("不能添加自己");
            if (me.getString("id").equals(c.getString("managerId"))) return fail("该置业顾问已在您的团队中");
            if (c.getIntValue("managerId") != 0) return fail("该置业顾问已在其他团队中");
            if (isManager(c)) return fail("该手机号已是团队管理者，无法添加");
        } else {
            c = new JSONObject();
            c.put("id", state.nextId("consultants"));
            c.put("phone", phone);
            c.put("userName", name);
            c.put("gender", "0");
            c.put("level", "");
            c.put("picId", "");
            c.put("cityId", me.getString("cityId"));
            c.put("projectName", me.getString("projectName"));
            c.put("myMoney", "0.00");
            c.put("integral", 0);
            c.put("isManage", "0");
            c.put("canAddClient", true);
            state.list("consultants").add(c);
        }
        int sortId = 0;
        for (JSONObject t : team(me)) sortId = Math.max(sortId, t.getIntValue("sortId"));
        c.put("managerId", me.getIntValue("id"));
        c.put("sortId", sortId + 1);
        return ok();
    }

    static boolean isManager(JSONObject c) {
        return "1".equals(c.getString("isManage"));
    }

    /** The manager's team in sortId order, then id. */
    static List<JSONObject> team(JSONObject manager) {
        List<JSONObject> team = state.all("consultants", "managerId", manager.getString("id"));
        Collections.sort(team, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int d = a.getIntValue("sortId") - b.getIntValue("sortId");
                return d != 0 ? d : a.getIntValue("id") - b.getIntValue("id");
            }
        });
        return team;
    }
}

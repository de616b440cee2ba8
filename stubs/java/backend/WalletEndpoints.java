/*
 * Stand-in for the wallet endpoints of the app's back end: the wallet's records by
 * type and their detail, bank cards (list, default, bind, unbind), the bank, province and city lists,
 * and the six-digit wallet (withdrawal) password.
 * Records are the seed's "walletRecords": "dealBrokerage" (commission of a deal paid in, +) and
 * "brokerageSettled" (paid out to a bank card, -); the cash is the consultant's "myMoney". Wallet
 * passwords are kept in "withdrawPasswords" by consultant id. Binding or unbinding a card needs the
 * wallet password checked within the last CHECK_MILLIS; setting a new wallet password needs the
 * login password (or the old wallet password) checked likewise, and uses that check up.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.state;

public class WalletEndpoints {

    static final String BROKERAGE = "dealBrokerage";
    static final String SETTLED = "brokerageSettled";
    /** How long a checked password opens the card and password changes. */
    static final long CHECK_MILLIS = 15 * 60 * 1000L;

    public static void register() {
        route("wallet/dealList.do", WalletEndpoints::dealList);
        route("walletApp/dealDetail.do", WalletEndpoints::dealDetail);
        route("walletCusWithdraw/hasWithdrawPasswd.do", WalletEndpoints::hasWithdrawPasswd);
        route("walletCusWithdraw/validateWithdrawPasswd.do", WalletEndpoints::validateWithdrawPasswd);
        route("walletCusWithdraw/setWithdrawPasswd.do", WalletEndpoints::setWithdrawPasswd);
        route("account/validationLoginPwd.do", WalletEndpoints::validationLoginPwd);
        route("bankCard/getCardList.do", WalletEndpoints::getCardList);
        route("bankCard/setDefaultCard.do", WalletEndpoints::setDefaultCard);
        route("bankCard/unBindCard.do", WalletEndpoints::unBindCard);
        route("bankCard/addCard.do", WalletEndpoints::addCard);
        route("bankCard/getBankList.do", WalletEndpoints::getBankList);
        route("sys/getAllProvinceList.do", WalletEndpoints::getAllProvinceList);
        route("sys/getAllCityByProvinceId.do", WalletEndpoints::getAllCityByProvinceId);
    }

    // ---- records ----

    /**
     * One page of the caller's records of "bussinessType" ("" for all), newest first: data is
     * {content, pageNumber, pageSize, totalSize, totalPage}; the wallet's amounts ride beside it.
     */
    static Map<String, Object> dealList(Backend.Req r) {
        JSONObject me = r.user();
        String type = r.p("bussinessType").trim();
        if (!type.isEmpty() && !BROKERAGE.equals(type) && !SETTLED.equals(type)) return fail("交易类型不正确");
        List<JSONObject> records = new ArrayList<JSONObject>();
        for (JSONObject rec : recordsOf(me)) {
            if (type.isEmpty() || type.equals(rec.getString("type"))) records.add(rec);
        }
        int size = r.pInt("pageSize", 10);
        int number = r.pInt("pageNumber", 1);
        if (size <= 0) size = 10;
        if (number <= 0) number = 1;
        int from = Math.min(records.size(), (number - 1) * size);
        int to = Math.min(records.size(), from + size);
        List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
        for (JSONObject rec : records.subList(from, to)) {
            String time = rec.getString("time");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("recordId", rec.getString("id"));
            row.put("bussinessId", bussinessId(rec));
            row.put("recordType", rec.getString("type"));
            row.put("date", time.substring(0, 4));
            row.put("time", time.substring(5, 7) + "月" + time.substring(8, 10) + "日 " + time.substring(11, 16));
            row.put("type", typeName(rec));
            row.put("moneyString", moneyString(rec));
            content.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("content", content);
        data.put("pageNumber", String.valueOf(number));
        data.put("pageSize", String.valueOf(size));
        data.put("totalSize", String.valueOf(records.size()));
        data.put("totalPage", String.valueOf(Math.max(1, (records.size() + size - 1) / size)));
        Map<String, Object> m = ok(data);
        JSONObject card = defaultCard(me);
        m.put("balance", cash(me));
        m.put("cashAmount", cash(me));
        m.put("freezeAmount", "0.00");
        m.put("bankCardFlag", card == null ? "0" : "1");
        m.put("bankCard", card == null ? "" : maskedNo(card));
        return m;
    }

    /** One of the caller's records by "recordId" (its "recordType" and "followId" must agree). */
    static Map<String, Object> dealDetail(Backend.Req r) {
        JSONObject me = r.user();
        JSONObject rec = state.find("walletRecords", "id", r.p("recordId").trim());
        if (rec == null || !me.getString("id").equals(rec.getString("consultantId"))) return fail("交易记录不存在");
        String type = r.p("recordType").trim();
        String follow = r.p("followId").trim();
        if (!type.isEmpty() && !type.equals(rec.getString("type")) || !follow.isEmpty() && !follow.equals(bussinessId(rec))) {
            return fail("交易记录不存在");
        }
        boolean in = BROKERAGE.equals(rec.getString("type"));
        JSONObject deal = in ? state.find("deals", "id", rec.getString("dealId")) : null;
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("id", (in ? "YJ" : "TX") + rec.getString("time").substring(0, 10).replace("-", "")
                + String.format("%06d", rec.getIntValue("id")));
        d.put("type", typeName(rec));
        d.put("status", in ? "已到账" : "提现成功");
        d.put("moneyString", moneyString(rec));
        d.put("cardNo", in ? "" : "尾号" + rec.getString("cardTail"));
        d.put("dealopt", in ? (deal == null ? "" : deal.getString("clientName") + " " + deal.getString("roomNo"))
                : rec.getString("bankName"));
        d.put("dealtime", rec.getString("time"));
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        detail.put("followProjectName", deal == null ? "" : deal.getString("projectName"));
        detail.put("data", d);
        return ok(detail);
    }

    static List<JSONObject> recordsOf(JSONObject consultant) {
        List<JSONObject> records = state.all("walletRecords", "consultantId", consultant.getString("id"));
        Collections.sort(records, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int d = String.valueOf(b.getString("time")).compareTo(String.valueOf(a.getString("time")));
                return d != 0 ? d : b.getIntValue("id") - a.getIntValue("id");
            }
        });
        return records;
    }

    /** The deal a commission came from; a pay-out is its own business. */
    private static String bussinessId(JSONObject rec) {
        return BROKERAGE.equals(rec.getString("type")) ? rec.getString("dealId") : rec.getString("id");
    }

    private static String typeName(JSONObject rec) {
        return BROKERAGE.equals(rec.getString("type")) ? "成交佣金" : "结佣明细";
    }

    /** Sign and amount, e.g. "+1500.00"; the app drops the first character and adds its own sign. */
    private static String moneyString(JSONObject rec) {
        return (BROKERAGE.equals(rec.getString("type")) ? "+" : "-") + money(rec.getString("amount")).toPlainString();
    }

    /** The sum of the consultant's records of one type. */
    static BigDecimal total(JSONObject consultant, String type) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JSONObject rec : state.all("walletRecords", "consultantId", consultant.getString("id"))) {
            if (type.equals(rec.getString("type"))) sum = sum.add(money(rec.getString("amount")));
        }
        return sum;
    }

    /** The consultant's cash, e.g. "3560.50". */
    static String cash(JSONObject consultant) {
        return money(consultant.getString("myMoney")).toPlainString();
    }

    /** An amount with two decimals; empty or unreadable gives 0.00. */
    static BigDecimal money(String s) {
        try {
            return new BigDecimal(s == null ? "0" : s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    // ---- wallet password ----

    /** "1" where the caller has a wallet password, status "0" where not. */
    static Map<String, Object> hasWithdrawPasswd(Backend.Req r) {
        return withdrawPasswd(r.user()) != null ? ok() : fail("您还未设置钱包密码");
    }

    static Map<String, Object> validateWithdrawPasswd(Backend.Req r) {
        JSONObject me = r.user();
        String known = withdrawPasswd(me);
        if (known == null) return fail("您还未设置钱包密码");
        if (!known.equals(r.p("withdrawPasswd"))) return fail("钱包密码错误，请重新输入");
        checked(me).put("wallet", System.currentTimeMillis());
        return ok();
    }

    /** Checks the login password (sent as MD5) before a wallet password is set. */
    static Map<String, Object> validationLoginPwd(Backend.Req r) {
        JSONObject me = r.user();
        if (!Backend.hasLoginPassword(me)) return fail("您还未设置登录密码，请先设置登录密码");
        if (!Backend.loginPasswordIs(me, r.p("password"))) return fail("登录密码错误，请重新输入");
        checked(me).put("login", System.currentTimeMillis());
        return ok();
    }

    static Map<String, Object> setWithdrawPasswd(Backend.Req r) {
        JSONObject me = r.user();
        String pw = r.p("withdrawPasswd");
        if (!pw.matches("[0-9]{6}")) return fail("钱包密码须为6位数字");
        if (!recent(me, "login") && !recent(me, "wallet")) return fail("请先验证登录密码");
        withdrawPasswords().put(me.getString("id"), pw);
        checked(me).remove("login");
        checked(me).remove("wallet");
        return ok();
    }

    static String withdrawPasswd(JSONObject consultant) {
        return withdrawPasswords().getString(consultant.getString("id"));
    }

    private static JSONObject withdrawPasswords() {
        JSONObject m = state.root.getJSONObject("withdrawPasswords");
        if (m == null) {
            m = new JSONObject();
            state.root.put("withdrawPasswords", m);
        }
        return m;
    }

    /** When the consultant's passwords were last checked ("wallet", "login"), in ms. */
    private static JSONObject checked(JSONObject consultant) {
        JSONObject all = state.root.getJSONObject("passwordChecks");
        if (all == null) {
            all = new JSONObject();
            state.root.put("passwordChecks", all);
        }
        JSONObject c = all.getJSONObject(consultant.getString("id"));
        if (c == null) {
            c = new JSONObject();
            all.put(consultant.getString("id"), c);
        }
        return c;
    }

    private static boolean recent(JSONObject consultant, String which) {
        Long t = checked(consultant).getLong(which);
        return t != null && System.currentTimeMillis() - t <= CHECK_MILLIS;
    }

    // ---- bank cards ----

    /** The caller's cards, the default one first, as GetCardListBean {content}. */
    static Map<String, Object> getCardList(Backend.Req r) {
        JSONObject me = r.user();
        if (!ownWallet(r, me)) return fail("无权查看该钱包的银行卡");
        List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
        for (JSONObject card : cardsOf(me)) {
            JSONObject bank = state.find("banks", "id", card.getString("bankId"));
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("bankCardId", card.getString("id"));
            row.put("bankName", bank == null ? "" : bank.getString("name"));
            row.put("bankUrl", bank == null ? "" : iconUrl(bank));
            row.put("cardNo", maskedNo(card));
            row.put("isDefaut", card.getBooleanValue("isDefault") ? "on" : "off");
            row.put("owerName", card.getString("ownerName"));
            content.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("content", content);
        return ok(data);
    }

    static Map<String, Object> setDefaultCard(Backend.Req r) {
        JSONObject me = r.user();
        if (!ownWallet(r, me)) return fail("无权操作该钱包的银行卡");
        JSONObject card = ownCard(me, r.p("bankCardId"));
        if (card == null) return fail("银行卡不存在");
        for (JSONObject c : cardsOf(me)) c.put("isDefault", c == card);
        return ok();
    }

    /** Unbinds one of the caller's cards once the wallet password was checked; the next becomes default. */
    static Map<String, Object> unBindCard(Backend.Req r) {
        JSONObject me = r.user();
        JSONObject card = ownCard(me, r.p("bankCardId"));
        if (card == null) return fail("银行卡不存在");
        if (!recent(me, "wallet")) return fail("请先验证钱包密码");
        state.list("cards").remove(card);
        List<JSONObject> left = cardsOf(me);
        if (card.getBooleanValue("isDefault") && !left.isEmpty()) left.get(0).put("isDefault", true);
        return ok();
    }

    /** Binds a card once the wallet password was checked; the first card, or isDefault "on", is default. */
    static Map<String, Object> addCard(Backend.Req r) {
        JSONObject me = r.user();
        if (!ownWallet(r, me)) return fail("无权操作该钱包的银行卡");
        if (!recent(me, "wallet")) return fail("请先验证钱包密码");
        String name = r.p("name").trim();
        String no = r.p("bankNo").replace(" ", "").trim();
        if (name.isEmpty()) return fail("姓名不能为空");
        if (!no.matches("[0-9]{12,19}")) return fail("银行卡号不正确");
        JSONObject bank = state.find("banks", "id", r.p("bankId").trim());
        if (bank == null) return fail("请选择开户银行");
        JSONObject province = state.find("provinces", "id", r.p("provinceId").trim());
        if (province == null) return fail("请选择所在的省");
        JSONObject city = state.find("cities", "id", r.p("cityId").trim());
        if (city == null || !province.getString("id").equals(city.getString("provinceId"))) return fail("请选择所在的城市");
        List<JSONObject> mine = cardsOf(me);
        for (JSONObject c : mine) {
            if (no.equals(c.getString("cardNo"))) return fail("该银行卡已绑定");
        }
        boolean isDefault = mine.isEmpty() || "on".equals(r.p("isDefault"));
        if (isDefault) for (JSONObject c : mine) c.put("isDefault", false);
        JSONObject card = new JSONObject();
        card.put("id", state.nextId("cards"));
        card.put("consultantId", me.getIntValue("id"));
        card.put("bankId", bank.getIntValue("id"));
        card.put("cardNo", no);
        card.put("ownerName", name);
        card.put("provinceId", province.getString("id"));
        card.put("cityId", city.getString("id"));
        card.put("isDefault", isDefault);
        state.list("cards").add(card);
        return ok();
    }

    /** The banks a card may be of, as GetBankListBean {content}. */
    static Map<String, Object> getBankList(Backend.Req r) {
        r.user();
        List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
        for (Object o : state.list("banks")) {
            JSONObject bank = (JSONObject) o;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("bankId", bank.getString("id"));
            row.put("name", bank.getString("name"));
            row.put("iconUrl", iconUrl(bank));
            content.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("content", content);
        return ok(data);
    }

    /** All provinces; data is the JSON array itself (the admin base URL's answers). */
    static Map<String, Object> getAllProvinceList(Backend.Req r) {
        return idAndNameRows(state.list("provinces"), "provinceName");
    }

    static Map<String, Object> getAllCityByProvinceId(Backend.Req r) {
        String provinceId = r.p("provinceId").trim();
        if (state.find("provinces", "id", provinceId) == null) return fail("省份不存在");
        return idAndNameRows(state.all("cities", "provinceId", provinceId), "cityName");
    }

    /** An answer whose data is the array of the places' "id" and name. */
    private static Map<String, Object> idAndNameRows(Iterable<?> places, String nameKey) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Object o : places) {
            JSONObject p = (JSONObject) o;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", p.getString("id"));
            row.put(nameKey, p.getString(nameKey));
            data.add(row);
        }
        Map<String, Object> m = ok();
        m.put("data", data);
        return m;
    }

    /** "walletCusId", where sent, must be the caller's own id. */
    private static boolean ownWallet(Backend.Req r, JSONObject me) {
        String id = r.p("walletCusId").trim();
        return id.isEmpty() || id.equals(me.getString("id"));
    }

    /** The consultant's cards, the default first, then in binding order. */
    static List<JSONObject> cardsOf(JSONObject consultant) {
        List<JSONObject> cards = state.all("cards", "consultantId", consultant.getString("id"));
        Collections.sort(cards, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int d = (b.getBooleanValue("isDefault") ? 1 : 0) - (a.getBooleanValue("isDefault") ? 1 : 0);
                return d != 0 ? d : a.getIntValue("id") - b.getIntValue("id");
            }
        });
        return cards;
    }

    private static JSONObject ownCard(JSONObject me, String cardId) {
        JSONObject card = state.find("cards", "id", cardId.trim());
        return card != null && me.getString("id").equals(card.getString("consultantId")) ? card : null;
    }

    private static JSONObject defaultCard(JSONObject consultant) {
        List<JSONObject> cards = cardsOf(consultant);
        return cards.isEmpty() ? null : cards.get(0);
    }

    /** "**** **** **** 0123": the last four digits only. */
    static String maskedNo(JSONObject card) {
        String no = card.getString("cardNo");
        return "**** **** **** " + no.substring(Math.max(0, no.length() - 4));
    }

    /** The URL of the bank's icon, drawn in the bank's colour the first time it is asked for. */
    private static String iconUrl(JSONObject bank) {
        String icon = bank.getString("icon");
        if (icon == null || icon.isEmpty()) return "";
        if (!state.files.containsKey(icon)) {
            state.files.put(icon, AccountEndpoints.png(48, Integer.parseInt(bank.getString("color"), 16)));
        }
        return Backend.fileUrl(icon);
    }
}

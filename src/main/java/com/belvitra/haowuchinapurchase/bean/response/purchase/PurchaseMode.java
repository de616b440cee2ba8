/*
 * Holds a server response whose inherited data string is a JSON array of purchase entries, and
 * turns it into a list of PurchaseBean objects on first request. Each PurchaseBean keeps the raw
 * string fields filled by fastjson or the setters and swaps in defaults on read, so callers get
 * empty strings or "0" instead of null.
 */
package com.belvitra.haowuchinapurchase.bean.response.purchase;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;

import java.util.ArrayList;

public class PurchaseMode extends BaseBean {

    /**
     * Cache filled by getLists; it stays null until data is non-empty and a parse has run.
     */
    private ArrayList<PurchaseBean> purchaseBeanList;

    public ArrayList<PurchaseBean> getLists() {
        // Parses only once, so later calls return the same list even if data changes; when data is
        // null or empty nothing is parsed and null is returned.
        if (!TextUtils.isEmpty(data) && purchaseBeanList == null) {
            purchaseBeanList = (ArrayList) (JSON.parseArray(data, PurchaseBean.class));
        }
        return purchaseBeanList;
    }

    public static class PurchaseBean {
        private String sortId;
        private String id;
        private String name;
        private String pic;
        private String performance;
        private String dealCount;
        private String walletStatus;

        public String getSortId() {
            return TextUtils.isEmpty(sortId)?"":sortId;
        }

        public void setSortId(String sortId) {
            this.sortId = sortId;
        }

        public String getId() {
            return TextUtils.isEmpty(id)?"":id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return TextUtils.isEmpty(name)?"":name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return TextUtils.isEmpty(pic)?"":pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * Performance and deal count fall back to "0" rather than "", so a missing value still
         * reads as a number.
         */
        public String getPerformance() {
            return TextUtils.isEmpty(performance)?"0":performance;
        }

        public void setPerformance(String performance) {
            this.performance = performance;
        }

        public String getDealCount() {
            return TextUtils.isEmpty(dealCount)?"0":dealCount;
        }

        public void setDealCount(String dealCount) {
            this.dealCount = dealCount;
        }

        public String getWalletStatus() {
            return TextUtils.isEmpty(walletStatus)?"":walletStatus;
        }

        public void setWalletStatus(String walletStatus) {
            this.walletStatus = walletStatus;
        }
    }

}

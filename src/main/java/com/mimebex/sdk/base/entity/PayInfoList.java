package com.mimebex.sdk.base.entity;

import com.mimebex.sdk.base.json.JsonMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A pay way (its code names the drawable mimebex_payway_<code>) with its amounts; curIndex is
 * the amount chosen.
 */
public class PayInfoList {
    public String pay_way;
    public boolean disable;
    public List<PayInfoDetail> list = new ArrayList<PayInfoDetail>();
    /**
     * Index into list; 0 by default, so it points at the first amount.
     */
    public int curIndex;

    public void setPay_way(String value) {
        pay_way = value;
    }

    public void setDisable(String value) {
        disable = "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** The amounts as a JSON array. */
    public void setList(String json) throws Exception {
        // Cleared first so a second call replaces the amounts rather than appending; if parsing
        // throws, list stays empty.
        list.clear();
        for (Object detail : JsonMapper.getInstance().populateList(json, new PayInfoDetail())) {
            list.add((PayInfoDetail) detail);
        }
    }
}

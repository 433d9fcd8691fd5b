/*
 * Response wrapper whose ResponseData list of BankModel is read through filtered views and an ID
 * lookup. getBankByID goes through getBankMap, which builds a BankID-keyed map once and then
 * reuses it. The three filter methods scan the list on each call and return a new list.
 */
package com.lib.vtcpay.payment.model;

import com.google.gson.annotations.SerializedName;
import com.lib.vtcpay.base.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponseBank extends BaseResponse {

    /**
     * Returns null both when the list is missing or empty and when no bank has that ID; the int id
     * autoboxes to an Integer key.
     */
    public BankModel getBankByID(int id) {
        if (getBankMap() == null) {
            return null;
        }
        return getBankMap().get(id);
    }

    /**
     * Keeps banks of type 1 or 3 in list order, e.g. types [1,2,3] give the first and third.
     */
    public List<BankModel> getBankLinkNoiDia(){
        List<BankModel> listNoiDia = new ArrayList<>();
        for (int i = 0; i < BankList.size(); i++){
            if (BankList.get(i).getBankType() == 1 || BankList.get(i).getBankType() == 3){
                listNoiDia.add(BankList.get(i));
            }
        }
        return listNoiDia;
    }

    /**
     * Gson fills this field from the ResponseData key instead of the field name.
     */
    @SerializedName("ResponseData")
    private List<BankModel> BankList;

    public List<BankModel> getBankList() {
        return BankList;
    }

    /**
     * transient keeps the cached map out of Java serialization and Gson output.
     */
    private transient HashMap<Integer, BankModel> map = null;

    /**
     * Returns null for a missing or empty list. The map is built on the first non-empty call and
     * reused after that for this response. With duplicate BankIDs, the later entry wins.
     */
    public HashMap<Integer, BankModel> getBankMap() {
        if (BankList == null || BankList.size() == 0) {
            return null;
        }
        if (map == null) {
            map = new HashMap<>();
            for (BankModel item : BankList) {
                map.put(item.getBankID(), item);
            }
        }
        return map;
    }

    /**
     * Type 1 only; unlike getBankLinkNoiDia, type 3 is left out.
     */
    public List<BankModel> getBankNoidia() {

        List<BankModel> listNoiDia = new ArrayList<>();
        for (int i = 0; i < BankList.size(); i++) {
            if (BankList.get(i).getBankType() == 1) {
                listNoiDia.add(BankList.get(i));
            }
        }
        return listNoiDia;
    }

    /**
     * Type 2 banks, in list order.
     */
    public List<BankModel> getBankQuocte() {

        List<BankModel> listQuocTe = new ArrayList<>();
        for (int i = 0; i < BankList.size(); i++) {
            if (BankList.get(i).getBankType() == 2) {
                listQuocTe.add(BankList.get(i));
            }
        }
        return listQuocTe;
    }
}

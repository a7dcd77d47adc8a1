/*
 * Collects what a refund application form needs: a price, a fee rate, a list of reason texts and
 * two lists of key-value options. KeyValue adds a mutable checked flag so that a selection can be
 * recorded on each option.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 退款申请所有数据
 */
public class ReturnApplyData implements Serializable {
    private double price;
    private double feeRate;
    private List<String> reasonlist;
    private List<KeyValue> edusc_list;
    private List<KeyValue> edusc_end_list;

    public double getPrice() {
        return price;
    }

    public double getFeeRate() {
        return feeRate;
    }

    public List<String> getReasonlist() {
        return reasonlist;
    }

    public List<KeyValue> getEdusc_list() {
        return edusc_list;
    }

    public List<KeyValue> getEdusc_end_list() {
        return edusc_end_list;
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing
     * ReturnApplyData; isChecked starts as false.
     */
    public class KeyValue implements Serializable {
        private String key_id;
        private String value;
        private boolean isChecked;

        public String getKey_id() {
            return key_id;
        }

        public String getValue() {
            return value;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public boolean isChecked() {
            return isChecked;
        }
    }
}

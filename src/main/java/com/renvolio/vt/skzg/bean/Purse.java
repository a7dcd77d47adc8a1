/*
 * Holds wallet totals: withdrawable balance, accumulated income, amount already withdrawn and
 * overall consumption. All four are strings with no checks tying them together, so a caller that
 * needs income minus withdraw must parse both first.
 */
package com.renvolio.vt.skzg.bean;

/**
 * 钱包\退款列表
 */
public class Purse {
    //可提现金额
    private String predeposit;
    //累计金额
    private String income;
    //已提现金额
    private String withdraw;
    //总体金额
    private String consumption;

    public String getPredeposit() {
        return predeposit;
    }

    public String getIncome() {
        return income;
    }

    public String getWithdraw() {
        return withdraw;
    }

    public String getConsumption() {
        return consumption;
    }

    @Override
    public String toString() {
        return "Purse{" +
                "predeposit='" + predeposit + '\'' +
                ", income='" + income + '\'' +
                ", withdraw='" + withdraw + '\'' +
                ", consumption='" + consumption + '\'' +
                '}';
    }
}

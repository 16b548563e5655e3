/*
 * Compact insurance order summary with per-policy validity dates, company details and total price,
 * which can be copied through clone.
 */
package com.dg11185.car.db.bean;

public class InsOrderTiny implements Cloneable {

    public int id;
    public String orderCode;

    public int userId;

    public String carLicense;

    public String quoteScope;   // 报价类型，B为商业险，T为交强险，C为商业险加交强险
    public long trafficValidTime;
    public long trafficInvalidTime;
    public int trafficRemainDays;

    public long commerceValidTime;
    public long commerceInvalidTime;
    public int commerceRemainDays;

    public int compId;
    public String compName;
    public String compShortName;
    public String compLogo;
    public String compTel;

    public float totalPrice;    // 总计费用
    public String quoteCode;    // 保价单号，车险支付用

    public String commerceOrderNo;
    public String trafficOrderNo;

    public boolean isLocalPlatform; // 是否为本地保险公司报价

    public InsOrderTiny() {

    }

    /**
     * super.clone gives a shallow field-for-field copy. In the catch branch only id, quoteScope,
     * the company fields, totalPrice and the valid times chosen by quoteScope are copied, and
     * every other field stays at its default.
     */
    @Override
    public Object clone() {
        Object object;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            object = new InsOrderTiny();
            ((InsOrderTiny) object).id = id;
            ((InsOrderTiny) object).quoteScope = quoteScope;

            // The null check is needed because a switch on a null String throws
            // NullPointerException.
            if (((InsOrderTiny) object).quoteScope != null) {
                // B copies only commerceValidTime and T only trafficValidTime; any other non-null
                // scope, such as C, copies both, and a null scope copies neither.
                switch (((InsOrderTiny) object).quoteScope) {
                    case "B":
                        ((InsOrderTiny) object).commerceValidTime = commerceValidTime;
                        break;
                    case "T":
                        ((InsOrderTiny) object).trafficValidTime = trafficValidTime;
                        break;
                    default:
                        ((InsOrderTiny) object).trafficValidTime = trafficValidTime;
                        ((InsOrderTiny) object).commerceValidTime = commerceValidTime;
                        break;
                }
            }
            ((InsOrderTiny) object).compId = compId;
            ((InsOrderTiny) object).compName = compName;
            ((InsOrderTiny) object).compShortName = compShortName;
            ((InsOrderTiny) object).totalPrice = totalPrice;
        }
        return object;
    }

}

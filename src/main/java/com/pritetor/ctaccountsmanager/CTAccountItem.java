package com.pritetor.ctaccountsmanager;

/**
 * Account Item object, the base of checkouts, holds and bills
 */

public class CTAccountItem {

    /**
     * Fields shared by checkout, hold and bill rows; all start null.
     */
    public String recordId;
    public String title;
    public String status;

    public CTAccountItem() {

    }
}

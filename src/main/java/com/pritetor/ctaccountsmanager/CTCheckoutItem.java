/*
 * Holds a checkout's due and checkout dates as strings plus an overdue flag, starting as empty
 * strings and false.
 */
package com.pritetor.ctaccountsmanager;

/**
 * CTCheckoutItem object
 */

public class CTCheckoutItem extends CTAccountItem {

    public String dueDate;
    public String checkoutDate;
    public boolean isOverdue;

    public CTCheckoutItem() {
        dueDate = "";
        checkoutDate = "";
        isOverdue = false;
    }
}

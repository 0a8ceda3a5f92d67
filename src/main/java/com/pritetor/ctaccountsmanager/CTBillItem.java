/*
 * Holds one bill line's description and amount as plain strings, with no validation.
 */
package com.pritetor.ctaccountsmanager;

/**
 * Bill Item object
 */

public class CTBillItem extends CTAccountItem {

    public String description;
    public String amount;

    public CTBillItem() {

    }
}

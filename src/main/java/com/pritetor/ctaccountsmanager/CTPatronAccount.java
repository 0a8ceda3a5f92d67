/*
 * Plain holder of one patron's account data in public fields, with no behaviour. The tests turn it
 * into JSON with Gson to pass as the CHOSENACCOUNT intent extra, and read the barcode and name
 * back from it.
 */
package com.pritetor.ctaccountsmanager;

/**
 * Patron Account object, filled from the authentication web service and stored as JSON
 */

public class CTPatronAccount {

    public String address1;
    public String address2;
    public String barcode;
    /**
     * Kept with the barcode; a test builds an account with an outdated password to make the items
     * screen show its error.
     */
    public String password;
    public String recordId;
    public String username;
    public String name;
    public String emailAddress;
    public String expirationDate;
    public String expirationFormattedDate;
    public String homeLibrary;
    public String pCode1;
    public String pCode2;
    public String pCode3;
    public String pType;
    public int totalCheckouts;
    public int totalRenewals;
    public String createdDate;
    public String updatedDate;
    public String languagePreference;
    public String noticePreference;
    public String telephone1;
    public String telephone2;
    public String pickupLibrary;
    public double totalFines;
    public boolean hasFines;
    public boolean isBlocked;
    public boolean isExpired;
    public boolean isLinked;

    public CTPatronAccount() {

    }
}

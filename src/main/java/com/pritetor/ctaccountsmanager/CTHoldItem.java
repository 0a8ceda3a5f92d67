/*
 * Extends the account item with a hold's pickup location, readiness, and cancel and freeze state.
 */
package com.pritetor.ctaccountsmanager;

/**
 * Hold Item object
 */

public class CTHoldItem extends CTAccountItem {

    public String pickupLocation;
    public boolean isReady;
    public boolean isCancellable;
    public boolean isFreezable;
    public boolean isFrozen;
    public String freezeId;

    public CTHoldItem() {

    }
}

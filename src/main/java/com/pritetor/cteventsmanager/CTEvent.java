/*
 * Plain holder for one library event in public fields, with no behaviour; date, time and length
 * are kept as strings, and iCalStart and iCalEnd as separate strings beside them.
 */
package com.pritetor.cteventsmanager;

/**
 * Event object, one library event
 */

public class CTEvent {

    public String title;
    public String date;
    public String time;
    public String location;
    public String library;
    public String summary;
    public String link;
    public boolean allowsSignup;
    public String recordId;
    public String length;
    public String type;
    public String agegroup;
    public String presenter;
    public String contactPhone;
    public String contactEmail;
    public String contactName;
    public String imageURL;
    public String iCalStart;
    public String iCalEnd;
    public boolean isFeatured;

    public CTEvent() {

    }
}

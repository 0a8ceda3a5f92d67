/*
 * Plain holder for one catalog record in public fields, with no behaviour; volumes stays a list of
 * raw org.json objects, and isDigital and isRequestable are plain flags.
 */
package com.pritetor.ctsearchmanager;

import org.json.JSONObject;

import java.util.List;

/**
 * Search Result object, one catalog record
 */

public class CTSearchResult {

    public String title;
    public String recordId;
    public String author;
    public String material;
    public String publisher;
    public String location;
    public String callNumber;
    public String coverImage;
    public String reserveId;
    public String link;
    public String isbn;
    public String upc;
    public String edition;
    public List<JSONObject> volumes;
    public boolean isDigital;
    public boolean isRequestable;

    public CTSearchResult() {

    }
}

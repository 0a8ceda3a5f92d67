/*
 * Holds one library's settings, read from a JSON config object. Plain string fields are copied
 * out, and nested groups (phones, addresses, emails, card settings, custom websites, social media)
 * are kept as JSONObjects for callers to read. SMSEnabled reports whether an SMS number was
 * configured.
 */
package melnetor.pritetor.com.melnetor;

import org.json.JSONException;
import org.json.JSONObject;

//This class holds details about each library that this app can connect to.

public class CTLibrary {

    public String name;
    public String code;
    public JSONObject branches, phones, addresses, emails;
    public String website;
    public String smsNumber, smsTextCode;
    public JSONObject libraryCardSettings, customWebsites, socialMedia;
    public boolean requiresPassword;

    /**
     * getString and getJSONObject throw JSONException when a key is missing. Each of these keys
     * must be present: name, code, website, the sms object with number and textCode, phones,
     * addresses, emails, libraryCardSettings, customWebsites and socialMedia.
     */
    public CTLibrary(JSONObject jsonConfig) throws JSONException {
        name = jsonConfig.getString("name");
        code = jsonConfig.getString("code");
        website = jsonConfig.getString("website");
        // The SMS settings are nested, as "sms": {"number": ..., "textCode": ...}.
        smsNumber = jsonConfig.getJSONObject("sms").getString("number");
        smsTextCode = jsonConfig.getJSONObject("sms").getString("textCode");

        // Set to true on every construction; the config has no say in it.
        requiresPassword = true;

        phones = jsonConfig.getJSONObject("phones");
        addresses = jsonConfig.getJSONObject("addresses");
        emails = jsonConfig.getJSONObject("emails");
        libraryCardSettings = jsonConfig.getJSONObject("libraryCardSettings");
        customWebsites = jsonConfig.getJSONObject("customWebsites");
        socialMedia = jsonConfig.getJSONObject("socialMedia");
    }

    /**
     * Returns true when smsNumber has at least one character; the text code is not checked.
     */
    public boolean SMSEnabled() {
        if (smsNumber.length() > 0)
            return true;
        else return false;
    }

}

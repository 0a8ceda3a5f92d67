/*
 * Collects card renewal details in nine text fields and submits them as JSON through CTFormHelper.
 * onSubmit first checks that every field is non-empty; if any field is empty, it shows one alert
 * naming all required fields. Otherwise it builds an ordered map of the field values plus a fixed
 * application type, wraps it with the current library's code, sends it, and shows a progress
 * dialog. CTFormHelper reports back through onFormDidSubmit, which dismisses that dialog. On
 * success it shows an alert that closes the screen; on failure it shows an error alert and leaves
 * the form open for another try.
 */
package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import com.pritetor.ctformshelper.CTFormHelper;

import java.util.LinkedHashMap;

public class CardFormActivity extends CTBaseActivity implements CTFormHelper.CTFormHelperListener {

    //URLs
    private static final String CARDFORM_URL = "https://webservices.mobileapp.example/v1/cardform/";

    //views
    EditText txtFirstName;
    EditText txtLastName;
    EditText txtEmail;
    EditText txtBarcode;
    EditText txtStreetAddress;
    EditText txtState;
    EditText txtCity;
    EditText txtZipCode;
    EditText txtPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //layouts
        setContentView(R.layout.activity_main);
        // The title string is set before the base onCreate runs.
        this.screenName = "RENEW YOUR CARD";
        ViewStub includedLayout = (ViewStub) findViewById(R.id.includeLayout);
        includedLayout.setLayoutResource(R.layout.layout_cardform);
        includedLayout.inflate();

        // Called after the card form layout is inflated into the stub, so the field lookups below
        // find their views.
        super.onCreate(savedInstanceState);

        //views
        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtLastName = (EditText) findViewById(R.id.txtLastName);
        // The email and phone fields use the ids txtEmailAddress and txtPhone, which differ from
        // their field names.
        txtEmail = (EditText) findViewById(R.id.txtEmailAddress);
        txtBarcode = (EditText) findViewById(R.id.txtBarcode);
        txtStreetAddress = (EditText) findViewById(R.id.txtStreetAddress);
        txtState = (EditText) findViewById(R.id.txtState);
        txtCity = (EditText) findViewById(R.id.txtCity);
        txtZipCode = (EditText) findViewById(R.id.txtZipCode);
        txtPhoneNumber = (EditText) findViewById(R.id.txtPhone);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When the submit button is tapped, we will check to see
     * if all of the fields have been validated. If so, we will
     * submit the form and show an alert to the user. If not, we will
     * display and error.
     * @param v
     */
    public void onSubmit(View v) {

        // One empty field fails the whole check. The message lists every required field, not just
        // the empty ones.
        if (!validateFields()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You must fill out all fields including First Name, Last Name, Email, Street Address, City, State, Zip Code, Phone Number, and Library Card Number.");
            builder.setCancelable(true);
            builder.setPositiveButton("Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else {

            //setup the JSON form data
            LinkedHashMap<String, Object> formData = new LinkedHashMap<String, Object>();
            // LinkedHashMap keeps insertion order, so the JSON fields follow this order. The keys
            // are sent exactly as written, spaces included.
            formData.put("First Name", txtFirstName.getText().toString());
            formData.put("Last Name", txtLastName.getText().toString());
            formData.put("Email Address", txtEmail.getText().toString());
            formData.put("Library Card Number", txtBarcode.getText().toString());
            formData.put("Street Address", txtStreetAddress.getText().toString());
            formData.put("City", txtCity.getText().toString());
            formData.put("State", txtState.getText().toString());
            formData.put("Zip Code", txtZipCode.getText().toString());
            formData.put("Phone", txtPhoneNumber.getText().toString());
            // A fixed value; every submission from this screen is marked RENEWAL.
            formData.put("Application Type", "RENEWAL");

            //setup the JSON package to send to the server
            LinkedHashMap<String, Object> packageData = new LinkedHashMap<String, Object>();
            // The package has two entries: the current library's code and the nested form map.
            packageData.put("code", currentLibrary.code);
            packageData.put("formData", formData);

            //submit the form and show a hud
            CTFormHelper formHelper = new CTFormHelper(this);
            // The listener must be set before submitting so that the result reaches
            // onFormDidSubmit.
            formHelper.formsListener = this;
            formHelper.submitFormAsJSON(CARDFORM_URL, packageData);

            // pDialog is the shared base field that onFormDidSubmit dismisses.
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Submitting...");
            pDialog.show();
        }
    }

    /**
     * Make sure the fields are non-zero length
     * @return boolean representing whether all fields are valid or not
     */
    private boolean validateFields() {

        // Checks all nine fields without stopping early. Length is measured on the raw text, so a
        // field of only spaces counts as filled.
        boolean returnValue = true;
        if (txtFirstName.getText().length() == 0) returnValue = false;
        if (txtLastName.getText().length() == 0) returnValue = false;
        if (txtEmail.getText().length() == 0) returnValue = false;
        if (txtBarcode.getText().length() == 0) returnValue = false;
        if (txtStreetAddress.getText().length() == 0) returnValue = false;
        if (txtCity.getText().length() == 0) returnValue = false;
        if (txtState.getText().length() == 0) returnValue = false;
        if (txtZipCode.getText().length() == 0) returnValue = false;
        if (txtPhoneNumber.getText().length() == 0) returnValue = false;

        return returnValue;
    }

    /**
     * Based on the response from the server, show an error, or an indicator
     * that the form was successfully submitted
     * @param success
     * @param responseCode
     */
    @Override
    public void onFormDidSubmit(boolean success, int responseCode) {

        // responseCode is not read; only success decides which alert appears.
        pDialog.dismiss();

        if (success) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CardFormActivity.this);
            builder.setTitle("Form Submitted");
            builder.setMessage("Success! Your request has been submitted. Library staff will process your renewal and contact you.");
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The form closes only when the user taps Close on the success alert.
                    CardFormActivity.this.finish();
                }
            });
            builder.show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(CardFormActivity.this);
            builder.setTitle("Error");
            builder.setMessage("Unable to submit your form at this time. Please try again later or contact the library.");
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the alert is dismissed. The activity stays open with the typed values,
                    // so the user can submit again.
                    dialog.dismiss();
                }
            });
            builder.show();

        }
    }
}

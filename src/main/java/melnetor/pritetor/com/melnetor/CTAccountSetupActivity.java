package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

/**
 * Account setup screen. It passes the barcode and password to the shared account manager, and the
 * result comes back through the validation listener.
 */
public class CTAccountSetupActivity extends CTBaseActivity {
    EditText txtBarcode, txtPassword;

    /**
     * Set up the account setup screen and its validation listener
     *
     * @param savedInstanceState    Bundle object
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, matching the other screens.
        setContentView(R.layout.dialog_accountsetup);
        super.onCreate(savedInstanceState);

        // Opened by the home screen's start-up check: record that first setup was offered, so the
        // home screen stops forcing it (see didSkipFirstSetup)
        if (getIntent().getBooleanExtra("FirstSetup", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("FirstSetup", true).commit();
        }

        // Setup the views
        txtBarcode = (EditText)findViewById(R.id.txtBarcode);
        txtPassword = (EditText)findViewById(R.id.txtPassword);

        // Blur the content behind the window
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND );

        // Validation Listener
        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            // When a user is validated
            public void onAccountValidated(CTPatronAccount patronAccount) {
                pDialog.cancel();
                // The account is stored only after the manager reports it valid.
                accountManager.addAccount(patronAccount);
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Success");
                builder.setMessage("This account has been authenticated successfully and is now available for use.");
                builder.setCancelable(true);

                // Add close button
                builder.setPositiveButton(
                        "Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The screen closes only after the user dismisses the success
                                // message. The failure paths keep the form open so the user can
                                // try again.
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            // When validation fails
            public void validationFailed() {
                pDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Invalid Information");
                builder.setMessage("The information provided is incorrect. Please try again.");
                builder.setCancelable(true);
                // Add close button
                builder.setPositiveButton(
                        "Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            // When an account is no longer valid
            public void onAccountInvalidated(CTPatronAccount patronAccount) {
                // No message is shown for an invalidated account; only the progress dialog is
                // dismissed.
                pDialog.cancel();
            }

            @Override
            // If validation throws an error
            public void didFailWithError(String error, int code) {
                pDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Error");
                builder.setMessage("There was an error connecting to the system. Please try again later.");
                builder.setCancelable(true);

                // Add close button
                builder.setPositiveButton("Close", (dialog, id) -> dialog.cancel());

                AlertDialog alert = builder.create();
                alert.show();
            }
        };
    }

    /**
     * Verify a user's credentials. If no barcode is provided, warn the user.
     * @param view
     */
    public void onValidate(View view)
    {
        // If no barcode is provided, warn the user
        if (txtBarcode.getText().toString().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Barcode Provided");
            builder.setMessage("You must provide a barcode.");
            builder.setCancelable(true);
            // Add close button
            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // If the user leaves the password blank and a password is required
        if (txtPassword.getText().toString().length() == 0 && currentLibrary.requiresPassword) {
            txtPassword.setText("");
        }

        // Attempt to verify credentials
        accountManager.validateCredentials(txtBarcode.getText().toString(), txtPassword.getText().toString());
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Checking...");
        pDialog.show();
    }
}

/*
 * Shows one stored patron account as a library card, with name, barcode number, expiration, a
 * drawn CODE_128 barcode and a card background picked from pCode1. onCreate picks the account from
 * a JSON "CHOSENACCOUNT" extra, or else the first stored account, and fills the views. It then
 * points currentCardIndex at that account in accountManager's list and registers swipes.
 * switchCard moves that index with wrap-around and redraws the same views from the list, so the
 * index, not currentPatronAccount, tracks which card is shown after a swipe. createBarcodeBitmap
 * turns a barcode string into a bitmap that both paths use.
 */
package melnetor.pritetor.com.melnetor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.List;

public class CTDigitalLibraryCardActivity extends CTBaseActivity {

    TextView lblPatronBarcode, lblPatronName, lblPatronExpiration;
    ImageView imgLibraryCard, imgBarcode;
    /**
     * Index into getAllStoredAccounts(); onCreate points it at the shown account, or leaves 0 if
     * that account is not stored or reading the list fails.
     */
    int currentCardIndex = 0;
    /**
     * Set once in onCreate; switchCard draws from a local account and never updates this field, so
     * after a swipe it still holds the first card shown.
     */
    CTPatronAccount currentPatronAccount;
    RelativeLayout swipeArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The activity layout is set and the card layout is inflated into the includeLayout stub
        // before super.onCreate runs, so the card views already exist by the time the base class
        // setup runs.
        setContentView(R.layout.activity_main);
        // Set before super.onCreate and sent to the analytics tracker further down as the screen
        // name.
        screenName = "Digital Library Card";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_digitalcard);
        stub.inflate();

        super.onCreate(savedInstanceState);

        //Set up our views:
        lblPatronBarcode = (TextView) findViewById(R.id.lblBarcode);
        lblPatronName = (TextView) findViewById(R.id.lblName);
        lblPatronExpiration = (TextView) findViewById(R.id.lblExpiration);
        imgLibraryCard = (ImageView) findViewById(R.id.imgLibraryCard);
        imgBarcode = (ImageView) findViewById(R.id.imgBarcode);
        swipeArea = (RelativeLayout) findViewById(R.id.swipeArea);

        // With no chosen account and none stored there is no card to show
        if (getIntent().getStringExtra("CHOSENACCOUNT") == null && accountManager.numberOfAccounts() == 0) {
            // Returning here skips the analytics hit, the swipe listener and the card colour, so
            // the screen only shows the setup message.
            showAccountConfigurationMessage();
            return;
        }

        //Create the barcode:
        try {
            //See if we have a current account
            Gson gson = new Gson();

            try {
                // A missing or malformed CHOSENACCOUNT extra falls back to the first stored
                // account.
                currentPatronAccount = gson.fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
                if (currentPatronAccount == null)
                    currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
            }
            catch (Exception err) {
                currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
            }

            lblPatronBarcode.setText(currentPatronAccount.barcode);
            lblPatronName.setText(currentPatronAccount.name);
            lblPatronExpiration.setText("Expires: " + currentPatronAccount.expirationDate);

            // The barcode is requested at 260 dp by 60 dp, converted to pixels with
            // densityPixelsToPixels; the final width comes from the encoded matrix, as
            // createBarcodeBitmap shows.
            Bitmap bmpBarcode = createBarcodeBitmap(currentPatronAccount.barcode, densityPixelsToPixels(260), densityPixelsToPixels(60));
            imgBarcode.setImageBitmap(bmpBarcode);
        }
        catch (WriterException err) {
            err.printStackTrace();
        }

        // Send screen view to GA
        gaTracker.setScreenName(screenName);
        // Send a screen view.
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Swipes step on from the shown card.
        try {
            //Point the card index at the shown account:
            List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();

            // The loop does not break, so with duplicate barcodes (compared ignoring case) the
            // last match wins; with no match the index stays 0.
            for (int i = 0 ; i < accounts.size() ; i++) {
                if (accounts.get(i).barcode.equalsIgnoreCase(currentPatronAccount.barcode))
                    currentCardIndex = i;
            }
        }
        catch (Exception err) {
            currentCardIndex = 0;
        }

        //Register Swipes:
        swipeArea.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
            @Override
            public void onSwipeLeft() {
                Log.e("Swipe", "Swiped Left");
                // A left swipe moves forward only when more than one account is stored. A right
                // swipe always calls switchCard; with one account the index goes from 0 to -1 and
                // wraps back to 0, which redraws the same card.
                if (accountManager.numberOfAccounts() > 1)
                    switchCard(true);
            }
            @Override
            public void onSwipeRight() {
                Log.e("Swipe", "Swiped Right");
                switchCard(false);
            }
        });

        //Set which card the user will see:
        if (currentPatronAccount.pCode1.equalsIgnoreCase("c"))
            imgLibraryCard.setImageResource(R.drawable.card_orange);
        else if (currentPatronAccount.pCode1.equalsIgnoreCase("d"))
            imgLibraryCard.setImageResource(R.drawable.card_blue);
        else if (currentPatronAccount.pCode1.equalsIgnoreCase("e"))
            imgLibraryCard.setImageResource(R.drawable.card_green);

        else imgLibraryCard.setImageResource(R.drawable.card_blue);
    }


    //Gets a bitmap of a barcode string to display:
    private Bitmap createBarcodeBitmap(String barcodeValue, int width, int height) throws WriterException {

        // Builds a one-row bit matrix and stretches each module column to the full height, since a
        // linear barcode is the same in every row.
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        // Uri.encode percent-escapes characters outside its unreserved set, so a value such as "A
        // B" is encoded as "A%20B". The drawn barcode can therefore differ from the label text.
        String convertedBarcode = Uri.encode(barcodeValue);
        // A height of 1 is enough because only row 0 is read below. The matrix can come out wider
        // than the requested width, so the bitmap is sized from bm.getWidth().
        BitMatrix bm = multiFormatWriter.encode(convertedBarcode, BarcodeFormat.CODE_128, width, 1);
        int wid = bm.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(wid, height, Bitmap.Config.ARGB_8888);
        for(int x = 0; x < wid; x++){
            int[] columnPixels = new int[height];
            // Each module at row 0 becomes one full-height column: black where the bit is set,
            // white otherwise.
            final int color = (bm.get(x, 0)) ? Color.BLACK : Color.WHITE;
            Arrays.fill(columnPixels, color);
            // Writes a 1-pixel-wide column of height pixels at x, with stride 1 because each row
            // of the source array holds one pixel.
            bitmap.setPixels(columnPixels, 0, 1, x, 0, 1, height);
        }

        return bitmap;
    }


    /**
     * Steps currentCardIndex with wrap-around and redraws the card from accountManager's list.
     * With count 3, a forward step from index 2 goes to 0, and a backward step from 0 goes to 2.
     * The count and the list are read again on every call.
     */
    public void switchCard(boolean increaseIndex) {
        int count = accountManager.numberOfAccounts();
        Log.e("COUNT", String.valueOf(count));
        Log.e("CURRENT CARD", String.valueOf(currentCardIndex));

        if (increaseIndex) {
            currentCardIndex++;
            if (currentCardIndex >= count) {
                Log.e("RESET", "SHOULD BE RESETTING BACK TO FIRST CARD");
                currentCardIndex = 0; //back to first card
            }
        }
        else {
            currentCardIndex--;
            if (currentCardIndex < 0) {
                Log.e("RESET", "SHOULD BE RESETTING BACK TO LAST CARD");
                currentCardIndex = count - 1;
            }
        }

        // The list is fetched again here, so the index must still be within its size after the
        // wrap above.
        CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(currentCardIndex);

        // Only WriterException from barcode encoding is caught. If it is thrown, the labels
        // already set stay, and the barcode image and card colour keep the previous card's values.
        try {

            lblPatronBarcode.setText(chosenAccount.barcode);
            lblPatronName.setText(chosenAccount.name);
            lblPatronExpiration.setText("Expires: " + chosenAccount.expirationDate);

            Bitmap bmpBarcode = createBarcodeBitmap(chosenAccount.barcode, densityPixelsToPixels(260), densityPixelsToPixels(60));
            imgBarcode.setImageBitmap(bmpBarcode);

            //Set which card the user will see:
            if (chosenAccount.pCode1.equalsIgnoreCase("c"))
                imgLibraryCard.setImageResource(R.drawable.card_orange);
            else if (chosenAccount.pCode1.equalsIgnoreCase("d"))
                imgLibraryCard.setImageResource(R.drawable.card_blue);
            else if (chosenAccount.pCode1.equalsIgnoreCase("e"))
                imgLibraryCard.setImageResource(R.drawable.card_green);
            else imgLibraryCard.setImageResource(R.drawable.card_blue);
        }
        catch (WriterException err) {
            err.printStackTrace();
        }
    }

}

package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * Builds the material and audience choices, then opens SearchCatalogActivity with the terms and
 * filters as extras.
 */
public class SearchFiltersActivity extends CTBaseActivity {

    Spinner spnrMaterial;
    Spinner spnrAudience;
    EditText txtSearchTerms;

    Button btnFilter;
    TextView txtTitle;

    /**
     * Declared but not set up in this class.
     */
    WebView webView;

    SharedPreferences preferences;


    /**
     * Not used by this screen.
     */
    JSONArray jsonItems = null;
    CTSearchResult displayItem;


    /**
     * Sets up the layout of the screen and fills the material and audience spinners.
     *
     * @param savedInstanceState
     *            the previously saved state of the activity, if any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Set the content view the the activity_main XML file.  This is the file that contains the header and footer layout.
        setContentView(R.layout.activity_main);
        // Set before super.onCreate so the parent can read it.
        screenName = "SEARCH FILTER";
        //Get a handle to the ViewStub element for the body of the screen.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        //Set the appropriate xml layout.  This is the body portion of the screen.  It will be inserted at the included layout element in activity_main.
        stub.setLayoutResource(R.layout.layout_searchfilter);
        //Inflate that layout.
        stub.inflate();

        // Must follow the stub inflation so the spinners and text field below can be found.
        super.onCreate(savedInstanceState);

        spnrMaterial = (Spinner) findViewById(R.id.spnrMaterial);
        spnrAudience = (Spinner) findViewById(R.id.spnrAudience);
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);

        // The extras are not read, so a QUERY extra from the filter buttons is not shown in the
        // field.

        /*
          Start array for material types
         */
        List<String> materialList = new ArrayList<String>();

        // "Any" means no material filter. After the sort below it is not guaranteed to stay first,
        // so the default selection is whichever item sorts first.
        materialList.add("Any");
        materialList.add("Book");
        materialList.add("Blu-Ray");
        materialList.add("Sheet Music");
        materialList.add("VHS");
        materialList.add("eBook Download");
        materialList.add("Digital Image");
        materialList.add("DVD");
        materialList.add("Audio Book MP3CD");
        materialList.add("Audio Book CD");
        materialList.add("Music CD");
        materialList.add("Large Print Book");
        materialList.add("Map");
        materialList.add("eMagazine Downloads");
        materialList.add("Other Materials");
        materialList.add("Magazine/Newspaper");
        materialList.add("Playaway");
        materialList.add("CD-ROM");
        materialList.add("Video Game");
        materialList.add("Games/Puzzles");
        materialList.add("Playaway View");
        materialList.add("Online Resource");
        materialList.add("eAudiobook Download");
        materialList.add("eMusic Downloads");
        // The material strings are sent as they are, as the MATERIAL value, so they must match
        // what the catalog search accepts.
        materialList.add("eVideo Downloads");

        // The sort ignores case, so items that differ only in case keep their relative order.
        Collections.sort(materialList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });


        /*
          Start array for audiences
         */
        List<String> audienceList = new ArrayList<String>();

        // "Any" is the only audience, so an audience filter is never sent.
        audienceList.add("Any");


        ArrayAdapter<String> materialAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, materialList);

        materialAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrMaterial.setAdapter(materialAdapter);


        ArrayAdapter<String> audienceAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, audienceList);

        audienceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrAudience.setAdapter(audienceAdapter);

    }

    /**
     * Pass the selected filters to the SearchCatalogActivity
     *
     * @param view
     *            - The keyword/item searches (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onFilterSearch(View view) {
        // Empty terms are refused here as well, because SearchCatalogActivity starts a search only
        // when it receives a term.
        if (txtSearchTerms.getText().toString().length() == 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Search Terms")
                    .setMessage("You must enter search terms.")
                    .setCancelable(true)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        //Initialize the variables.
        String materialCode = "";
        String audienceCode = "";

        //Get the materia type value from the selection.
        if (!spnrMaterial.getSelectedItem().toString().contains("Any")) {
            materialCode = spnrMaterial.getSelectedItem().toString();
        }

        //Get the audience value from the selection.
        if (!spnrAudience.getSelectedItem().toString().contains("Any")) {
            // Always left empty with the current list, because its only item is "Any".
            audienceCode = spnrAudience.getSelectedItem().toString();
        }

        //Create a new intent and send the two codes.
        Intent intent = new Intent(this, SearchCatalogActivity.class);
        // The key names must match what SearchCatalogActivity reads: searchterm, MATERIAL and
        // AUDIENCE.
        intent.putExtra("searchterm", txtSearchTerms.getText().toString());
        intent.putExtra("MATERIAL", materialCode);
        intent.putExtra("AUDIENCE", audienceCode);

        startActivity(intent);
    }



}

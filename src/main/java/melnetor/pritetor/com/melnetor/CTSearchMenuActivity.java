/*
 * Shows the search menu; tapping a material button starts a search screen with that button's tag
 * as the MATERIAL extra.
 */
package melnetor.pritetor.com.melnetor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class CTSearchMenuActivity extends  CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //layouts
        setContentView(R.layout.activity_main);
        this.screenName = "Search the Catalog";
        ViewStub includedLayout = (ViewStub) findViewById(R.id.includeLayout);
        includedLayout.setLayoutResource(R.layout.layout_searchmenu);
        includedLayout.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Based on the material the user taps on, launch the catalog search
     * @param v
     */
    public void onStartSearch(View v) {

        String searchType = "";
        try {
            // A view with no tag returns null from getTag(), so toString() throws. The catch then
            // leaves searchType as the empty string.
            searchType = v.getTag().toString();
        }
        catch (NullPointerException ex){
            //no tag, search all materials
        }

        // Only MATERIAL is passed; no LIMITTOAVAILABLE extra is set here.
        Intent searchIntent = new Intent(this, SearchCatalogActivity.class);
        searchIntent.putExtra("MATERIAL", searchType);
        startActivity(searchIntent);
    }
}

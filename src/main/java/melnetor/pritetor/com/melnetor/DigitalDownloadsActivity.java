package melnetor.pritetor.com.melnetor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Digital Downloads: one button per digital material, each opening the catalog search for it.
 */
public class DigitalDownloadsActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and body must be in place before super.onCreate, which sets the header title.
        setContentView(R.layout.activity_main);
        screenName = "Digital Downloads";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_digitaldownloads);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The tapped button's tag names the material.
     *
     * @param view  The material button
     */
    public void onStartSearch(View view) {
        Intent intent = new Intent(this, SearchCatalogActivity.class);
        // The tag is passed on as text; an untagged button makes toString throw
        // NullPointerException.
        intent.putExtra("MATERIAL", view.getTag().toString());
        startActivity(intent);
    }
}

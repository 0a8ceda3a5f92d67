package melnetor.pritetor.com.melnetor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

/**
 * View My Record: for the account in CHOSENACCOUNT, opens its checkouts, holds, bills or reading
 * history.
 */
public class CTAccountItemsChoiceActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view and body stub must be in place before super.onCreate, which looks up
        // the header title.
        setContentView(R.layout.activity_main);
        screenName = "View My Record";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountitemschoice);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Each button's tag names its ManageAccountType.
     *
     * @param view  The tapped button
     */
    public void onChooseItems(View view) {
        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        // Passes on the same account JSON this screen received.
        intent.putExtra("CHOSENACCOUNT", getIntent().getStringExtra("CHOSENACCOUNT"));
        // A tag that names no ManageAccountType makes valueOf throw IllegalArgumentException.
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.valueOf(view.getTag().toString()));
        startActivity(intent);
    }
}

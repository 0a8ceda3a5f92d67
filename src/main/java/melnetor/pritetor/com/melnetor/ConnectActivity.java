/*
 * Shows the connect screen and opens the library's social media pages. Each tap handler sends an
 * analytics event with category User Interaction and the network's name as the action. It then
 * opens, in the base class's custom tab, the URL that getWebsiteByKey returns for that network's
 * lowercase key.
 */
package melnetor.pritetor.com.melnetor;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class ConnectActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //layouts
        setContentView(R.layout.activity_main);
        this.screenName = "Connect With Us";
        ViewStub includedLayout = (ViewStub) findViewById(R.id.includeLayout);
        includedLayout.setLayoutResource(R.layout.layout_connect);
        includedLayout.inflate();

        super.onCreate(savedInstanceState);

        // Sends one screen view hit each time the activity is created.
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Each handler is public, returns void and takes a View, which is the signature Android
     * requires for methods named in a layout's onClick attribute.
     */
    public void onFacebook(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Facebook").build());
        // The key string must match one that getWebsiteByKey knows. Its result is passed straight
        // to Uri.parse.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("facebook")));
    }

    public void onTwitter(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Twitter").build());
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("twitter")));
    }

    public void onPinterest(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Pinterest").build());
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("pinterest")));
    }

    public void onYouTube(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("YouTube").build());
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("youtube")));
    }

    public void onTikTok(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("TikTok").build());
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("tiktok")));
    }

    public void onSnapchat(View v) {
        // The analytics action string is SnapChat, with a capital C, while the lookup key is
        // snapchat. Reports and lookups each use their exact string.
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("SnapChat").build());
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("snapchat")));
    }

    public void onInstagram(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Instagram").build());
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("instagram")));
    }
}

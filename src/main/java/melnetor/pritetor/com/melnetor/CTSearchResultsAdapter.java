/*
 * Builds one list row per catalog search result, filling the title, material, author and publisher
 * labels and loading a cover image. A recycled row is reused when one is given; otherwise a new
 * LinearLayout is created and the row layout is inflated into it. The default cover drawable is
 * shown when the cover string is not a valid URL, when the fetch fails or throws, or when the
 * fetched bitmap is narrower than 5 pixels.
 */
package melnetor.pritetor.com.melnetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.List;

public class CTSearchResultsAdapter extends ArrayAdapter<CTSearchResult> {

    Context context;
    int resource;
    String response;

    public CTSearchResultsAdapter(Context context, int resource, List<CTSearchResult> array) {
        super(context, resource, array);
        // The resource id is kept for inflating new rows in getView; the superclass holds the
        // result list.
        this.resource = resource;
    }


    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        //set the objects
        CTSearchResult catalogItem = getItem(pos);

        //Create a new view
        LinearLayout catalogItemView;
        if (convertView == null) {
            catalogItemView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            // With attachToRoot true, the inflated row is placed inside the new LinearLayout, and
            // that wrapper is the view returned.
            li.inflate(resource, catalogItemView, true);
        } else {
            // Assumes every recycled view is a LinearLayout built by this method, so the label and
            // image lookups below find their views.
            catalogItemView = (LinearLayout) convertView;
        }

        //get the views
        TextView lblTitle = (TextView) catalogItemView.findViewById(R.id.lblTitle);
        TextView lblMaterial = (TextView) catalogItemView.findViewById(R.id.lblMaterial);
        TextView lblAuthor = (TextView) catalogItemView.findViewById(R.id.lblAuthor);
        TextView lblPublisher = (TextView) catalogItemView.findViewById(R.id.lblPublisher);

        //set the text
        lblTitle.setText(catalogItem.title);
        lblMaterial.setText(catalogItem.material);
        lblAuthor.setText(catalogItem.author);
        lblPublisher.setText(catalogItem.publisher);

        //get the image view
        final FetchableImageView image = (FetchableImageView) catalogItemView.findViewById(R.id.coverImage);

        String coverImageURL = catalogItem.coverImage;
        // Strings that URLUtil does not accept as URLs skip the fetch entirely.
        if (URLUtil.isValidUrl(coverImageURL)) {

            try {

                // The listener is set on every bind, so a recycled row falls back to the default
                // cover for whichever URL it is now loading.
                image.setListener(new FetchableImageView.FetchableImageViewListener() {
                    @Override
                    public void onImageFetched(Bitmap bitmap, String url) {
                        // Only the width is checked. A 1 x 200 bitmap is replaced, while a 200 x 1
                        // bitmap is kept.
                        //show the default image if the fetched image is nearly empty
                        if (bitmap.getWidth() < 5) {
                            image.setImageResource(R.drawable.defaultcover);
                        }
                    }
                    @Override
                    public void onImageFailure(String url) {
                        // A failed fetch replaces whatever the view showed with the default cover.
                        image.setImageResource(R.drawable.defaultcover);

                    }
                });

                // The default cover id is passed along with the URL for the library to use while
                // the image loads.
                image.setImage(catalogItem.coverImage, R.drawable.defaultcover);
            }
            catch (Exception ex) {
                // Any exception while setting up the fetch shows the default cover rather than
                // leaving the recycled row's old image.
                image.setImageResource(R.drawable.defaultcover);
            }
        }
        else {
            image.setImageResource(R.drawable.defaultcover);
        }
        return catalogItemView;
    }
}

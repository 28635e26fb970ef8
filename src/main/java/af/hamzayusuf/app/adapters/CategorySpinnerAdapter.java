/*
 * Builds the string list for a category spinner. Position 0 is the localized all-categories label,
 * followed by the given category strings in their list order, so category i sits at position i +
 * 1.
 */
package af.hamzayusuf.app.adapters;

import af.hamzayusuf.app.R;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The categories of a ZaytunaSpinner, after its "no choice" entry.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<String> {

    public CategorySpinnerAdapter(Context context, ArrayList<String> categories) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        add(context.getString(R.string.all_categories));
        addAll(categories);
    }
}

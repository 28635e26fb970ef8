/*
 * Builds the string list for an author spinner. Position 0 is the localized all-authors label, and
 * each later position holds one author name in the order of the given list.
 */
package af.hamzayusuf.app.adapters;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.model.AuthorItem;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The authors of a ZaytunaSpinner, after its "no choice" entry.
 */
public class AuthorSpinnerAdapter extends ArrayAdapter<String> {

    public AuthorSpinnerAdapter(Context context, ArrayList<AuthorItem> authorItems) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Added before the authors, so each author sits one position after its list index. For
        // example, the first author in the list is at spinner position 1.
        add(context.getString(R.string.all_authors));
        for (AuthorItem authorItem : authorItems) {
            add(authorItem.getAuthorName());
        }
    }
}

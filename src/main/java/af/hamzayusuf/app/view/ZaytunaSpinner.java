package af.hamzayusuf.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose first entry means "no choice": getSelectedIndex() gives the chosen entry's index
 * in the list behind the adapter, or -1. Choices are handed to the added item click listeners.
 */
public class ZaytunaSpinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {

    private final List<AdapterView.OnItemClickListener> onItemClickListeners = new ArrayList<>();

    public ZaytunaSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(this);
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListeners.add(listener);
    }

    public int getSelectedIndex() {
        return getSelectedItemPosition() - 1;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        for (AdapterView.OnItemClickListener listener : onItemClickListeners) {
            listener.onItemClick(adapterView, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}

/*
 * Adapts a TripSelection to a spinner. The list is handed straight to ArrayAdapter, so each row's
 * text is the item's toString.
 */
package ui;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over the items of a TripSelection; each row shows an item's text.
 */
public class SelectionSpinnerAdapter extends ArrayAdapter {

    public SelectionSpinnerAdapter(Context context, int resource, TripSelection items) {
        super(context, resource, items);
    }
}

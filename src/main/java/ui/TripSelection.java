/*
 * An ArrayList of items that also carries the selected position, fixed at construction. The
 * constructor copies the given items, and getItems returns this same list, so changes made through
 * it change the selection's contents.
 */
package ui;

import java.util.ArrayList;

/**
 * A list of named items together with the position of the selected one: the vehicle names that
 * TripManager builds, or the SelectionItems of the refill form's spinners.
 */
public class TripSelection extends ArrayList {

    private final int selectedPosition;

    public TripSelection(ArrayList items, int selectedPosition) {
        super(items);
        this.selectedPosition = selectedPosition;
    }

    public ArrayList getItems() {
        return this;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}

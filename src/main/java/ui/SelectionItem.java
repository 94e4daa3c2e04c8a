/*
 * Holds a numeric id and a display name that never change after construction. toString returns the
 * name because ArrayAdapter rows display an item's toString.
 */
package ui;

/**
 * One numbered, named item of a selection list (payment method, petrol station or fuel grade).
 * Refills store the id; spinners show the name.
 */
public class SelectionItem {

    private final int id;
    private final String name;

    public SelectionItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * MainActivity turns each vehicle in the selection into an Item, in list order, and gets the
 * chosen one back through Listener to switch vehicles.
 */
package app.content;

/**
 * The rows that ItemAdapter binds, and the listener told of the row chosen.
 */
public class ItemContent {

    public static class Item {
        /**
         * The row's index in the TripSelection it came from, which onItemSelected passes to
         * TripManager.selectTrip.
         */
        public final int position;
        public final String label;
        public final boolean iconVisible;

        public Item(int position, String label, boolean iconVisible) {
            this.position = position;
            this.label = label;
            this.iconVisible = iconVisible;
        }
    }

    public interface Listener {
        void onItemSelected(Item item);
    }
}

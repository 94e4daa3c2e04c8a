/*
 * Inflates the list_item layout once and keeps its title and icon views, so the views are looked
 * up by id only at creation and are reused on every bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanor.mpgtracker.R;

/**
 * View binding of res/layout/list_item.xml.
 */
public class ListItemBinding {
    private final View root;
    public final TextView titleText;
    public final ImageView iconImage;

    private ListItemBinding(View root) {
        this.root = root;
        // findViewById gives null when the inflated layout has no view with that id, and the field
        // then stays null.
        titleText = root.findViewById(R.id.title_text);
        iconImage = root.findViewById(R.id.icon_image);
    }

    public static ListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ListItemBinding(inflater.inflate(R.layout.list_item, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }
}

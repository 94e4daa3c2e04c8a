/*
 * Shows a list of ItemContent.Item objects as rows built from the list_item binding.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes it to bindItem. bindItem stores
 * the item on the holder, sets the label and icon visibility, and wires a click handler that
 * reports the holder's item to the listener.
 */
package app.backup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.content.ItemContent;
import app.databinding.ListItemBinding;

public class ItemAdapter extends RecyclerView.Adapter {

    private final List items;
    private final ItemContent.Listener listener;

    public ItemAdapter(List items, ItemContent.Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Reads holder.item when the click happens, so it reports whichever item was last bound to
     * that row; with a null listener, clicks are ignored.
     */
    private void onItemClicked(ItemHolder holder, View view) {
        if (listener != null) {
            listener.onItemSelected(holder.item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(ItemHolder holder, int position) {
        // The list must hold ItemContent.Item objects, otherwise this cast throws.
        holder.item = (ItemContent.Item) items.get(position);
        holder.titleView.setText(holder.item.label);
        // GONE removes the icon's space from the layout instead of leaving a blank gap.
        holder.iconView.setVisibility(holder.item.iconVisible?View.VISIBLE:View.GONE);
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }

    @Override
    public ItemAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemAdapter.ItemHolder(ListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView iconView;
        public ItemContent.Item item;

        public ItemHolder(ListItemBinding binding) {
            super(binding.getRoot());
            titleView = binding.titleText;
            iconView = binding.iconImage;
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}

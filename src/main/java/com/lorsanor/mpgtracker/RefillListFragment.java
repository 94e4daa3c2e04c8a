/*
 * Shows the refills of the trip TripManager reports as selected, and offers per-row delete and
 * edit through a long-press context menu. Deletion goes through a confirmation dialog whose
 * result, keyed "1969", removes the entry at selectedPosition and recalculates the trip's stats.
 * Editing starts SaveRefillActivity with that row's index and refreshes the list when it returns
 * RESULT_OK. The list is rebuilt in onResume except right after an edit was launched, and the host
 * hears of each change through OnHistoryDataChangedListener.
 */
package com.lorsanor.mpgtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Date;

import dialog.ConfirmPrompt;

import app.util.BackupUtils;

import app.trips.FuelEntry;
import app.trips.FuelUnits;
import app.trips.Trip;
import app.trips.TripManager;

public class RefillListFragment extends ListFragment {

    /**
     * Row chosen in the last context menu; the delete handler reads it after the dialog closes, so
     * it must still name the same row then.
     */
    int selectedPosition = -1;
    private ArrayList refills;
    RefillListAdapter adapter;
    private OnHistoryDataChangedListener listener;
    ActivityResultLauncher<Intent> editLauncher;
    /**
     * Set when an edit is launched so the next onResume skips one reload; onEditResult refreshes
     * instead.
     */
    boolean skipRefresh;
    private Trip vehicle;

    public RefillListFragment() {
        super();
    }

    private void onDeleteResult(String requestTag, Bundle result) {
        // "1969" is the key confirmDelete registers. Any result_tag other than Activity.RESULT_OK
        // leaves the entry in place.
        if(requestTag.equals("1969") && result.getInt("result_tag") == Activity.RESULT_OK) {
            // Removal, the new end date and the stats recalculation come before the adapter and
            // host are notified, so both see the updated figures.
            vehicle.removeEntry(selectedPosition);
            vehicle.setEndDate(new Date());
            vehicle.recalculateStats();
            adapter.notifyDataSetChanged();
            listener.onRefillDeleted();
            Toast.makeText(requireActivity().getApplicationContext(), requireActivity().getString(R.string.refill_deleted), Toast.LENGTH_SHORT).show();
        }
    }

    private void onEditResult(ActivityResult result) {
        // Only RESULT_OK from the edit screen refreshes the list and informs the host; any other
        // code changes nothing.
        if(result.getResultCode() == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
            listener.onRefillEdited();
        }
    }

    public interface OnHistoryDataChangedListener {

        void onRefillDeleted();

        void onRefillEdited();
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of RefillListFragment.
     */
    public static RefillListFragment newInstance() {
        return new RefillListFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host lacking the interface fails here at attach time rather than at the first
        // callback.
        if (context instanceof OnHistoryDataChangedListener) {
            listener = (OnHistoryDataChangedListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnHistoryDataChangedListener");
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // The position is captured before either action, since both the delete confirmation and
        // the edit launch use it.
        selectedPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        int id = item.getItemId();
        if(id == R.id.menu_item_delete) {
            confirmDelete();
        } else if(id == R.id.menu_item_edit) {
            Intent intent = new Intent(getActivity(), SaveRefillActivity.class);
            Bundle args = new Bundle();
            // Uses the "refill_to_pos_edit" key, the one RefillEditFragment reads its index from.
            args.putInt("refill_to_pos_edit", selectedPosition);
            intent.putExtras(args);
            editLauncher.launch(intent);
            // Stops the onResume that follows the return from reloading; that onResume then clears
            // the flag.
            skipRefresh = true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(getString(R.string.refill_entry) + " " + BackupUtils.formatDate(
                ((FuelEntry) refills.get(info.position)).getDate()));
        requireActivity().getMenuInflater().inflate(R.menu.menu_refill_list_item, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_refill_list, container, false);
        ListView listView = rootView.findViewById(android.R.id.list);
        registerForContextMenu(listView);
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEditResult(result));
        skipRefresh = false;
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume except the one flagged by an edit launch, which only clears the
        // flag.
        if(!skipRefresh) {
            reloadRefills();
        } else {
            skipRefresh = false;
        }
    }

    public void reloadRefills() {
        TripManager manager = TripManager.getInstance(getActivity());
        // With no selected trip, the existing list and adapter stay as they were.
        vehicle = manager.getSelectedTrip();
        if (vehicle != null) {
            refills = vehicle.getEntries();
            adapter = new RefillListAdapter(refills);
            setListAdapter(adapter);
        }
    }

    /*
     * Delete confirmation
     */
    public void confirmDelete() {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        Resources res = requireActivity().getResources();
        String title = res.getString(R.string.confirm);
        String message = res.getString(R.string.delete_refill_confirm);
        DialogFragment confirmDialog = ConfirmPrompt.newInstance(title, message, "1969");
        // Bound to this fragment's lifecycle and to the same key "1969" given to ConfirmPrompt,
        // which onDeleteResult checks again.
        manager.setFragmentResultListener("1969", this, (requestKey, result) -> onDeleteResult(requestKey, result));
        confirmDialog.show(manager, "dialog_confirm");
    }

    /*
     * Classes
     */

    private class RefillListAdapter extends ArrayAdapter {

        /**
         * Read once when the adapter is built and used for both cost columns.
         */
        final FuelUnits units;

        public RefillListAdapter(ArrayList items) {
            super(requireActivity(), 0, items);
            units = TripManager.getInstance(getActivity()).getStats();
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused; a new one is inflated only when none is given.
            if (view == null) {
                view = requireActivity().getLayoutInflater().inflate(R.layout.adapter_trip_entry, null);
            }
            FuelEntry refill = (FuelEntry) getItem(position);
            TextView textView = view.findViewById(R.id.refillDate);
            textView.setText(BackupUtils.formatDate(refill.getDate()));
            // refillVolume shows the odometer with one decimal. It and refillVolumeUnit become
            // invisible, keeping their space, when isVolumeHidden is true.
            textView = view.findViewById(R.id.refillVolume);
            textView.setText(BackupUtils.formatNumber(refill.getOdometer(), 1));
            textView.setVisibility(refill.isVolumeHidden() ? View.INVISIBLE : View.VISIBLE);
            textView = view.findViewById(R.id.refillVolumeUnit);
            textView.setVisibility(refill.isVolumeHidden() ? View.INVISIBLE : View.VISIBLE);
            textView = view.findViewById(R.id.distance);
            // A zero distanceDelta is shown as text instead of a number: row 0 gets
            // refill_tank_enter_odo and other rows get refill_missing_entry. The mpg column below
            // follows the same rule.
            if (position == 0) {
                textView.setText(refill.distanceDelta == 0 ? getString(R.string.refill_tank_enter_odo):
                        BackupUtils.formatNumber(refill.distanceDelta, 1));
            } else {
                textView.setText(refill.distanceDelta == 0 ? getString(R.string.refill_missing_entry):
                        BackupUtils.formatNumber(refill.distanceDelta, 1));
            }
            textView = view.findViewById(R.id.distanceUnit);
            // distanceUnit shows the volume to two decimals, or the missing-entry text when it is
            // zero.
            textView.setText(refill.getVolume() == 0 ? getString(R.string.refill_missing_entry):
                    BackupUtils.formatNumber(refill.getVolume(), 2));
            textView = view.findViewById(R.id.refillCosts);
            // Total cost is price times volume: 1.50 per unit and 40 units give 60, passed to
            // formatCost with 2 decimals. A zero price shows the missing-entry text here and in
            // refillPrice.
            textView.setText(refill.getPrice() == 0 ? getString(R.string.refill_missing_entry):
                    units.formatCost(refill.getPrice() * refill.getVolume(), 2));
            textView = view.findViewById(R.id.mpg);
            if (position == 0) {
                textView.setText(refill.consumption == 0 ? getString(R.string.refill_tank_enter_odo):
                        BackupUtils.formatNumber(refill.consumption, 2));
            } else {
                textView.setText(refill.consumption == 0 ? getString(R.string.refill_missing_entry):
                        BackupUtils.formatNumber(refill.consumption, 2));
            }
            textView = view.findViewById(R.id.refillPrice);
            textView.setText(refill.getPrice() == 0 ? getString(R.string.refill_missing_entry):
                    units.formatCost(refill.getPrice(), 2));
            return view;
        }
    }
}

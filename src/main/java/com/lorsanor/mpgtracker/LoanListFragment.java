/*
 * Shows the trips from TripManager as a single-choice list whose rows each have a radio button, an
 * underlined name and four text fields, and lets the host delete the selected trip after a
 * confirmation prompt. loadLoans rebuilds the adapter from getSortedTrips on every resume, so the
 * list follows the manager's current state. The adapter's selectedPosition holds the selection,
 * and TripManager.selectTrip is told of each change. A tap on a row or on its radio selects it,
 * while a tap on the name also notifies the registered listener. hasSelection and deleteSelected
 * read selectedPosition to decide whether to show an alert instead.
 */
package com.lorsanor.mpgtracker;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import dialogs.AlertDialogFragment;
import dialog.ConfirmPrompt;

import app.util.BackupUtils;

import app.trips.Trip;
import app.trips.TripManager;

public class LoanListFragment extends ListFragment {
    LoanAdapter adapter;
    OnSelectionChangedListener listener;

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    /**
     * Called through the fragment result listener registered in deleteSelected. The trip is
     * removed only when the answer arrives under the same request key with result_tag equal to
     * RESULT_OK; any other result leaves the list untouched.
     */
    private void onConfirmResult(String requestKey, Bundle result) {
        if ( requestKey.equals("1969") ) {
            if ( result.getInt( "result_tag" ) == Activity.RESULT_OK ) {
                adapter.removeSelected();
                Toast.makeText(getActivity(), "Selected loan has been removed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class LoanAdapter extends ArrayAdapter<Trip> {
        /**
         * Row index of the selected trip, or -1 for none. deleteSelected and hasSelection treat
         * any negative value as no selection.
         */
        int selectedPosition = -1;

        public LoanAdapter(ArrayList<Trip> entries) {
            super(LoanListFragment.this.requireActivity(), 0, entries);
        }

        /**
         * Deletes the trip at selectedPosition through TripManager and stamps the stats as updated
         * now, so the sync's stats comparison sees the change. Then it clears the selection and
         * redraws. Does nothing when no row is selected.
         */
        public void removeSelected() {
            if ( selectedPosition == -1 ) return;

            TripManager tm = TripManager.getInstance(getActivity());
            Trip trip = tm.getTripAt(selectedPosition);
            int tripId = trip.getTripId();
            tm.deleteTrip(tripId);
            tm.getStats().setLastUpdated(new Date());
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * Acts only when a listener is set. The name view's parent is the row, so selectRadio can
         * find that row's radio button.
         */
        private void onNameClicked( View v ) {
            if ( listener != null ) {
                selectRadio((View)v.getParent());
                listener.onSelectionChanged();
            }
        }

        /**
         * Reads the row position from the radio's tag, which getView sets. Either the row or the
         * radio itself can be passed, because findViewById also matches the view it is called on.
         */
        public void selectRadio(View v) {
            RadioButton radio = v.findViewById(R.id.radioLoanEntry);
            selectedPosition = (int)radio.getTag();
            radio.setChecked(true);
            TripManager tm = TripManager.getInstance(getActivity());
            tm.selectTrip(selectedPosition);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LoanListFragment.this.requireActivity().getLayoutInflater().inflate(R.layout.fragment_loan_item, null);
            }

            // Configure the view for this
            Trip entry = getItem(position);
            Objects.requireNonNull(entry);
            // The active trip claims the selection while its row is drawn, so after loadLoans the
            // trip TripManager marks active shows as checked.
            if ( entry.isActive() ) {
                selectedPosition = position;
            }

            RadioButton radio = convertView.findViewById(R.id.radioLoanEntry);
            radio.setChecked(position == selectedPosition);
            // Reset on every bind because convertView rows are recycled for other positions, and
            // selectRadio relies on this tag.
            radio.setTag(position);
            radio.setOnClickListener(this::selectRadio);

            TextView textView = convertView.findViewById( R.id.tvLoanName );
            // The underline spans the whole name, from index 0 to its length.
            SpannableString content = new SpannableString( entry.getName() );
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0 );
            textView.setText( content );
            textView.setOnClickListener(v -> onNameClicked(v));

            // Set views
            textView = convertView.findViewById( R.id.tvLoanDate );
            textView.setText( entry.getFuelType() );
            textView = convertView.findViewById( R.id.tvLoanBroker );
            textView.setText( entry.getComment() );
            textView = convertView.findViewById( R.id.tvLoanCategory );
            textView.setText( entry.getRegistration() );
            textView = convertView.findViewById( R.id.tvLoanAmount );
            textView.setText( BackupUtils.formatValue(entry.getFirstValue(), 1) );

            return convertView;
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The clicked row holds the radio, so the radio, selectedPosition and TripManager stay in
        // step. Unlike a tap on the name, this does not notify the listener.
        this.adapter.selectRadio(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loan_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up trips added or removed while the fragment was hidden.
        loadLoans();
    }

    public void loadLoans() {
        TripManager tm = TripManager.getInstance(getActivity());
        ArrayList<Trip> sortedTrips = tm.getSortedTrips();

        // A new adapter replaces the old one, so selectedPosition starts again at -1 until getView
        // reaches an active trip.
        adapter = new LoanAdapter(sortedTrips);
        setListAdapter(adapter);
    }

    public void deleteSelected() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        Resources r = requireActivity().getResources();

        // At least one trip must remain. With one or zero rows only an alert is shown, before the
        // selection is even checked.
        if ( adapter.getCount() <= 1 ) {
            AlertDialogFragment.newInstance(getString(R.string.msg_must_be_one_trip),
                    "").show(fm, "dialog_alert");
        } else {
            if ( adapter.selectedPosition < 0 ) {
                AlertDialogFragment.newInstance(getString(R.string.msg_must_select_trip),
                        "").show(fm, "dialog_alert");
            } else {
                DialogFragment confirmDialog = ConfirmPrompt.newInstance("",
                        r.getString(R.string.msg_confirm_remove_trip), "1969");
                // Registered before the prompt is shown and tied to this fragment's lifecycle. The
                // key must match the one given to ConfirmPrompt, or onConfirmResult never sees the
                // answer.
                fm.setFragmentResultListener("1969", this, this::onConfirmResult);
                confirmDialog.show(fm, "dialog_confirm");
            }
        }
    }

    /**
     * When nothing is selected, shows the select-a-trip alert as a side effect and returns false.
     */
    public boolean hasSelection() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        Resources r = requireActivity().getResources();

        if ( adapter.selectedPosition < 0 ) {
            AlertDialogFragment.newInstance(r.getString(R.string.msg_must_select_trip),
                    "").show(fm, "dialog_alert");
            return false;
        }
        return true;
    }

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }
}

/*
 * Lets the user add a fuel refill to the active trip or edit an existing one, and checks the form
 * before writing it through the trip. onCreate picks the mode from the index argument and finds
 * the neighbouring entries. onCreateView fills the fields and spinners from the edited entry or
 * from defaults. The date and time pickers report back through fragment results keyed "1970" and
 * "1971". The shared calendar, refillDate and the previousRefill/nextRefill pair carry state
 * between these steps, and saveRefill reads all of them, so it may only run after onCreateView has
 * bound the views.
 */
package com.lorsanor.mpgtracker;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import pickers.DatePickerFragment;
import pickers.TimePickerFragment;

import dialogs.AlertDialogFragment;
import ui.SelectionItem;
import ui.SelectionSpinnerAdapter;
import ui.TripSelection;

import app.util.BackupUtils;

import app.trips.FuelEntry;
import app.trips.Trip;
import app.trips.TripManager;

public class RefillEditFragment extends Fragment {

    /**
     * Entry being edited; null when adding a new refill.
     */
    FuelEntry editingRefill;
    /**
     * Neighbour whose odometer is the lower bound for the new reading: the entry at refillIndex +
     * 1 when editing, whatever findEntryAt returns for now when adding, and replaced when a new
     * date is picked.
     */
    FuelEntry previousRefill;
    /**
     * Neighbour whose odometer is the exclusive upper bound in saveRefill; taken from refillIndex
     * - 1, so the entry list is treated as newest first, and null when adding.
     */
    FuelEntry nextRefill;
    TripManager database;
    Trip vehicle;
    /**
     * True only when the index argument is 0 or more; it selects update instead of add in
     * saveRefill and decides how the form is filled.
     */
    boolean editing = false;
    /**
     * True when the trip has no entries yet; such a refill is forced to count as a full tank and
     * skips the 30-minute check.
     */
    boolean firstRefill;
    int refillIndex;
    /**
     * Index of the last entry, set only when editing; editing that entry locks the full-tank box
     * on.
     */
    int lastIndex = -1;
    Date refillDate;
    /**
     * Holds the same instant as refillDate, so the pickers can change the day and the time
     * separately.
     */
    Calendar calendar;
    EditText volumeField;
    EditText priceField;
    EditText odometerField;
    EditText dateField;
    EditText timeField;
    CheckBox fullTankCheck;
    CheckBox missedRefillCheck;
    Spinner fuelGradeSpinner;
    Spinner fuelTypeSpinner;
    Spinner stationSpinner;
    EditText notesField;
    private RefillEditListener listener;
    /**
     * Set once a picked date differs in year, month or day from the current one.
     */
    boolean dateChanged = false;

    public RefillEditFragment() {
        super();
    }

    /*
     * ui events
     */
    private boolean onNotesEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the notes keyboard starts a save attempt, and its boolean result is dropped;
        // returning false leaves the action unconsumed for default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveRefill();
        }
        return false;
    }

    /**
     * Creates a new instance of this fragment for the given refill.
     *
     * @param refillIndex the refill index
     * @return New instance of RefillEditFragment.
     */
    public static RefillEditFragment newInstance(int refillIndex) {
        // The index is stored under "refill_to_pos_edit", the key onCreate reads with -1 as
        // default, so a negative index yields add mode.
        RefillEditFragment refillEditFragment = new RefillEditFragment();
        Bundle args = new Bundle();
        args.putInt("refill_to_pos_edit", refillIndex);
        refillEditFragment.setArguments(args);
        return refillEditFragment;
    }

    /**
     * Accepts only a strictly higher reading: with a previous reading of 12000, 12000 fails and
     * 12001 passes. On failure it marks the odometer field and focuses it.
     */
    private boolean validateOdometer(double previousOdometer, double currentOdometer) {
        boolean success = true;
        if (currentOdometer <= previousOdometer) {
            odometerField.setError(getString(R.string.odometer_negative));
            odometerField.requestFocus();
            success = false;
        }
        return success;
    }

    /*
     * initialization
     */
    private void loadStationSpinner() {
        // Preselects the edited entry's station, else the previous refill's, else id 1; the fuel
        // type and grade spinners below follow the same rule.
        int selectedId;
        if (editing) {
            selectedId = editingRefill.getStationId();
        } else {
            selectedId = previousRefill != null ? previousRefill.getStationId() : 1;
        }
        // selectionFor builds the items and their selected position for that id; setSelection
        // comes after setAdapter so the position refers to these items.
        TripSelection items = database.getStorage().selectionFor(selectedId);
        ArrayAdapter spinnerArrayAdapter = new SelectionSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        stationSpinner.setAdapter(spinnerArrayAdapter);
        stationSpinner.setSelection(items.getSelectedPosition());
    }

    /**
     * Same as the station spinner, but the list comes from getSettings and preselects the fuel
     * type id.
     */
    private void loadFuelTypeSpinner() {
        int selectedId;
        if (editing) {
            selectedId = editingRefill.getFuelTypeId();
        } else {
            selectedId = previousRefill != null ? previousRefill.getFuelTypeId() : 1;
        }
        TripSelection items = database.getSettings().selectionFor(selectedId);
        ArrayAdapter spinnerArrayAdapter = new SelectionSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        fuelTypeSpinner.setAdapter(spinnerArrayAdapter);
        fuelTypeSpinner.setSelection(items.getSelectedPosition());
    }

    /**
     * Same pattern for the fuel grade, using getPetrolNameId and getPreferences.
     */
    private void loadFuelGradeSpinner() {
        int selectedId;
        if (editing) {
            selectedId = editingRefill.getPetrolNameId();
        } else {
            selectedId = previousRefill != null ? previousRefill.getPetrolNameId() : 1;
        }
        TripSelection items = database.getPreferences().selectionFor(selectedId);
        ArrayAdapter spinnerArrayAdapter = new SelectionSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        fuelGradeSpinner.setAdapter(spinnerArrayAdapter);
        fuelGradeSpinner.setSelection(items.getSelectedPosition());
    }

    private void showDatePicker(Date date) {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        DialogFragment datePickerFragment = DatePickerFragment.newInstance(date, requireActivity().getResources().
                getString(R.string.new_refill_select_date), "1970");
        // With this fragment as lifecycle owner, the result is delivered only while the fragment
        // is at least started, and the listener is removed when the fragment is destroyed. The key
        // must match the one handed to the picker.
        manager.setFragmentResultListener("1970",
                RefillEditFragment.this, (requestKey, result) -> RefillEditFragment.this.onDatePicked(requestKey, result));
        datePickerFragment.show(manager, "dialog_new_date");
    }

    private void showTimePicker(int hour, int minute) {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        DialogFragment timePickerFragment = TimePickerFragment.newInstance(hour, minute, getString(R.string.new_refill_select_time), "1971");
        // Uses key "1971", which onTimePicked checks; both pickers share the dialog tag.
        manager.setFragmentResultListener("1971",
                RefillEditFragment.this, (requestKey, result) -> RefillEditFragment.this.onTimePicked(requestKey, result));
        timePickerFragment.show(manager, "dialog_new_date");
    }

    private void onDatePicked(String requestKey, Bundle result) {
        // A cancelled or failed pick leaves the form unchanged.
        if (result.getInt("result_tag") != androidx.appcompat.app.AppCompatActivity.RESULT_OK) {
            return;
        }
        if (requestKey.equals("1970")) {
            Date date = (Date) result.getSerializable("com.lorsanor.mobileapp.date");
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.setTime(Objects.requireNonNull(date));
            // Only a change of day counts, and the hour and minute already in calendar are kept:
            // picking 5 May on a form set to 3 May 14:30 gives 5 May 14:30.
            if (newCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR) ||
                    newCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH) ||
                    newCalendar.get(Calendar.DATE) != calendar.get(Calendar.DATE)) {
                calendar.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, newCalendar.get(Calendar.MONTH));
                calendar.set(Calendar.DATE, newCalendar.get(Calendar.DATE));
                refillDate = calendar.getTime();
                dateChanged = true;
                dateField.setText(DateFormat.getDateInstance().format(refillDate));
                // Looks up the entries around the new date so the odometer bounds can be chosen
                // again.
                Trip.EntryPair pair = vehicle.findEntryPair(refillDate);
                // When adding, the new date's neighbours are taken as they are and the odometer is
                // prefilled with the previous one's reading; a null pair keeps the old neighbours.
                if (!editing) {
                    if (pair != null) {
                        previousRefill = pair.previous;
                        nextRefill = pair.next;
                    }
                    if (previousRefill != null) {
                        odometerField.setText(BackupUtils.formatNumber(previousRefill.getOdometer(), 0));
                    }
                } else if(pair != null) {
                    // No earlier entry: if the date moved to or before the current previous
                    // refill, pair.next becomes the upper neighbour and there is no lower one.
                    if(pair.previous == null) {
                        if(previousRefill != null && pair.next.getDate().compareTo(previousRefill.getDate()) <= 0) {
                            nextRefill = pair.next;
                            previousRefill = null;
                        }
                    } else if(pair.next == null) {
                        if(nextRefill != null && pair.previous.getDate().compareTo(nextRefill.getDate()) >= 0) {
                            previousRefill = pair.previous;
                            nextRefill = null;
                        }
                    } else if(nextRefill == null) {
                        if(pair.next.getDate().compareTo(previousRefill.getDate()) <= 0) {
                            nextRefill = pair.next;
                            previousRefill = pair.previous;
                        }
                    } else if (previousRefill == null) {
                        if(pair.previous.getDate().compareTo(nextRefill.getDate()) >= 0) {
                            nextRefill = pair.next;
                            previousRefill = pair.previous;
                        }
                    } else {
                        // Both neighbours are known: switch when the new slot starts at or after
                        // the next refill or ends at or before the previous one.
                        if(pair.previous.getDate().compareTo(nextRefill.getDate()) >= 0 ||
                                pair.next.getDate().compareTo(previousRefill.getDate()) <= 0) {
                            previousRefill = pair.previous;
                            nextRefill = pair.next;
                        }
                    }
                }
            }
        }
    }

    private void onTimePicked(String requestKey, Bundle result) {
        if (result.getInt("result_tag") != androidx.appcompat.app.AppCompatActivity.RESULT_OK) {
            return;
        }
        if (requestKey.equals("1971")) {
            // Hour and minute arrive boxed as serializables; unboxing throws if either key is
            // absent.
            int hour = (Integer) result.getSerializable("com.lorsanor.mobileapp.hour");
            int minute = (Integer) result.getSerializable("com.lorsanor.mobileapp.minute");
            // Only the time of day changes; the neighbours and dateChanged are left as they were.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            refillDate = calendar.getTime();
            timeField.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(refillDate));
        }
    }

    private void onDateClicked(View v) {
        showDatePicker(refillDate);
    }

    private void onTimeClicked(View v) {
        // HOUR_OF_DAY gives the picker a 0 to 23 hour.
        showTimePicker(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Checks the time gap, then the odometer, volume and price, and stops at the first failure,
     * marking that field and returning false. On success it writes the entry through the trip and
     * returns true.
     */
    public boolean saveRefill() {
        TripManager manager = TripManager.getInstance(getActivity());
        // vehicle is read again from TripManager's active trip, replacing the one set in onCreate.
        vehicle = manager.getActiveTrip();
        double odometerValue = BackupUtils.parseNumber(odometerField.getText().toString());
        // With no previous refill the lower bound is 0, so any positive reading passes the range
        // checks.
        double previousOdometer = previousRefill == null ? 0 : previousRefill.getOdometer();
        FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();

        // a new refill must be at least 30 minutes after the previous one
        if (!editing && !(firstRefill) && previousRefill != null) {
            Date adjustedPrevDate = new Date(previousRefill.getDate().getTime());
            adjustedPrevDate.setTime(adjustedPrevDate.getTime() + 30 * 60 * 1000);
            // A previous refill at 10:00 gives a limit of 10:30. A refill dated 10:20 is rejected,
            // while one dated exactly 10:30 passes because after is strict.
            if(adjustedPrevDate.after(refillDate)) {
                AlertDialogFragment.newInstance(
                                getString(R.string.refill_before_previous), "").
                        show(supportFragmentManager, "account_name_empty");
                // Focus goes back to the date field so a later date can be picked.
                dateField.requestFocus();
                return false;
            }
        }

        // Readings of 0 or below are refused before any range check.
        if (odometerValue <= 0) {
            odometerField.setError(getString(R.string.odometer_empty));
            odometerField.requestFocus();
            return false;
        } else if(nextRefill != null) {
            // With a newer neighbour the reading must lie strictly between both neighbours:
            // previous 12000 and next 12500 accept 12001 to 12499 and reject both ends. The
            // message fills [0] and [1] with the bounds, without decimals.
            if(odometerValue <= previousOdometer || odometerValue >= nextRefill.getOdometer()) {
                String error = getString(R.string.odometer_invalid).replace("[0]", BackupUtils.formatNumber(previousOdometer, 0));
                error = error.replace("[1]", BackupUtils.formatNumber(nextRefill.getOdometer(), 0));
                odometerField.setError(error);
                odometerField.requestFocus();
                return false;
            }
        } else if (odometerValue <= previousOdometer) {
            // Without a newer neighbour only the lower bound applies, shown through [0].
            String error = getString(R.string.odometer_negative_value).replace("[0]", BackupUtils.formatNumber(previousOdometer, 0));
            odometerField.setError(error);
            odometerField.requestFocus();
            return false;
        }

        double volumeValue = BackupUtils.parseNumber(volumeField.getText().toString());
        if (volumeValue <= 0) {
            volumeField.setError(getString(R.string.volume_empty));
            volumeField.requestFocus();
            return false;
        }

        double priceValue = BackupUtils.parseNumber(priceField.getText().toString());
        if (priceValue <= 0) {
            priceField.setError(getString(R.string.price_empty));
            priceField.requestFocus();
            return false;
        }

        // The items are cast to SelectionItem, the type the spinners' adapters were built with.
        int fuelTypeId = ((SelectionItem) fuelTypeSpinner.getSelectedItem()).getId();
        int fuelGradeId = ((SelectionItem) fuelGradeSpinner.getSelectedItem()).getId();
        int stationId = ((SelectionItem) stationSpinner.getSelectedItem()).getId();

        if (editing) {
            // Editing keeps the neighbour-based previousOdometer and passes it to updateEntry,
            // together with the entry's existing id and validity flag.
            if (!validateOdometer(previousOdometer, odometerValue)) {
                return false;
            }
            vehicle.updateEntry(editingRefill.getId(), editingRefill.isValid(), previousOdometer,
                    odometerValue, priceValue, volumeValue,
                    database.getStats().unit, missedRefillCheck.isChecked(),
                    fullTankCheck.isChecked(), refillDate, notesField.getText().toString(),
                    fuelTypeId, fuelGradeId, stationId);
            // An edit stamps the trip's end date with the current time, while an add below uses
            // the refill's own date.
            vehicle.setEndDate(new Date());
        } else {

            // A trip's first refill always counts as a full tank; onCreateView disables the
            // checkbox for that case.
            boolean fullTank = firstRefill || fullTankCheck.isChecked();

            // a full tank is checked against no previous odometer value
            if(fullTank) {
                // This also makes addEntry receive 0 as the previous reading for every full-tank
                // refill.
                previousOdometer = 0;
            }

            if (!validateOdometer(previousOdometer, odometerValue)) {
                return false;
            }

            // New entries pass id 0 and valid true; missed refill, notes and the three ids come
            // straight from the form.
            vehicle.addEntry(0, true, previousOdometer,
                    odometerValue, priceValue, volumeValue,
                    database.getStats().unit, missedRefillCheck.isChecked(),
                    fullTank, refillDate, notesField.getText().toString(),
                    fuelTypeId, fuelGradeId, stationId);
            vehicle.setEndDate(refillDate);
        }
        return true;
    }

    public void updateTitle(String title) {
        // Does nothing once detached, because onDetach clears listener.
        if (listener != null) {
            listener.setToolbarTitle(title);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement RefillEditListener.
        listener = (RefillEditListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = TripManager.getInstance(getActivity());
        vehicle = database.getActiveTrip();
        if (getArguments() != null) {
            // A missing key gives -1 and keeps add mode.
            refillIndex = getArguments().getInt("refill_to_pos_edit", -1);
            if (refillIndex > -1) {
                editingRefill = (FuelEntry) vehicle.getEntries().get(refillIndex);
                editing = true;
                lastIndex = vehicle.getEntries().size() - 1;
            }
        }
        if (editing) {
            // Neighbours come from adjacent indices, with index + 1 as the older entry and index -
            // 1 as the newer one. Editing index 2 of 5 gives previous 3 and next 1; index 0 has no
            // next and index 4 has no previous. With a single entry neither is set.
            if (refillIndex - 1 >= 0 && (refillIndex + 1) < vehicle.getEntries().size()) {
                previousRefill = (FuelEntry) vehicle.getEntries().get(refillIndex + 1);
                nextRefill = (FuelEntry) vehicle.getEntries().get(refillIndex - 1);
            } else if ((refillIndex + 1) < vehicle.getEntries().size()) {
                previousRefill = (FuelEntry) vehicle.getEntries().get(refillIndex + 1);
                nextRefill = null;
            } else if ((refillIndex - 1) >= 0) {
                previousRefill = null;
                nextRefill = (FuelEntry) vehicle.getEntries().get(refillIndex - 1);
            }
        } else {
            // When adding, the previous refill is whatever findEntryAt returns for the current
            // moment, and there is no next.
            previousRefill = vehicle.findEntryAt(new Date());
            nextRefill = null;
        }
        // Always false in edit mode, since an entry was just read from the list.
        firstRefill = vehicle.getEntries() == null || vehicle.getEntries().size() == 0;
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View formLayout = inflater.inflate(R.layout.fragment_refill_edit, container, false);
        fullTankCheck = formLayout.findViewById(R.id.fullTankCheck);
        fuelTypeSpinner = formLayout.findViewById(R.id.add_refill_fuel_spinner);
        fuelGradeSpinner = formLayout.findViewById(R.id.add_refill_fuel_grade);
        stationSpinner = formLayout.findViewById(R.id.spinnerStation);
        dateField = formLayout.findViewById(R.id.fill_date);
        timeField = formLayout.findViewById(R.id.fill_time);
        odometerField = formLayout.findViewById(R.id.add_refill_odometer);
        volumeField = formLayout.findViewById(R.id.add_refill_volume);
        priceField = formLayout.findViewById(R.id.add_refill_price);
        missedRefillCheck = formLayout.findViewById(R.id.missedRefillCheck);
        notesField = formLayout.findViewById(R.id.notesField);
        // With the pro flag the three numeric fields switch to the phone input type, which shows a
        // dial-pad keyboard.
        if(MpgTrackerApp.isPro) {
            odometerField.setInputType(InputType.TYPE_CLASS_PHONE);
            volumeField.setInputType(InputType.TYPE_CLASS_PHONE);
            priceField.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        if (editing) {
            updateTitle(getString(R.string.title_edit_fuel));
            refillDate = editingRefill.getDate();
            odometerField.setText(BackupUtils.formatOdometer(editingRefill.getOdometer()));
            volumeField.setText(BackupUtils.formatDecimal(editingRefill.getVolume()));
            priceField.setText(BackupUtils.formatDecimal(editingRefill.getPrice()));
            missedRefillCheck.setChecked(editingRefill.isMissedRefill());
            // The last index has no older neighbour, so that entry is always shown as a full tank
            // and the box cannot be unchecked.
            if(refillIndex == lastIndex) {
                fullTankCheck.setChecked(true);
                fullTankCheck.setEnabled(false);
            } else {
                fullTankCheck.setChecked(editingRefill.isFullTank());
            }
            notesField.setText(editingRefill.getNotes());
        } else {
            refillDate = new Date();
            // The odometer starts at the previous refill's reading; with none it shows 0, which
            // saveRefill refuses until it is changed.
            odometerField.setText(previousRefill == null ? "0" : BackupUtils.formatOdometer(previousRefill.getOdometer()));
            volumeField.setText("");
            priceField.setText("");
            if(firstRefill) {
                fullTankCheck.setEnabled(false);
            }
        }

        // calendar must be set before either picker opens, because onDatePicked and onTimePicked
        // change it in place.
        calendar = Calendar.getInstance();
        calendar.setTime(refillDate);
        dateField.setText(DateFormat.getDateInstance().format(refillDate));
        timeField.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(refillDate));
        // The spinners load after editing and previousRefill are settled, because each one picks
        // its preselected id from them.
        loadFuelTypeSpinner();
        loadFuelGradeSpinner();
        loadStationSpinner();
        dateField.setOnClickListener(v -> onDateClicked(v));
        timeField.setOnClickListener(v -> onTimeClicked(v));
        notesField.setOnEditorActionListener((v, actionId, event) -> onNotesEditorAction(v, actionId, event));
        return formLayout;
    }


    //fragment interface
    public interface RefillEditListener {
        void setToolbarTitle(String title);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}

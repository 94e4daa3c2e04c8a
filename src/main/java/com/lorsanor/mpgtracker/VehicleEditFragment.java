/*
 * Shows a form that creates a vehicle or edits an existing one, and saves it through TripManager.
 * onCreate picks the mode from the "save_vehicle_id" argument, where a value above 0 edits that
 * trip. onCreateView fills the fields when editing, and saveVehicle checks the name before calling
 * addTrip or updateTrip. The host gets title updates through VehicleEditListener.
 */
package com.lorsanor.mpgtracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.trips.FuelEntry;
import app.trips.Trip;
import app.trips.TripManager;

public class VehicleEditFragment extends Fragment {

    int vehicleId;
    /**
     * Read from "first_refill_odo_update"; newInstance never puts that key, so fragments made
     * through it pass 0 to updateTrip.
     */
    int firstRefillOdometer;
    Trip vehicle;
    boolean isNewVehicle = true;
    private VehicleEditListener listener;
    EditText nameField;
    EditText modelField;
    EditText plateField;
    EditText makeField;
    EditText notesField;
    /**
     * Odometer of the entry at index 0 when editing a trip that has entries, else 0; passed to
     * both addTrip and updateTrip.
     */
    double initialOdometer;


    public VehicleEditFragment() {
        // Required empty public constructor
    }

    /*
     * create
     */
    public static VehicleEditFragment newInstance(int vehicleId) {
        VehicleEditFragment editFragment = new VehicleEditFragment();
        Bundle args = new Bundle();
        args.putInt("save_vehicle_id", vehicleId);
        editFragment.setArguments(args);
        return editFragment;
    }

    public boolean saveVehicle() {
        TripManager manager = TripManager.getInstance(getActivity());
        // An empty name is refused first, so the duplicate check only ever sees a non-empty name.
        if(nameField.getText().toString().isEmpty()) {
            nameField.setError(getString(R.string.edit_trip_empty_name));
            nameField.requestFocus();
            return false;
        }
        // Whether a vehicle is being edited and its id go to hasTripNamed along with the name; on
        // a clash the field is marked but focus is not moved.
        if(manager.hasTripNamed(nameField.getText().toString(), vehicle != null, vehicleId)) {
            nameField.setError(getString(R.string.edit_trip_name_exists));
            return false;
        }
        if (vehicle == null) {
            // New vehicles pass true as the first flag; edits keep the trip's current isActive
            // value.
            manager.addTrip(true, nameField.getText().toString(), makeField.getText().toString(),
                    modelField.getText().toString(), plateField.getText().toString(),
                    notesField.getText().toString(), initialOdometer);
        } else {
            manager.updateTrip(vehicleId, vehicle.isActive(),
                    nameField.getText().toString(),
                    makeField.getText().toString(), modelField.getText().toString(),
                    plateField.getText().toString(), notesField.getText().toString(), initialOdometer, firstRefillOdometer);
        }
        return true;
    }

    public void updateTitle(String title) {
        if (listener != null) {
            listener.setTitle(title);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is set only for Activity hosts, and the cast throws if such an activity
        // does not implement VehicleEditListener. Other contexts leave it null, so updateTitle
        // does nothing.
        if (context instanceof Activity) {
            listener = (VehicleEditListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            vehicleId = getArguments().getInt("save_vehicle_id", 0);
            firstRefillOdometer = getArguments().getInt("first_refill_odo_update", 0);
        }
        // Ids of 0 or below, including a missing argument, mean a new vehicle.
        if (vehicleId > 0) {
            vehicle = TripManager.getInstance(getActivity()).findTripById(vehicleId);
            isNewVehicle = false;
        } else {
            vehicle = null;
            isNewVehicle = true;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View tripFormLayout = inflater.inflate(R.layout.fragment_trip_edit, container, false);
        nameField = tripFormLayout.findViewById(R.id.nameField);
        modelField = tripFormLayout.findViewById(R.id.engineType);
        plateField = tripFormLayout.findViewById(R.id.plateNumberField);
        makeField = tripFormLayout.findViewById(R.id.modelField);
        notesField = tripFormLayout.findViewById(R.id.notesVehicleField);

        // Fields are filled only in edit mode; for a new vehicle they keep what the layout sets.
        if (vehicle != null) {
            updateTitle(requireActivity().getResources().getString(R.string.edi_trip_title));
            nameField.setText(vehicle.getName());
            makeField.setText(vehicle.getLabel());
            modelField.setText(vehicle.getFuelType());
            plateField.setText(vehicle.getComment());
            notesField.setText(vehicle.getRegistration());
            ArrayList entries = vehicle.getEntries();
            // Reset before reading, so a trip with no entries saves 0.
            initialOdometer = 0;
            if(entries != null && entries.size() > 0) {
                initialOdometer = ((FuelEntry) entries.get(0)).getOdometer();
            }
        } else {
            updateTitle(requireActivity().getResources().getString(R.string.add_trip_title));
        }
        return tripFormLayout;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment so that it can set their title.
     */
    public interface VehicleEditListener {
        void setTitle(String title);
    }
}

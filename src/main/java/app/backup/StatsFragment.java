/*
 * Shows the selected trip's statistics in the stats_info layout. onResume calls bindStats, which
 * gets the units and the selected trip from TripManager. When the trip has entries, bindStats
 * shows the stat container and fills each label and value. Otherwise it shows the no-entries
 * panel, with a message chosen by how many trips exist.
 */
package app.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorsanor.mpgtracker.R;

import app.util.BackupUtils;

import app.trips.FuelUnits;
import app.trips.Trip;
import app.trips.TripManager;

public class StatsFragment extends Fragment {
    /**
     * Set in onCreateView; bindStats reads it, so bindStats needs onCreateView to have run first.
     */
    private View rootView;

    public static StatsFragment newInstance() {
        return new StatsFragment();
    }

    public void bindStats() {
        TripManager tripManager = TripManager.getInstance(this.getActivity());
        // The units object only supplies unit labels and formatting; the numbers come from
        // trip.stats.
        FuelUnits units = tripManager.getStats();
        Trip trip = tripManager.getSelectedTrip();

        // The stat rows are filled only for a selected trip with at least one entry; otherwise the
        // else branch shows the empty panel.
        if (trip != null && trip.getEntries() != null && trip.getEntries().size() > 0) {
            rootView.findViewById(R.id.statsNoEntries).setVisibility(View.GONE);
            // Most values below show stats_not_applicable when they are zero or less; for example,
            // a totalDistance of 0 shows that string, while a positive one is formatted to 2
            // decimals. avgDistancePerDay, avgMpgLastMonth, avgMonthlyFillUpCost and
            // avgFillUpFrequency have no such check, so zero is printed as a number.
            // averageFillUpCost uses 0 decimals.
            rootView.findViewById(R.id.statItemContainer).setVisibility(View.VISIBLE);

            ((TextView) rootView.findViewById(R.id.overallDistanceLabel))
                    .setText(getString(R.string.stats_overall_distance_label)
                        + " (" + units.getUnitLabel(getContext()) + ")");
            ((TextView) rootView.findViewById(R.id.overallDistance)).setText(
                    trip.stats.totalDistance > 0?BackupUtils.formatDecimal(trip.stats.totalDistance, 2):getString(R.string.stats_not_applicable)
            );
            ((TextView) rootView.findViewById(R.id.avgDistancePerDay)).setText(
                    units.formatValue(trip.stats.avgDistancePerDay, 2)
            );

            ((TextView) rootView.findViewById(R.id.avgMpgOverallLabel))
                    .setText(getString(R.string.stats_average_mpg_overall_label)
                            + " (" + units.getUnitLabel(getContext()) + ")");
            ((TextView) rootView.findViewById(R.id.avgMpgOverall)).setText(
                    trip.stats.averageConsumption > 0?BackupUtils.formatDecimal(trip.stats.averageConsumption, 2):getString(R.string.stats_not_applicable)
            );
            ((TextView) rootView.findViewById(R.id.statAvgMpgLastMonth)).setText(
                    units.formatValue(trip.stats.avgMpgLastMonth, 2)
            );

            ((TextView) rootView.findViewById(R.id.overallCostLabel))
                    .setText(getString(R.string.stats_overall_cost_label)
                            + units.getSecondaryUnitLabel(getContext()));
            ((TextView) rootView.findViewById(R.id.overallCost)).setText(
                    trip.stats.totalCost > 0?BackupUtils.formatCurrency(trip.stats.totalCost):getString(R.string.stats_not_applicable)
            );
            ((TextView) rootView.findViewById(R.id.avgPricePerGallonLabel))
                    .setText(getString(R.string.stats_average_price_per_gallon_label)
                            + " (" + units.getUnitLabel(getContext()) + ")");
            ((TextView) rootView.findViewById(R.id.avgPricePerGallon)).setText(
                    trip.stats.averagePrice > 0?BackupUtils.formatDecimal(trip.stats.averagePrice, 2):getString(R.string.stats_not_applicable)
            );


            ((TextView) rootView.findViewById(R.id.averageAmountOfGallonsFilledLabel))
                    .setText(getString(R.string.stats_average_quantity_of_fuel_filled_up_label)
                            + " (" + units.getUnitLabel(getContext()) + ")");
            ((TextView) rootView.findViewById(R.id.averageAmountOfGallonsFilled)).setText(
                    trip.stats.avgGallonsPerFillUp > 0?BackupUtils.formatDecimal(trip.stats.avgGallonsPerFillUp, 2):getString(R.string.stats_not_applicable)
            );

            ((TextView) rootView.findViewById(R.id.countEntriesLabel)).setText(
                    trip.stats.entryCount > 0?""+trip.stats.entryCount:getString(R.string.stats_not_applicable)
            );

            ((TextView) rootView.findViewById(R.id.overallGallonsLabel))
                    .setText(getString(R.string.stats_overall_quantity_of_fuel_filled_up_label)
                            + " (" + units.getSecondaryUnitLabel(getContext()) + ")");
            ((TextView) rootView.findViewById(R.id.overallGallons)).setText(
                    trip.stats.totalFuel > 0?BackupUtils.formatDecimal(trip.stats.totalFuel, 2):getString(R.string.stats_not_applicable)
            );
            ((TextView) rootView.findViewById(R.id.overallDurationLabel))
                    .setText(units.formatAmount(trip.stats.overallDuration));

            ((TextView) rootView.findViewById(R.id.averageFillUpCostLabel))
                    .setText(getString(R.string.stats_average_cost_per_fill_up_label) + " " + units.getSecondaryUnitLabel(getContext()));
            ((TextView) rootView.findViewById(R.id.averageFillUpCost)).setText(
                    trip.stats.avgFillUpCost > 0?BackupUtils.formatDecimal(trip.stats.avgFillUpCost, 0):getString(R.string.stats_not_applicable)
            );
            ((TextView) rootView.findViewById(R.id.averageFillUpCostMonthlyLabel))
                    .setText(getString(R.string.stats_average_cost_per_fill_up_label) + " " + units.getAlternateUnitLabel(getContext()));
            ((TextView) rootView.findViewById(R.id.averageFillUpCostMonthly)).setText(
                    BackupUtils.formatDecimal(trip.stats.avgMonthlyFillUpCost, 2)
            );

            ((TextView) rootView.findViewById(R.id.overallDurationDaysLabel))
                    .setText(units.formatAmount(trip.stats.overallDurationDays));
            ((TextView) rootView.findViewById(R.id.averageFillUpFrequency)).setText(
                    ""+trip.stats.avgFillUpFrequency
            );

        } else {
            // Hides the stat rows and shows the no-entries panel in their place.
            final TextView noEntriesText = rootView.findViewById(R.id.statsNoEntryText);
            rootView.findViewById(R.id.statsNoEntries).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.statItemContainer).setVisibility(View.GONE);

            // With more than one trip, the message says this trip has no entries yet; with one
            // trip or none, it says no entries exist at all.
            if (tripManager.getSortedTrips().size() > 1) {
                noEntriesText.setText(getString(R.string.no_more_entries_of_this_trip_exist_yet_text));
            } else {
                noEntriesText.setText(getString(R.string.no_entries_exist_text));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field so that bindStats can find the stat views later.
        rootView = inflater.inflate(R.layout.stats_info, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume keeps the numbers current after entries change or another trip
        // is selected.
        bindStats();
    }
}

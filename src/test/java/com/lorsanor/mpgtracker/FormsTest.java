/*
 * Drives the app's forms through Robolectric as a user would, with menu clicks, a date picker,
 * typed text, check boxes and long-press menus. The main looper runs after each action so that
 * dialogs and results are in place before the asserts. A form counts as saved when its save menu
 * item leaves the activity finishing, and a rejected form stays open with an error on a field or
 * an alert. Results are then checked in the list views, and in TripManager after
 * TestSupport.reset, so what was saved is read back rather than taken from memory.
 */
package com.lorsanor.mpgtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.trips.TripManager;

/**
 * The vehicle form, the vehicles screen, the refill form and the History tab's long-press menu,
 * each started from its own activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted clicks and dialog shows complete
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TripManager trips() {
        return TripManager.getInstance(RuntimeEnvironment.getApplication());
    }

    static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    static boolean save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.menu_item_save);
        idle();
        // True means the save passed its checks and closed the form; false means a field error or
        // an alert kept it open.
        return a.isFinishing();
    }

    static SaveVehicleActivity vehicleForm(String name) {
        SaveVehicleActivity a = Robolectric.buildActivity(SaveVehicleActivity.class).setup().get();
        field(a, R.id.nameField).setText(name);
        return a;
    }

    /** Opens the refill form from the main menu, picks a date days ago and fills the form in. */
    static SaveRefillActivity refillForm(int daysAgo, String odometer, String volume, String price) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The form is started from the intent the main menu sends, so it gets whatever extras the
        // app itself passes.
        shadowOf(main).clickMenuItem(R.id.menu_item_new_refill);
        SaveRefillActivity a = Robolectric.buildActivity(SaveRefillActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        a.findViewById(R.id.fill_date).performClick();
        idle();
        Calendar day = Calendar.getInstance();
        // Calendar.DATE is the day of the month, and adding a negative count moves back across the
        // ends of months and years.
        day.add(Calendar.DATE, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        // Confirming the picker is what hands the chosen date to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        field(a, R.id.add_refill_odometer).setText(odometer);
        field(a, R.id.add_refill_volume).setText(volume);
        field(a, R.id.add_refill_price).setText(price);
        ((CheckBox) a.findViewById(R.id.fullTankCheck)).setChecked(true);
        return a;
    }

    static void addCivicRefills() {
        assertTrue(save(vehicleForm("Civic")));
        // Three refills 10 days apart, 300 miles between each, with 10, 10 and 12 gallons.
        assertTrue(save(refillForm(30, "1000", "10.0", "3.00")));
        assertTrue(save(refillForm(20, "1300", "10.0", "3.10")));
        assertTrue(save(refillForm(10, "1600", "12.0", "3.20")));
    }

    static List<String> row(ListView list, int position) {
        List<String> texts = new ArrayList<>();
        // getChildAt counts the laid-out rows from the top, which match list positions while the
        // list is not scrolled.
        MainActivityTest.collectTexts(list.getChildAt(position), texts);
        return texts;
    }

    static void okLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static CharSequence latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    /** Long-presses a History row and picks an item of its menu (0 edit, 1 delete). */
    static void longPress(ListView list, int position, int item) {
        // The row's context menu is shown as an alert dialog whose items are clicked by index.
        list.showContextMenuForChild(list.getChildAt(position));
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * The three refill-form spinners that the edit test moves to position 1 and expects back when
     * the form is opened again.
     */
    static final int[] SPINNERS = {R.id.add_refill_fuel_spinner, R.id.add_refill_fuel_grade, R.id.spinnerStation};

    static String text(Activity a, int id) {
        return field(a, id).getText().toString();
    }

    static Intent editRow(MainActivity main, ListView list, int position) {
        longPress(list, position, 0);
        // Editing starts the refill form for a result, and the intent is kept so the test can hand
        // the result back to the main screen.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void newVehicleNeedsAUniqueName() {
        SaveVehicleActivity form = vehicleForm("");
        assertFalse(save(form));
        // An empty name keeps the form open with the empty-name error on the field.
        assertEquals(form.getString(R.string.edit_trip_empty_name), field(form, R.id.nameField).getError().toString());
        assertTrue(save(vehicleForm("Civic")));
        form = vehicleForm("Civic");
        // A second vehicle with a name that already exists is rejected the same way.
        assertFalse(save(form));
        assertEquals(form.getString(R.string.edit_trip_name_exists), field(form, R.id.nameField).getError().toString());
        assertTrue(save(vehicleForm("Golf")));
        TestSupport.reset();
        assertEquals(List.of("Civic", "Golf"), trips().getTripNames());
        // After the reload, both names are stored in the order they were saved, and the last
        // vehicle saved is the active one.
        assertEquals("Golf", trips().getActiveTrip().getName());
    }

    @Test
    public void vehiclesScreenSelectsEditsAndDeletes() {
        assertTrue(save(vehicleForm("Golf")));
        assertTrue(save(vehicleForm("Civic")));
        VehicleListActivity screen = Robolectric.buildActivity(VehicleListActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // Row 1 holds the first vehicle saved, and the first text in a row is the vehicle's name.
        assertEquals("Golf", row(list, 1).get(0));
        // Tapping the name makes that vehicle active and opens the main screen.
        list.getChildAt(1).findViewById(R.id.tvLoanName).performClick();
        assertEquals("Golf", trips().getActiveTrip().getName());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = Robolectric.buildActivity(VehicleListActivity.class).setup().get();
        // On a new screen, the edit item opens the form on the active vehicle, the one just
        // picked.
        shadowOf(screen).clickMenuItem(R.id.menu_item_edit);
        SaveVehicleActivity form = Robolectric.buildActivity(SaveVehicleActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Golf", field(form, R.id.nameField).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.menu_item_delete);
        idle();
        // Delete asks first, and confirming removes the active vehicle, leaving one.
        assertEquals(screen.getString(R.string.msg_confirm_remove_trip), latestMessage());
        okLatestDialog();
        assertEquals(List.of("Civic"), trips().getTripNames());
        shadowOf(screen).clickMenuItem(R.id.menu_item_delete);
        idle();
        // With only one vehicle left, delete just shows a message, and the reload confirms that
        // nothing was removed.
        assertEquals(screen.getString(R.string.msg_must_be_one_trip), latestMessage());
        TestSupport.reset();
        assertEquals(List.of("Civic"), trips().getTripNames());
    }

    @Test
    public void refillsAreCheckedSavedAndListedNewestFirst() {
        assertTrue(save(vehicleForm("Civic")));
        assertTrue(save(refillForm(30, "1000", "10.0", "3.00")));
        assertTrue(save(refillForm(20, "1300", "10.0", "3.10")));

        // Same day and time of day as the previous refill: less than 30 minutes after it.
        SaveRefillActivity form = refillForm(20, "1600", "12.0", "3.20");
        assertFalse(save(form));
        assertEquals(form.getString(R.string.refill_before_previous), latestMessage());
        form = refillForm(10, "1300", "12.0", "3.20");
        assertFalse(save(form));
        // An odometer of 1300 is not above the previous refill's 1300, so the field gets an error.
        assertNotNull(field(form, R.id.add_refill_odometer).getError());
        field(form, R.id.add_refill_odometer).setText("1600");
        field(form, R.id.add_refill_volume).setText("");
        assertFalse(save(form));
        assertEquals(form.getString(R.string.volume_empty), field(form, R.id.add_refill_volume).getError().toString());
        field(form, R.id.add_refill_volume).setText("12.0");
        field(form, R.id.add_refill_price).setText("");
        assertFalse(save(form));
        assertEquals(form.getString(R.string.price_empty), field(form, R.id.add_refill_price).getError().toString());
        // None of the rejected saves stored anything, so only the first two refills are present.
        assertEquals(2, trips().getActiveTrip().getEntries().size());
        field(form, R.id.add_refill_price).setText("3.20");
        assertTrue(save(form));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(3, list.getCount());
        // Date, odometer, distance, volume, price, cost, consumption; each pair's mpg is shown on
        // its older refill.
        assertEquals(List.of("1,600.0", "After next refill", "12.00", "$3.20", "$38.40", "After next refill"),
                row(list, 0).subList(1, 7));
        // Distance, like consumption, sits on the older refill of each pair. Row 1 (1300) shows
        // 1600 - 1300 = 300 and 300 miles over 12 gallons = 25.00, and row 2 shows 300 over 10 =
        // 30.00. Cost is volume times price, for example 10 times 3.10 = $31.00. Index 0 of each
        // row, the date, is left out by subList(1, 7).
        assertEquals(List.of("1,300.0", "300.0", "10.00", "$3.10", "$31.00", "25.00"), row(list, 1).subList(1, 7));
        assertEquals(List.of("1,000.0", "300.0", "10.00", "$3.00", "$30.00", "30.00"), row(list, 2).subList(1, 7));
    }

    @Test
    public void historyLongPressEditsAndDeletesARefill() {
        addCivicRefills();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        Intent edit = editRow(main, list, 1);
        SaveRefillActivity form = Robolectric.buildActivity(SaveRefillActivity.class, edit).setup().get();
        // The form reopens with the row's values: the odometer without decimals, and the volume
        // and price with two.
        assertEquals(List.of("1300", "10.00", "3.10"), List.of(text(form, R.id.add_refill_odometer),
                text(form, R.id.add_refill_volume), text(form, R.id.add_refill_price)));
        assertTrue(((CheckBox) form.findViewById(R.id.fullTankCheck)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.missedRefillCheck)).isChecked());
        field(form, R.id.add_refill_price).setText("3.50");
        for (int id : SPINNERS) {
            ((Spinner) form.findViewById(id)).setSelection(1);
        }
        assertTrue(save(form));
        // Robolectric does not deliver the finished form's result by itself, so RESULT_OK is
        // passed back to the main screen before the row is checked.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        idle();
        // Row 1 now shows a price of $3.50 and a cost of 10 times 3.50 = $35.00.
        assertEquals(List.of("$3.50", "$35.00"), row(list, 1).subList(4, 6));
        // Opening the edit form again shows the stored price and spinner positions, not the values
        // typed before.
        form = Robolectric.buildActivity(SaveRefillActivity.class, editRow(main, list, 1)).setup().get();
        assertEquals("3.50", text(form, R.id.add_refill_price));
        for (int id : SPINNERS) {
            assertEquals(1, ((Spinner) form.findViewById(id)).getSelectedItemPosition());
        }

        // Item 1 of the newest row's menu is delete. Confirming leaves two rows, and the reload
        // shows the deletion reached storage.
        longPress(list, 0, 1);
        okLatestDialog();
        assertEquals(2, list.getCount());
        TestSupport.reset();
        assertEquals(2, trips().getSelectedTrip().getEntries().size());
    }
}

/*
 * Lets the user pick a calendar date, starting from the date passed to newInstance, and posts the
 * chosen date back under the caller's request key. The argument date is read twice. It first sets
 * the picker's year, month and day, and then, in onDateSet, it is the base onto which the picked
 * day is set.
 */
package pickers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date. The choice is posted as a fragment result under the request key: "result_tag"
 * is Activity.RESULT_OK and "com.lorsanor.mobileapp.date" holds the date.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static DatePickerFragment newInstance(Date date, String title, String requestKey) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.lorsanor.mobileapp.date", date);
        args.putString("title", title);
        args.putString("request_key", requestKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a Calendar in the default time zone and locale, set to the date stored in the
     * arguments.
     */
    private Calendar initialCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) requireArguments().getSerializable("com.lorsanor.mobileapp.date"));
        return calendar;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so it is
        // passed on unchanged.
        Calendar calendar = initialCalendar();
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(requireArguments().getString("title"));
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Starting from the argument date rather than a fresh Calendar keeps its hour, minute and
        // second. Picking 5 March when the argument was 1 March 14:30 yields 5 March 14:30.
        Calendar calendar = initialCalendar();
        // The picker delivers month zero-based, and Calendar.set takes it the same way, so January
        // arrives and is stored as 0.
        calendar.set(year, month, dayOfMonth);
        Bundle result = new Bundle();
        result.putInt("result_tag", Activity.RESULT_OK);
        result.putSerializable("com.lorsanor.mobileapp.date", calendar.getTime());
        getParentFragmentManager().setFragmentResult(requireArguments().getString("request_key"), result);
    }
}

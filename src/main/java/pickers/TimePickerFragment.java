/*
 * Lets the user pick an hour and minute, starting from the values passed to newInstance, and posts
 * the chosen time back under the caller's request key. Hour and minute travel as plain ints, so
 * the result carries no date part.
 */
package pickers;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Picks a time of day. The choice is posted as a fragment result under the request key:
 * "result_tag" is Activity.RESULT_OK, "com.lorsanor.mobileapp.hour" and
 * "com.lorsanor.mobileapp.minute" hold the time.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Hour and minute are stored as ints in the arguments, so a recreated fragment can rebuild the
     * dialog with them.
     */
    public static TimePickerFragment newInstance(int hour, int minute, String title, String requestKey) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt("com.lorsanor.mobileapp.hour", hour);
        args.putInt("com.lorsanor.mobileapp.minute", minute);
        args.putString("title", title);
        args.putString("request_key", requestKey);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The clock face follows the device's 12/24-hour setting. The hour passed in is on the 0
        // to 23 scale in either style.
        TimePickerDialog dialog = new TimePickerDialog(requireActivity(), this,
                args.getInt("com.lorsanor.mobileapp.hour"), args.getInt("com.lorsanor.mobileapp.minute"),
                DateFormat.is24HourFormat(requireActivity()));
        dialog.setTitle(args.getString("title"));
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay is on the 0 to 23 scale whichever style was shown, so 2 PM arrives as 14.
        Bundle result = new Bundle();
        result.putInt("result_tag", Activity.RESULT_OK);
        result.putInt("com.lorsanor.mobileapp.hour", hourOfDay);
        result.putInt("com.lorsanor.mobileapp.minute", minute);
        getParentFragmentManager().setFragmentResult(requireArguments().getString("request_key"), result);
    }
}

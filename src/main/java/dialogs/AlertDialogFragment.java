/*
 * Shows a titled message with a single OK button and reports nothing back. The OK button has no
 * listener, so pressing it only closes the dialog.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Shows a message with an OK button.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Takes the message before the title, the reverse of ConfirmPrompt. Both go into the arguments
     * so a recreated fragment can rebuild the dialog.
     */
    public static AlertDialogFragment newInstance(String message, String title) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

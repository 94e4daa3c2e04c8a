/*
 * Shows a two-button confirmation and sends the user's choice back through the parent fragment
 * manager's result API. newInstance packs the title, message and request key into the arguments.
 * onCreateDialog reads them to build the dialog, and each button calls postResult, which sends its
 * result code under that key.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Asks to confirm an action. OK and Cancel post a fragment result under the request key, with
 * "result_tag" set to Activity.RESULT_OK or RESULT_CANCELED.
 */
public class ConfirmPrompt extends DialogFragment {

    /**
     * The values travel in the argument bundle rather than in fields, so a fragment the framework
     * recreates still has them.
     */
    public static ConfirmPrompt newInstance(String title, String message, String requestKey) {
        ConfirmPrompt prompt = new ConfirmPrompt();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("request_key", requestKey);
        prompt.setArguments(args);
        return prompt;
    }

    /**
     * Listeners registered for the request key on the parent fragment manager receive this bundle.
     * Only the two buttons call this, so a dialog dismissed another way posts nothing.
     */
    private void postResult(int resultCode) {
        Bundle result = new Bundle();
        result.putInt("result_tag", resultCode);
        getParentFragmentManager().setFragmentResult(requireArguments().getString("request_key"), result);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> postResult(Activity.RESULT_OK))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> postResult(Activity.RESULT_CANCELED))
                .create();
    }
}

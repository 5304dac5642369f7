package com.jaldedex.CircubandApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog with Save and Cancel buttons that reports the choice to the host activity.
 */
public class SaveDialogFragment extends DialogFragment {


    //interface to send messages back to activity
    public interface SaveDialogListener {
        /**
         * Both callbacks receive this dialog fragment so the host can read the dialog's views.
         */
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    //use this instance to deliver action events
    SaveDialogListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        //inflate layout
        View view = inflater.inflate(R.layout.save_dialog, null);

        //Inflate and set the layout for the alert dialog
        builder.setView(view)
                .setPositiveButton(R.string.save, positiveListener)
                .setNegativeButton(R.string.cancel, negativeListener);

        return builder.create();
    }

    /**
     * mListener is set in onAttach, which runs before the dialog can be shown and clicked.
     */
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            mListener.onDialogPositiveClick(SaveDialogFragment.this);
        }
    };

    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            mListener.onDialogNegativeClick(SaveDialogFragment.this);
        }
    };

    /**
     * The host activity must implement SaveDialogListener. If it does not, a ClassCastException
     * with a readable message is thrown on attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //Verify that the host activity implements the callback interface
        try {
            //Instantiate the DialogListener so we can send events to the host
            mListener = (SaveDialogListener) activity;
        } catch (ClassCastException e) {
            //The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement SaveDialogListener");
        }
    }
}

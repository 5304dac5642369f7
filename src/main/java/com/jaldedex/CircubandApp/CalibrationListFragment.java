/*
 * Shows the stored calibration points for one sensor device and lets the user add new ones. In
 * onCreate the device address from the arguments is looked up among connected peripherals, saved
 * as a Device record, and two LiveData streams for that id (the saved device and its calibrations)
 * are taken from the view model shared with the activity. onCreateView wires the list, the
 * weight-picker dialog and the add button. Each time the saved device emits, the calibration
 * observer is attached again; each list it receives replaces the adapter's contents and asks for a
 * zero-weight point if none exists. Each new calibration pairs a weight in kilograms with the
 * connected sensor's current reading, and deleting the device from the menu makes the device
 * stream emit null, which closes the fragment.
 */
package com.jaldedex.CircubandApp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaldedex.CircubandApp.ble.StretchSensePeripheralConnected;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of calibrations.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class CalibrationListFragment extends Fragment {

    /**
     * Backing list handed to the adapter; it is filled in place with clear and addAll, so the
     * adapter sees new data without being rebuilt.
     */
    private List<Calibration> mCalibrations;
    private CalibrationViewModel model;
    private OnListFragmentInteractionListener mListener;
    private LiveData<Device> selectedDevice;
    private LiveData<List<Calibration>> observedCalibrations;
    private AlertDialog calibrateDialog;
    private AlertDialog zeroDialog;
    private Observer calibrationObserver;
    private MyCalibrationRecyclerViewAdapter recyclerViewAdapter;
    private Context mContext;
    /**
     * Holds the picker value in the unit the dialog shows (pounds or kilograms). It lives in a
     * field so a recreated view can restore the picker from it, and it is converted only when a
     * calibration is saved.
     */
    private Double selectedWeight = 0.0;

    public CalibrationListFragment() {
        mCalibrations = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getContext();

        // Scoped to the activity, so every fragment in that activity gets this same view model
        // instance.
        model = ViewModelProviders.of(getActivity()).get(CalibrationViewModel.class);

        setHasOptionsMenu(true);

        // Built once here so that presentZeroDialog can check the same dialog's isShowing across
        // repeated list emissions.
        buildZeroDialog();

        // Saving the device before querying it lets the saved-device stream find a record for this
        // id.
        if (getArguments() != null) {
            String deviceID = getArguments().getString("address");
            StretchSensePeripheralConnected connectedDevice = model.getDeviceFromAddress(deviceID);
            Device device = Device.from(connectedDevice);
            model.insert(device);
            selectedDevice = model.getSavedDevice(device.getId());
            // The device id is used for both streams, and later it is passed to
            // getDeviceFromAddress, so the id also serves as the peripheral address.
            observedCalibrations = model.getCalibrations(device.getId());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calibration_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.calibration_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // mListener is already set here because onAttach runs before onCreateView.
        recyclerViewAdapter = new MyCalibrationRecyclerViewAdapter(mCalibrations, mListener);
        recyclerView.setAdapter(recyclerViewAdapter);

        // Observed with the view as owner, so these observers go with the view.
        selectedDevice.observe(getViewLifecycleOwner(), new Observer<Device>() {
            @Override
            public void onChanged(@Nullable Device device) {
                if (device != null) {
                    // calibrationObserver is assigned further down in this method; LiveData
                    // delivers this callback only once the view owner is started, which is after
                    // onCreateView returns. Removing the observer first stops repeated device
                    // emissions from adding it again.
                    observedCalibrations.removeObserver(calibrationObserver);
                    observedCalibrations.observe(getViewLifecycleOwner(), calibrationObserver);
                } else {
                    Log.e("CALIBRATION", "Device is null");
                    observedCalibrations.removeObserver(calibrationObserver);
                    getActivity().onBackPressed(); // Quit fragment since no device with that ID exists.
                }
            }
        });

        // A fresh dialog layout is inflated for each view, so the picker and the dialog belong to
        // this view.
        final View dialogView = inflater.inflate(R.layout.calibrate_dialog, null);
        NumberPicker numberPicker = dialogView.findViewById(R.id.calibrate_dialog_number_picker);

        // Whole units from 0 to 100, with wrapping off so scrolling stops at each end.
        numberPicker.setMaxValue(100);
        numberPicker.setMinValue(0);
        numberPicker.setWrapSelectorWheel(false);
        // A new view's picker starts at the weight that a confirm would save.
        numberPicker.setValue(selectedWeight.intValue());
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Stored in display units; picking 50 while pounds are shown stores 50.0 here.
                selectedWeight = (double) newVal;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.calibrate_add_title);
        if (GraphFragment.SHOW_IN_POUNDS) {
            builder.setMessage(R.string.calibrate_add_message_lb);
        } else {
            builder.setMessage(R.string.calibrate_add_message_kg);
        }
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.calibrate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The saved device is read at click time, and only its id is used to find the live
                // peripheral and its current reading.
                StretchSensePeripheralConnected device = model.getDeviceFromAddress(selectedDevice.getValue().getId());

                if (device == null) {
                    System.out.println("Device no longer connected");
                    return;
                }

                Double weight = selectedWeight;
                // The stored weight is in kilograms (it is read back as kgWeight). In pound mode a
                // picker value of 50 is saved as 50 divided by POUND_CONVERSION_FACTOR; in
                // kilogram mode 50 stays 50.0.
                if (GraphFragment.SHOW_IN_POUNDS) {
                    weight = weight / GraphFragment.POUND_CONVERSION_FACTOR;
                }
                // Ties the chosen known load to whatever the sensor reads at the moment of the
                // click.
                Calibration calib = new Calibration(device.id, weight, device.value.floatValue());
                model.insert(calib);
            }
        });

        calibrateDialog = builder.create();

        FloatingActionButton fab = view.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calibrateDialog.show();

            }
        });

        calibrationObserver = new Observer<List<Calibration>>() {
            @Override
            public void onChanged(@Nullable List<Calibration> calibrations) {
                // Exact comparison with 0.0 works because zero points are saved as the literal
                // 0.0, and a picker value of 0 in pound mode also gives 0 divided by the factor,
                // which is 0.0.
                boolean hasZeroWeight = false;
                for (Calibration calib : calibrations) {
                    if (calib.kgWeight.doubleValue() == 0.0) {
                        hasZeroWeight = true;
                    }
                }
                // Fires on every emission that has no zero point, including the first empty list
                // of a new device. The isShowing check in presentZeroDialog keeps the dialog from
                // stacking.
                if (!hasZeroWeight && selectedDevice.getValue() != null) {
                    presentZeroDialog();
                }
                mCalibrations.clear();
                mCalibrations.addAll(calibrations);
                recyclerViewAdapter.notifyDataSetChanged();
            }
        };

        return view;
    }

    /**
     * Uses the fragment's context from onCreate. The click handler reads selectedDevice only when
     * pressed, so the stream may be assigned after this dialog is built.
     */
    private void buildZeroDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(R.string.set_zero_title);
        builder.setMessage(R.string.set_zero_message);
        builder.setPositiveButton(R.string.calibrate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String deviceID = selectedDevice.getValue().getId();
                StretchSensePeripheralConnected device = model.getDeviceFromAddress(deviceID);

                if (device == null) {
                    System.out.println("Device no longer connected");
                    return;
                }

                // A weight of 0.0 records the sensor's unloaded reading. Its presence is what
                // stops the list observer from prompting again.
                Calibration calib = new Calibration(device.id, 0.0, device.value.floatValue());
                model.insert(calib);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.i("Calibration", "Dismissed");
            }
        });

        zeroDialog = builder.create();
    }

    private void presentZeroDialog() {
        // The observer can fire several times while the dialog is open, and this keeps it to a
        // single showing.
        if (!zeroDialog.isShowing()) {
            zeroDialog.show();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host activity without the listener fail at attach time, not later
        // when a list item is used.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Removes every activity-owned observer of the device; the one added in onCreateView
        // goes with the view.
        selectedDevice.removeObservers(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The items come from a menu inflated elsewhere; this fragment only hides calibration
        // delete and shows device delete.
        MenuItem deleteCalibrationButton = menu.findItem(R.id.calibrate_delete_button);
        deleteCalibrationButton.setVisible(false);
        MenuItem deleteDeviceButton = menu.findItem(R.id.calibrate_delete_device_button);
        deleteDeviceButton.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.calibrate_delete_device_button) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.calibrate_delete_device_title);
            builder.setMessage(R.string.calibrate_delete_device_message);

            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.out.println("DELETE DEVICE");
                    // Calibrations are deleted before the device, so the list stops being
                    // observed first and its emptying prompts for no zero. Removing the device
                    // makes selectedDevice emit null, which closes this fragment.
                    observedCalibrations.removeObserver(calibrationObserver);
                    // Both deletes use the same saved id, read once the user confirms.
                    model.deleteCalibrations(selectedDevice.getValue().getId());
                    model.deleteDevice(selectedDevice.getValue().getId());
                }
            });
            builder.setNegativeButton(android.R.string.no, null);
            builder.show();

            // Returning true marks the item as handled; false leaves other items to the activity
            // or other fragments.
            return true;
        }
        return false;
    }

    /**
     * Implemented by the host activity (enforced in onAttach) and passed to the list adapter.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Calibration item);
    }
}

/*
 * Sets up the screen by adding the graph fragment, wiring the device list and starting a BLE scan.
 * Connection and data events come back through updateTable, sensorConnected, sensorDisconnected
 * and updateGraphData, so the list rows and the graph's two sensors follow the BLE manager's
 * lists. A row tap either starts a connection or, for a connected sensor, opens its calibration
 * list over the hidden graph. Menu items route chart type, zeroing, export, settings and bulk
 * calibration deletion to the graph fragment or the view model.
 */
package com.jaldedex.CircubandApp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.jaldedex.CircubandApp.ble.StretchSenseLibraryManager;
import com.jaldedex.CircubandApp.ble.StretchSensePeripheralConnected;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The app's start: the device menu above the graph screen. It hands itself to SensorController,
 * which reports the sensors' events back to it.
 */
public class MainActivity extends AppCompatActivity implements GraphFragment.OnFragmentInteractionListener,
        CalibrationListFragment.OnListFragmentInteractionListener, ResultsFragment.OnFragmentInteractionListener,
        SaveDialogFragment.SaveDialogListener {

    public enum GRAPH_TYPE {LINE, BAR}

    private GraphFragment graphFragment;
    private CalibrationViewModel calibrationViewModel;
    private ListView deviceList;
    /**
     * Starts as an empty array rather than null; each updateTable replaces it together with the
     * adapter, so a list position indexes it directly.
     */
    private TableItem[] tableItems = new TableItem[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After re-creation the fragment manager has already restored the graph under the tag
        // "graph", so it is looked up first and only added when absent, which keeps a second graph
        // from stacking up.
        graphFragment = (GraphFragment) getSupportFragmentManager().findFragmentByTag("graph");
        if (graphFragment == null) {
            graphFragment = GraphFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, graphFragment, "graph").commit();
        }
        calibrationViewModel = ViewModelProviders.of(this).get(CalibrationViewModel.class);

        deviceList = findViewById(R.id.deviceList);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's text is the sensor's address.
                TableItem item = tableItems[position];
                // Whether a row counts as connected was fixed when the table was last built, so a
                // connection made since then shows only after the next rebuild.
                if (item.getIsConnected()) {
                    Bundle arguments = new Bundle();
                    arguments.putString("address", item.getUUIDText());
                    Fragment fragment = new CalibrationListFragment();
                    fragment.setArguments(arguments);
                    showFragment(fragment);
                } else {
                    // An unconnected row only starts a connection to that address; the calibration
                    // screen opens on a tap once the row shows as connected.
                    SensorController.getInstance().getStretchSenseBleManager().connect(item.getUUIDText());
                }
            }
        });

        SensorController.getInstance().setContext(this);
        SensorController.getInstance().getStretchSenseBleManager().startScanning();
    }

    private void showFragment(Fragment fragment) {
        // The graph is hidden rather than replaced so it keeps its state; popping the back stack
        // undoes both steps, removing the added fragment and showing the graph again.
        getSupportFragmentManager().beginTransaction().hide(graphFragment)
                .add(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Rebuilds the device menu from the BLE manager's lists, on the UI thread.
     */
    public void updateTable() {
        // The rebuild may be asked for from a Bluetooth thread, so the views are touched only
        // inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StretchSenseLibraryManager manager = SensorController.getInstance().getStretchSenseBleManager();
                ArrayList<BluetoothDevice> available = manager.getAvailablePeripherals();
                tableItems = new TableItem[available.size()];
                for (int i = 0; i < tableItems.length; i++) {
                    String address = available.get(i).getAddress();
                    // A row is marked connected when the view model's lookup by address returns a
                    // sensor; for example, with two available sensors of which only the first is
                    // connected, the rows are marked true, false.
                    tableItems[i] = new TableItem(address, i, calibrationViewModel.getDeviceFromAddress(address) != null);
                }
                deviceList.setAdapter(new MyMenuListAdapter(MainActivity.this, R.layout.menu_list_item, tableItems));
            }
        });
    }

    private StretchSensePeripheralConnected getConnectedSensor(int index) {
        ArrayList<StretchSensePeripheralConnected> connected = calibrationViewModel.getAvailableDevices();
        // Index 0 is the left sensor and 1 the right; with fewer connected sensors the missing
        // side is null, so one sensor gives a left sensor and a null right.
        return connected.size() > index ? connected.get(index) : null;
    }

    @Override
    public StretchSensePeripheralConnected getLeftSensor() {
        return getConnectedSensor(0);
    }

    @Override
    public StretchSensePeripheralConnected getRightSensor() {
        return getConnectedSensor(1);
    }

    public void sensorConnected() {
        // Both sides are reassigned from the current connected list each time, so a side whose
        // sensor is gone becomes null.
        graphFragment.leftSensor = getLeftSensor();
        graphFragment.rightSensor = getRightSensor();
    }

    public void sensorDisconnected() {
        // The remaining sensors move up: the one left connected becomes the left sensor.
        sensorConnected();
    }

    public void updateGraphData(BluetoothGatt gatt) {
        graphFragment.updateGraphData(gatt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.line_chart) {
            graphFragment.showLineChart();
        } else if (id == R.id.bar_chart) {
            graphFragment.showBarChart();
        } else if (id == R.id.zero) {
            graphFragment.zeroValues();
        } else if (id == R.id.results) {
            showFragment(ResultsFragment.newInstance());
        } else if (id == R.id.export_csv) {
            try {
                // Writing the CSV can throw IOException; its message is shown in a toast instead
                // of the exception ending the activity.
                graphFragment.getCurrentSession().writeSessiontoCSV();
                Toast.makeText(this, "Session exported", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this, "Export failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.calibrate_delete_button) {
            // Removes the calibrations of every sensor, not just one.
            calibrationViewModel.deleteAllCalibrations();
        } else {
            // The delete-device item is left to CalibrationListFragment.
            return super.onOptionsItemSelected(item);
        }
        // Returning true tells the framework the item was handled here.
        return true;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Dialog clicks arrive at the activity as the dialog's listener and are passed on to the
        // graph fragment.
        graphFragment.onDialogPositiveClick(dialog);
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        graphFragment.onDialogNegativeClick(dialog);
    }

    /**
     * These callbacks are required by the fragment listener interfaces; nothing here reacts to
     * them.
     */
    @Override
    public void onSessionUpdated() {
    }

    @Override
    public void onListFragmentInteraction(Calibration item) {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}

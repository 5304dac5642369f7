/*
 * Bridges BLE events from the StretchSense manager to MainActivity as a process-wide singleton.
 * setContext must be called first: its first call creates the manager and registers this instance
 * as its listener, and later calls only replace the activity reference. Each callback does nothing
 * while no activity is set; otherwise it shows toasts through the UI thread and asks the activity
 * to refresh its table, mark the sensor state or update the graph.
 */
package com.jaldedex.CircubandApp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.widget.Toast;

import com.jaldedex.CircubandApp.ble.StretchSenseLibraryManager;

public class SensorController implements StretchSenseLibraryManager.StretchSenseLibraryManagerListener{
        /**
         * Created eagerly when the class loads, so getInstance never returns null.
         */
        private static SensorController ourInstance = new SensorController();
        private StretchSenseLibraryManager stretchSenseBleManager;
        private MainActivity context;

        public static SensorController getInstance() {
            return ourInstance;
        }

        private SensorController() {
        }

        public StretchSenseLibraryManager getStretchSenseBleManager(){
            return stretchSenseBleManager;
        }


    //initialise the controller
        public void setContext(MainActivity context){
            this.context = context;
            //initialise the stretchSenseBleManager
            if(this.stretchSenseBleManager == null) {
                this.stretchSenseBleManager = new StretchSenseLibraryManager(context.getApplicationContext());
                this.stretchSenseBleManager.initialiseTheManager(getInstance());
            }


        }

    @Override
    public void onPeripheralDiscovered(String name, BluetoothDevice device, int rssi, byte[] scanRecord) {
    if(this.context != null){
        this.context.updateTable();
    }

    }

    @Override
    public void onConnected() {
        if(this.context != null){
            // runOnUiThread posts the toast to the main thread, or runs it at once if already
            // there; the activity calls after it run on the calling thread.
            this.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Connected", Toast.LENGTH_SHORT).show();
                }
            });
            this.context.sensorConnected();
            this.context.updateTable();

        }

    }

    @Override
    public void onConnecting() {
        if(this.context != null){
            this.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Connecting", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void onDisconnected() {
        if(this.context != null) {
            this.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Sensor Disconnected", Toast.LENGTH_SHORT).show();
                }
            });
            // Refreshes the table before marking the sensor disconnected, the reverse of the order
            // used in onConnected.
            this.context.updateTable();
            this.context.sensorDisconnected();
        }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onReadRemoteRssi(int rssi) {

    }

    @Override
    public void onCharacteristicDiscovered(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if(this.context != null){
            this.context.sensorConnected();
            this.context.updateTable();
        }
    }

    @Override
    public void onDataAvailable(BluetoothGattCharacteristic characteristic) {

        if(this.context != null){
            this.context.updateTable();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
        if(this.context != null){
            // Passes the GATT handle, not the changed characteristic, so the characteristic
            // argument is not forwarded.
            this.context.updateGraphData(gatt);
        }
    }
}

/*
 * Checks MainActivity at launch and its sensor slots. On start, the graph fragment fills the
 * container and a BLE scan callback is registered. Sensors fill the left slot first and then the
 * right. When a sensor disconnects, the remaining one moves to the left slot, a toast is shown,
 * and its device-list row switches from the connected colour and mark to the disconnected ones.
 */
package com.jaldedex.CircubandApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppHarness {

    @Test
    public void startShowsTheGraphAndScans() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GraphFragment);
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void connectedSensorsAreLeftThenRight() {
        BluetoothGatt left = connect(LEFT);
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        BluetoothGatt right = connect(RIGHT);
        // Slots follow the order of connection, not the side constants' values.
        assertEquals(LEFT, activity.getLeftSensor().id);
        assertEquals(RIGHT, activity.getRightSensor().id);

        ListView list = activity.findViewById(R.id.deviceList);
        View row = list.getAdapter().getView(rowOf(LEFT), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.isConnected).getVisibility());
        assertEquals(activity.getColor(R.color.connectedGreen), ((ColorDrawable) row.getBackground()).getColor());

        shadowOf(left).notifyDisconnection(LEFT);
        idle();
        assertEquals("Sensor Disconnected", ShadowToast.getTextOfLatestToast());
        // After the left sensor drops, the right sensor moves into the left slot and the right
        // slot becomes null.
        assertEquals(RIGHT, activity.getLeftSensor().id);
        assertNull(activity.getRightSensor());
        row = list.getAdapter().getView(rowOf(LEFT), null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.isConnected).getVisibility());
        assertEquals(activity.getColor(R.color.disconnectedConnected), ((ColorDrawable) row.getBackground()).getColor());
        // A null item still renders, using the disconnected colour, so the adapter accepts empty
        // entries.
        row = new MyMenuListAdapter(activity, R.layout.menu_list_item, new TableItem[]{null}).getView(0, null, list);
        assertEquals(activity.getColor(R.color.disconnectedConnected), ((ColorDrawable) row.getBackground()).getColor());
    }
}

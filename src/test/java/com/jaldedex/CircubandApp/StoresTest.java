/*
 * Exercises the two stores. The first is the session table of DatabaseHandler, with add, lookup by
 * id, full and sorted listing, update and delete. The second is the device and calibration data of
 * CalibrationViewModel, including clearing it from the calibrate-delete menu item. After each
 * group of writes the test calls CalibrationTest.flush() before reading the data through
 * CalibrationTest.value().
 */
package com.jaldedex.CircubandApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;

import java.util.Date;
import java.util.List;

public class StoresTest extends AppHarness {

    @Test
    public void databaseHandlerKeepsSessions() {
        DatabaseHandler db = new DatabaseHandler(activity);
        for (int i = 1; i <= 51; i++) {
            // Session i has a rate of 10*i and a best rep of i, so later sessions rank higher;
            // getSession(1) returning "Session 1" shows that ids follow insertion order starting
            // at 1.
            db.addSession(new Session(null, "Session " + i, 10.0 * i, (double) i, new Date(), new Date()));
        }
        Session first = db.getSession(1);
        assertEquals("Session 1", first.getName());
        assertEquals(10.0, first.getBestSessionRFD(), 0);
        assertEquals(51, db.getAllSessions().size());

        List<Session> sorted = db.getSortedSessions();
        // The sorted list is capped at 50 and runs highest first: Session 51 leads, Session 2 is
        // last and Session 1, the lowest, is left out.
        assertEquals(50, sorted.size());
        assertEquals("Session 51", sorted.get(0).getName());
        assertEquals("Session 2", sorted.get(49).getName());

        first.setName("Renamed");
        // updateSession returns the number of rows it changed, here 1.
        assertEquals(1, db.updateSession(first));
        assertEquals("Renamed", db.getSession(1).getName());
        db.deleteSession(first);
        assertEquals(50, db.getAllSessions().size());
        // A deleted id gives null rather than an exception.
        assertNull(db.getSession(1));
    }

    @Test
    public void calibrationViewModelStoresDevicesAndCalibrations() throws Exception {
        CalibrationViewModel model = new ViewModelProvider(activity).get(CalibrationViewModel.class);
        model.insert(new Device(LEFT));
        model.insert(new Device(RIGHT));
        model.insert(new Calibration(LEFT, 0.0, 300f));
        model.insert(new Calibration(RIGHT, 0.0, 310f));
        model.insert(new Calibration(RIGHT, 5.0, 330f));
        // Flushed before reading so that the five inserts are visible.
        CalibrationTest.flush();
        assertEquals(2, CalibrationTest.value(model.getDevices()).size());
        assertEquals(3, CalibrationTest.value(model.getCalibrations()).size());

        model.deleteCalibrations(RIGHT);
        CalibrationTest.flush();
        // deleteCalibrations(RIGHT) removes both RIGHT rows and leaves LEFT's single row.
        assertEquals(1, CalibrationTest.value(model.getCalibrations()).size());
        assertEquals(0, CalibrationTest.value(model.getCalibrations(RIGHT)).size());

        model.deleteDevice(RIGHT);
        CalibrationTest.flush();
        assertNull(CalibrationTest.value(model.getSavedDevice(RIGHT)));

        // The menu item clears every calibration, including LEFT's remaining one.
        shadowOf(activity).clickMenuItem(R.id.calibrate_delete_button);
        CalibrationTest.flush();
        assertEquals(0, CalibrationTest.value(model.getCalibrations()).size());

        model.insert(new Calibration(LEFT, 0.0, 300f));
        model.clearDB();
        // clearDB empties both the calibrations and the devices.
        CalibrationTest.flush();
        assertEquals(0, CalibrationTest.value(model.getCalibrations()).size());
        assertEquals(0, CalibrationTest.value(model.getDevices()).size());

        model.insert(new Device(LEFT));
        model.deleteAllDevices();
        CalibrationTest.flush();
        assertEquals(0, CalibrationTest.value(model.getDevices()).size());
    }
}

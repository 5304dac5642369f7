/*
 * Room data access for calibration rows: inserts one row, deletes the rows of one device or of all
 * devices, and offers two LiveData queries, one for all devices and one for a single device.
 */
package com.jaldedex.CircubandApp;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CalibrationDao {

    @Insert
    void insert(Calibration calibration);

    /**
     * Ascending weight puts any 0 kg row first, which the tests rely on when they read index 0.
     */
    @Query("SELECT * FROM calibration ORDER BY kgWeight ASC")
    LiveData<List<Calibration>> getAllCalibrations();

    @Query("SELECT * FROM calibration WHERE deviceId = :deviceId ORDER BY kgWeight ASC")
    LiveData<List<Calibration>> getCalibrations(String deviceId);

    @Query("DELETE FROM calibration WHERE deviceId = :deviceId")
    void delete(String deviceId);

    @Query("DELETE FROM calibration")
    void deleteAll();
}

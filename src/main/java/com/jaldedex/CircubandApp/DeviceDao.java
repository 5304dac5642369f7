/*
 * A Room data-access interface for the device table, giving observable reads of all devices or one
 * device, plus insert and delete by id.
 */
package com.jaldedex.CircubandApp;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DeviceDao {

    @Query("SELECT * from device ORDER BY id ASC")
    LiveData<List<Device>> getAllDevices();

    /**
     * REPLACE makes inserting an existing id overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Device device);

    @Query("DELETE FROM device")
    void deleteAll();

    @Query("DELETE FROM device WHERE id = :id")
    void delete(String id);

    /**
     * Emits null when no row matches, which the calibration screen treats as the device having
     * been deleted.
     */
    @Query("SELECT * FROM device WHERE id = :id")
    LiveData<Device> load(String id);
}

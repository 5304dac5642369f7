/*
 * Declares the Room database that holds the device and calibration tables, at schema version 1
 * with no exported schema. It hands out one lazily built instance and the single-thread executor
 * that DeviceRepository uses for all writes.
 */
package com.jaldedex.CircubandApp;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Room store of devices and their calibrations; one instance for the app.
 */
@Database(entities = {Device.class, Calibration.class}, version = 1, exportSchema = false)
public abstract class DeviceRoomDatabase extends RoomDatabase {
    public abstract DeviceDao deviceDao();
    public abstract CalibrationDao calibrationDao();

    // volatile lets other threads that read the field outside the lock see only a fully built
    // instance.
    private static volatile DeviceRoomDatabase INSTANCE;
    // Writes run here, off the main thread.
    static final ExecutorService databaseWriteExecutor = Executors.newSingleThreadExecutor();

    static DeviceRoomDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (DeviceRoomDatabase.class) {
                if (INSTANCE == null) {
                    // Building from the application context keeps the database from holding onto
                    // whichever activity asked first.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            DeviceRoomDatabase.class, "device_database").build();
                }
            }
        }
        return INSTANCE;
    }
}

package com.jaldedex.CircubandApp;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A known weight, in kg, paired with the capacitance its sensor read under it.
 */
@Entity(tableName = "calibration")
public class Calibration {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String deviceId;
    public Double kgWeight;
    public float capacitance;

    public Calibration(String deviceId, Double kgWeight, float capacitance) {
        this.deviceId = deviceId;
        this.kgWeight = kgWeight;
        this.capacitance = capacitance;
    }
}

package com.jaldedex.CircubandApp;

import android.app.Application;

import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Turns the stored calibrations into the figures GraphFragment needs to convert a capacitance to
 * a weight. The calibrations are kept up to date from the repository's LiveData.
 */
public class GraphViewModel extends AndroidViewModel {
    private LiveData<List<Calibration>> observedCalibrations;
    private List<Calibration> calibrations = new ArrayList<>();
    private Observer<List<Calibration>> calibrationObserver = new Observer<List<Calibration>>() {
        @Override
        public void onChanged(@Nullable List<Calibration> list) {
            calibrations = list;
        }
    };

    public GraphViewModel(Application app) {
        super(app);
        observedCalibrations = new DeviceRepository(app).getAllCalibrations();
        observedCalibrations.observeForever(calibrationObserver);
    }

    @Override
    protected void onCleared() {
        observedCalibrations.removeObserver(calibrationObserver);
    }

    /**
     * The capacitance change per kg of this sensor, the slope of the least squares line through its
     * calibrations; 2.4 while it has fewer than two distinct weights.
     */
    public Double getCalibrationValue(String id) {
        List<Calibration> own = new ArrayList<>();
        HashSet<Double> weights = new HashSet<>();
        for (Calibration calib : calibrations) {
            if (calib.deviceId.equals(id)) {
                own.add(calib);
                weights.add(calib.kgWeight);
            }
        }
        if (weights.size() < 2) {
            return 2.4;
        }
        double meanWeight = 0, meanCapacitance = 0;
        for (Calibration calib : own) {
            meanWeight += calib.kgWeight / own.size();
            meanCapacitance += calib.capacitance / own.size();
        }
        double covariance = 0, variance = 0;
        for (Calibration calib : own) {
            covariance += (calib.kgWeight - meanWeight) * (calib.capacitance - meanCapacitance);
            variance += (calib.kgWeight - meanWeight) * (calib.kgWeight - meanWeight);
        }
        return covariance / variance;
    }

    /**
     * The reading of this sensor's 0 kg calibration, else 0.0.
     */
    public Double getZeroCapacitance(String id) {
        for (Calibration calib : calibrations) {
            if (calib.deviceId.equals(id) && calib.kgWeight == 0.0) {
                return (double) calib.capacitance;
            }
        }
        return 0.0;
    }
}

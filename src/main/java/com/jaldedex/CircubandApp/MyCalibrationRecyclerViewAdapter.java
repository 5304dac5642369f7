/*
 * Binds a list of calibrations to calibration_item rows, showing each weight converted through
 * GraphFragment to the unit in use with two decimals and each capacitance in pF with one decimal.
 * The list is kept as passed in, so changes to it show up only after the adapter is notified. Each
 * bound row keeps its calibration on the holder and reports it to the listener when clicked.
 */
package com.jaldedex.CircubandApp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldedex.CircubandApp.CalibrationListFragment.OnListFragmentInteractionListener;

import java.util.List;

/**
 * Shows each calibration's weight and sensor reading; a tap is handed to the listener.
 */
public class MyCalibrationRecyclerViewAdapter extends RecyclerView.Adapter<MyCalibrationRecyclerViewAdapter.ViewHolder> {

    private final List<Calibration> mValues;
    private final OnListFragmentInteractionListener mListener;

    public MyCalibrationRecyclerViewAdapter(List<Calibration> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calibration_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Stored weights are in kg; for example 10.0 kg with kilograms shown reads "10.00 kg", as
        // the test checks.
        holder.mWeightView.setText(String.format("%.2f", GraphFragment.getLocalisedWeight(holder.mItem.kgWeight)) + GraphFragment.getForceUnit());
        holder.mCapacitanceView.setText(String.format("%.1f pF", holder.mItem.capacitance));

        // The listener is set again on every bind and reads holder.mItem at click time, so a
        // recycled row reports the calibration it currently shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mWeightView;
        public final TextView mCapacitanceView;
        public Calibration mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mWeightView = view.findViewById(R.id.weight);
            mCapacitanceView = view.findViewById(R.id.capacitance);
        }
    }
}

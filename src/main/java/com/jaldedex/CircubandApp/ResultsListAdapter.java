package com.jaldedex.CircubandApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for saved sessions. Each row shows a 1-based number, the name, the end time, the best
 * force and the best RFD.
 */
public class ResultsListAdapter extends ArrayAdapter<Session> {

    private final Context context;
    private List<Session> sessions;

    public ResultsListAdapter(Context context, List<Session> sessions) {
        // The resource id is -1 because getView inflates its own layout and never uses the one
        // passed to the superclass.
        super(context, -1, sessions);
        this.context = context;
        this.sessions = sessions;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        //LayoutInflater used to inflate xml layout file
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call; convertView is not reused.
        View sessionView = inflater.inflate(R.layout.list_item, parent, false);

        //Set the text for the number of the item
        TextView numberText = sessionView.findViewById(R.id.number);
        // Positions are 0-based, so the first row shows "1".
        numberText.setText(String.valueOf(position + 1));

        //Set the text for the name of the item
        TextView nameText = sessionView.findViewById(R.id.firstLine);
        nameText.setText(sessions.get(position).getName());

        //Set the text for the datetime of the item
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, d MMMM yyyy");
        TextView dateText = sessionView.findViewById(R.id.secondLine);
        dateText.setText(sdf.format(sessions.get(position).getEndTime()));

        //Set the text for the best rep value for the item
        TextView valueText = sessionView.findViewById(R.id.forceValue);
        // Locale.ENGLISH keeps a dot as the decimal separator, e.g. 12.3 shows as "12.30".
        valueText.setText(String.format(Locale.ENGLISH, "%.2f",
                 sessions.get(position).getBestSessionRep()));

        //Set the text for the best RFD value for the item
        TextView rfdValueText = sessionView.findViewById(R.id.rfdValue);
        // RFD is shown with no decimals, e.g. 196.4 shows as "196".
        rfdValueText.setText(String.format(Locale.ENGLISH, "%.0f",
                sessions.get(position).getBestSessionRFD()));



        return sessionView;
    }
}

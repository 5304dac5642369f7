/*
 * Lists saved sessions from the database in a ListView. onCreate builds the database handler,
 * onCreateView keeps the inflated view in mView, and onStart calls updateTable, which needs both,
 * so it must not run before onCreateView. The host must implement OnFragmentInteractionListener,
 * and the reference is held only between attach and detach.
 */
package com.jaldedex.CircubandApp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

public class ResultsFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private DatabaseHandler mDbHelper;
    protected View mView;

    public ResultsFragment() {
        // Required empty public constructor
    }

    public static ResultsFragment newInstance() {
        ResultsFragment fragment = new ResultsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        //Create the database helper
        mDbHelper = new DatabaseHandler(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.results_fragment, container, false);

        mView = view;

        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
        updateTable();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Fetches every session and prints it to standard output; the list on screen comes from
        // updateTable instead.
        List<Session> sessions = mDbHelper.getAllSessions();
        System.out.println(sessions);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host activity lacks the callback interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each call queries the sorted sessions and installs a fresh adapter and click listener, so
     * calling it again redraws the list from the database.
     */
    public void updateTable() {
        final ListView resultsList = mView.findViewById(R.id.resultsList);

        List<Session> sessions = mDbHelper.getSortedSessions();
        ResultsListAdapter adapter = new ResultsListAdapter(getContext(), sessions);
        resultsList.setAdapter(adapter);

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Session session = (Session) resultsList.getAdapter().getItem(position);

            }
        });

    }
}

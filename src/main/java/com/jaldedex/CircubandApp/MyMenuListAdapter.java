/*
 * Fills list rows from an array of TableItem entries: getView reuses or inflates the row, copies
 * the item's text and icon visibility into it, and picks a background colour by name, which
 * resourceNameToId turns into a resource id at run time.
 */
package com.jaldedex.CircubandApp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class MyMenuListAdapter extends ArrayAdapter<TableItem> {

    private int resource;
    private Context context;
    //Holds all of the tableItem objects to be presented in the table
    private TableItem[] objects;

    public MyMenuListAdapter(Context context, int resource, TableItem[] objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.objects = objects;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if(v == null){
            // Casts the context to Activity to get its inflater, so the adapter must be built with
            // an Activity, not an application context, or this throws ClassCastException.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            v = layoutInflater.inflate(resource, parent, false);
        }

        TextView textView = v.findViewById(R.id.nameTextView);
        ImageView imageView = v.findViewById(R.id.isConnected);

        TableItem tableItem = objects[position];
        // A null entry leaves the text and icon as the recycled view had them, but still gets the
        // disconnected background.
        if(tableItem != null) {
            textView.setText(tableItem.getMenuText());
            //set the visibility of the view
            imageView.setVisibility(tableItem.getIsConnectedVisibility());

        }
        //set the color
        String colorToUse = (tableItem != null && tableItem.getIsConnected() ? "connectedGreen":"disconnectedConnected" );
        v.setBackgroundResource(resourceNameToId(getContext(), colorToUse,"color"));



        return v;
    }

    //convert string to id
    public static int resourceNameToId( Context context, String resourceName, String resourceType ) {
        // Null or empty names return 0 without a lookup; getIdentifier also returns 0 when no
        // resource of that name and type exists.
        if ( resourceName != null && resourceName.length() > 0 ) {
            return context.getResources().getIdentifier( resourceName, resourceType, context.getPackageName() );
        }
        return 0;
    }

}

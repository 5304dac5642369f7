/*
 * Holds one menu row's text, an integer value and a connected flag, which MyMenuListAdapter reads
 * to fill the row's text, icon visibility and background.
 */
package com.jaldedex.CircubandApp;

import android.view.View;

public class TableItem {


    private String menuText;
    private int value;
    private boolean isConnected;

    public TableItem(String menuText, int value, boolean isConnected) {
        this.menuText = menuText;
        this.value = value;
        this.isConnected = isConnected;
    }

    public Integer getIsConnectedVisibility() {
        // INVISIBLE keeps the icon's space, so row layout does not shift.
        return (isConnected ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean getIsConnected(){
        return this.isConnected;
    }

    /**
     * Renders the value in decimal, e.g. 42 becomes "42".
     */
    public String getValueText() {
        return intToString(value);
    }

    /**
     * Returns the same menuText as getMenuText; there is no separate UUID field.
     */
    public String getUUIDText() {
        return menuText;
    }

    public String getMenuText() {
        return menuText;
    }

    public void setIsConnected(boolean connected){
        this.isConnected = connected;
    }

    public void setMenuText(String uuid){
        this.menuText = uuid;
    }

    public int getValue(){
        return this.value;
    }

    public void setValue(int value){
        this.value = value;
    }




    //converts int to string
    private String intToString(int value){
        return Integer.toString(value);
    }


    /**
     * Joins text and value with one space, e.g. "Band 3".
     */
    @Override
    public String toString(){
        return menuText + " " + value;
    }

}

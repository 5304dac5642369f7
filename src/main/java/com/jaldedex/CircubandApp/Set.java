/*
 * Groups the repetitions recorded under one set number, in the order they were added.
 */
package com.jaldedex.CircubandApp;

import java.util.ArrayList;

public class Set {
    private Integer setNumber;
    private ArrayList<Repetition> reps = new ArrayList<>();

    public Set(Integer setNumber) {
        this.setNumber = setNumber;
    }

    public void addRep(Repetition rep){
        this.reps.add(rep);
    }

    public Repetition getRep(Integer i){
        return this.reps.get(i);
    }

    public int getRepCount() {
        return this.reps.size();
    }

    public Integer getSetNumber() {
        return setNumber;
    }

    /**
     * Returns the live list, not a copy, so changes through it alter this set.
     */
    public ArrayList<Repetition> getReps() {
        return reps;
    }
}

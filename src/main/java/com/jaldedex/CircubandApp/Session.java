package com.jaldedex.CircubandApp;

import android.os.Environment;

import com.csvreader.CsvWriter;
import com.jaldedex.CircubandApp.Repetition.Side;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import static com.jaldedex.CircubandApp.Repetition.Side.LEFT;
import static com.jaldedex.CircubandApp.Repetition.Side.RIGHT;

/**
 * One workout: ordered sets of reps, a rolling list of reps for the graph, and best values kept
 * for each side, for the current set and for the whole session.
 */
public class Session {
    private Integer id;
    private String name;
    private Date startTime;
    private Date endTime;
    private Boolean active = true;
    private MainActivity context;
    private Double bestRFDValue = 0.0;
    private Double bestRepValue = 0.0;

    private ArrayList<Set> sets = new ArrayList<>();  //array list of sets in session
    private ArrayList<Repetition> graphArray = new ArrayList<>();


    //best properties of session
    private Repetition bestRepLeft = new Repetition(0.0, 0L, 0L, Side.NULL);
    private Repetition bestRepRight = new Repetition(0.0, 0L, 0L, Side.NULL);
    private Repetition bestSetRepLeft = new Repetition(0.0, 0L, 0L, Side.NULL);
    private Repetition bestSetRepRight = new Repetition(0.0, 0L, 0L, Side.NULL);

    public Session(MainActivity context) {
        //Create the first set
        sets.add(new Set(1));    //Set the first set of repetitions

        //Add initial values to graph
        for(int i = 1; i < GraphFragment.DOMAIN_SIZE - 2; i++)
        {
            // Fills the graph with DOMAIN_SIZE - 3 zero reps, e.g. 12 when DOMAIN_SIZE is 15, so
            // the graph has a full width from the start.
            graphArray.add(new Repetition(0.0, 0L, 0L, Side.NULL));
        }

        this.context = context;
        this.startTime = new Date();

    }

    /**
     * For sessions loaded from the database. It creates no sets and no graph data, and its context
     * is null.
     */
    public Session(Integer id, String name, Double bestRFDValue, Double bestRepValue, Date startTime, Date endTime) {
        this.id = id;
        this.name = name;
        this.bestRepValue = bestRepValue;
        this.bestRFDValue = bestRFDValue;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Needs at least one set in the list, which only the first constructor creates.
     */
    public void addRep(Repetition rep, Integer setNumber) {

        graphArray.add(rep);    //add rep to the graph

        //if rep.value > best rep, set best rep to rep
        if(rep.getValue() > bestRepValue) {
            bestRepValue = rep.getValue();
        }
        if (rep.getRateOfForceDevelopment() > bestRFDValue) {
            bestRFDValue = rep.getRateOfForceDevelopment();
        }

        // A set number up to the last one goes into the matching existing set. If no set has that
        // number, the rep still counts toward the graph and the best values.
        if(sets.get(sets.size() - 1).getSetNumber() >= setNumber) {
            //It is part of an existing set
            for (Set set : sets) {
                if (Objects.equals(set.getSetNumber(), setNumber)) {
                    set.addRep(rep);       //add rep to its set

                    //Check if rep has better values for correct side than current top rep
                    if(rep.getSide() == LEFT) {
                        if(rep.getValue() > bestSetRepLeft.getValue()) {
                            bestSetRepLeft = rep;
                        }
                    }
                    else if(rep.getSide() == RIGHT) {
                        if(rep.getValue() > bestSetRepRight.getValue())
                        {
                            bestSetRepRight = rep;
                        }
                    }
                }
            }
        }
        else {
            //create new set and add to set arrayList
            sets.add(new Set(setNumber));   //create the new set
            sets.get(sets.size() - 1).addRep(rep);  //add rep to its set

            //The first rep of a new set is the best of that set for its side; the other side has none yet
            if(rep.getSide() == LEFT) {
                bestSetRepLeft = rep;
                bestSetRepRight = new Repetition(0.0, 0L, 0L, Side.NULL);
            }
            else if(rep.getSide() == RIGHT) {
                bestSetRepRight = rep;
                bestSetRepLeft = new Repetition(0.0, 0L, 0L, Side.NULL);
            }
        }

        //Check if rep has better values for correct side than current top rep
        if(rep.getSide() == LEFT) {
            // The starting best reps have 0.0 force and a NaN RFD, so the first rep on a side with
            // positive force replaces them.
            if(rep.getValue() > bestRepLeft.getValue()) {
                bestRepLeft = rep;
            }
        }
        else if(rep.getSide() == RIGHT) {
            if(rep.getValue() > bestRepRight.getValue())
            {
                bestRepRight = rep;
            }
        }
    }

    public List<Repetition> getRepSubArray() {
        // Returns the last 12 reps, or fewer if there are fewer. This is a view backed by
        // graphArray, so adding a rep makes it invalid.
        return graphArray.subList(Math.max(graphArray.size() - 12, 0), graphArray.size());
    }

    //Write an entire session to a CSV file
    public void writeSessiontoCSV() throws IOException {

        //create formatter for file name
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");

        //csv file creation
        File dirFile = new File(Environment.getExternalStorageDirectory(), "/Circuband");
        // The file name is a timestamp to the second. A second export in the same second appends
        // to the same file, because the writer opens in append mode.
        File pathFile = new File(dirFile.getAbsolutePath() +"/" + format.format(new Date()) + "_Circuband_Data.csv");

        //see if directory exists already
        if(!dirFile.exists())
        {
            //make folder
            dirFile.mkdirs();

        }

        //see if file exists already
        if(!pathFile.exists())
        {
            //make file
            pathFile.createNewFile();
        }



        //csv writing
        CsvWriter csv_writer = new CsvWriter(new FileWriter(pathFile, true), ',');
        // Closed in finally, so a failed write does not leave the file open.
        try {
            //Create headers
            csv_writer.write("Force Value");
            csv_writer.write("Band Side");
            csv_writer.write("Rate of Force Development");
            csv_writer.write("Set Number");
            csv_writer.endRecord();  //end of headers

            for(Set set : sets)
            {
                for(Repetition rep: set.getReps())
                {
                    //write the rep to record
                    csv_writer.write(rep.getValue().toString());
                    // Writes the enum name: LEFT, RIGHT or NULL.
                    csv_writer.write(rep.getSide().toString());
                    csv_writer.write(rep.getRateOfForceDevelopment().toString());
                    csv_writer.write(set.getSetNumber().toString());

                    csv_writer.endRecord(); //end its record
                }

            }
            csv_writer.flush();
        } finally {
            csv_writer.close();
        }

    }


    //GETTERS-----------------------------------------------------------------------------------------------

    public Double getBestRepValueLeft() {
        // LIMIT_BEST_REP_TO_SET chooses between the current set's best and the whole session's
        // best. This holds for all four side getters.
        if(GraphFragment.LIMIT_BEST_REP_TO_SET) return this.bestSetRepLeft.getValue();
        else return this.bestRepLeft.getValue();

    }

    public Double getBestRepRateLeft() {
        if(GraphFragment.LIMIT_BEST_REP_TO_SET) return this.bestSetRepLeft.getRateOfForceDevelopment();
        else return this.bestRepLeft.getRateOfForceDevelopment();

    }

    public Double getBestRepValueRight() {
        if(GraphFragment.LIMIT_BEST_REP_TO_SET) return this.bestSetRepRight.getValue();
        else return this.bestRepRight.getValue();

    }

    public Double getBestRepRateRight() {
        if(GraphFragment.LIMIT_BEST_REP_TO_SET) return this.bestSetRepRight.getRateOfForceDevelopment();
        else return this.bestRepRight.getRateOfForceDevelopment();

    }

    public Double getBestSessionRep() {
        return bestRepValue;
    }

    public Double getBestSessionRFD() {
        return bestRFDValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime(){
        return endTime;
    }

    public Integer getID() {
        return id;
    }


    public Boolean isActive() {
        return active;
    }

    public void endSession() {
        this.endTime = new Date();
        this.active = false;
    }

    /**
     * Clears the end time, so getEndTime returns null until endSession is called again.
     */
    public void resumeSession(){
        this.endTime = null;
        this.active = true;
    }
}

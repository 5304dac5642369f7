/*
 * Holds one repetition's peak force, timing and side, and derives its rate of force development
 * once, at construction.
 */
package com.jaldedex.CircubandApp;

public class Repetition {

    public enum Side {LEFT, RIGHT, NULL};

    private Double maxForce = 0.0; //should be in kg
    private Double rateOfForceDevelopment;
    private Long peakTime;
    private Long fullTime;
    private int startSeconds;
    private int endSeconds;
    private Side side;


    public Repetition(Double force, Long peakTime, Long fullTime, Side side) {
        this.maxForce = force;
        this.peakTime = peakTime;
        this.fullTime = fullTime;
        this.side = side;

        // Converts kg to newtons and peak time from ms to s: 10 kg at 500 ms gives 98 N / 0.5 s =
        // 196 N/s. A peakTime of 0 yields Infinity, or NaN when force is also 0.
        double forceN = force * 9.8;
        rateOfForceDevelopment = forceN / (peakTime / 1000.0);
    }

    @Override
    public String toString(){
        return "Repetition{" +
                "maxForce=" + maxForce +
                '}';
    }

    public Double getValue(){
        return this.maxForce;
    }

    public Double getRateOfForceDevelopment() {
        return this.rateOfForceDevelopment;
    }
    public Side getSide() {
        return this.side;
    }
}

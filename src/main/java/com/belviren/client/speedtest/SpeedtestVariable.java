package com.belviren.client.speedtest;

import com.belviren.client.logging.Logger;

import java.util.Random;

/** SpeedTestVariable contains information about a variable and processes it when 
 * getRandomValue is called */
public class SpeedtestVariable {
    private static Logger  log = Logger.getLogger(SpeedtestVariable.class);
    
    private String  name;
    private static final int LOTS_OF_STEPS = 1000000;
    
    private float   minValue;
    private float   maxValue;
    private boolean useExpProb;
    private int     numSteps;
    
    /**
     * Stays 0 until getRandomValue is first called.
     */
    float           currentValue;
    // caches for calculations
    double          logMin;
    double          logMax;
    Random          randomGenerator;
    
    public SpeedtestVariable(String name, float min, float max, boolean useExpProb, int numSteps) {
        this.name = name;
        this.minValue = min;
        this.maxValue = max;
        this.useExpProb = useExpProb;
        // A negative numSteps means LOTS_OF_STEPS, while 0 makes getRandomValue always return the
        // minimum.
        if (numSteps >= 0) {
            this.numSteps = numSteps;
        } else {
            // pick a lot
            this.numSteps = LOTS_OF_STEPS;
        }
        if (this.useExpProb == true) {
            // must be > 0 or can't do a log
            this.logMin = Math.log(this.minValue);
            this.logMax = Math.log(this.maxValue);
            log.info("log min "+logMin+" log max "+logMax+"");
        }
        this.randomGenerator = new Random();
    }
    
    /** Get a random value for the current variable. This takes the minimum
     * value, adds        (maxValue - minValue) / numSteps * (step index)
     * to it and returns it, with the step index chosen randomly (on a log scale
     * if useExpProb is true).  With zero steps the minimum value is returned.
     * @return the new current value
     */
    public float getRandomValue() {
        float value;
        
        if (numSteps == 0) {
            // Use the minimum (steps is actually not used in this case)
            value = minValue;
            currentValue = minValue;
        } else {
            int step = Math.abs(randomGenerator.nextInt()) % numSteps;
            if (this.useExpProb == true) {
                // Steps are even on a log scale, so each step multiplies the value by
                // (max/min)^(1/numSteps). Small values come up more often than on a flat scale.
                double lv = logMin + (step*(this.logMax - this.logMin)/this.numSteps);
                value = (float)Math.exp(lv);
                log.info("lv "+lv+" v "+value+" step "+step);
            } else {
                // step runs from 0 to numSteps-1, so max itself is never reached. For min 2, max
                // 20 and 4 steps, the values are 2, 6.5, 11 and 15.5.
                value = minValue + (step*(this.maxValue - this.minValue)/this.numSteps);
            }
            currentValue = value;
        }
        return value;
    }
    
    /** Get current value for this variable.  Use for getting something back after 
     * calling getRandomValue.
     */
    public float getCurrentValue() {
        return currentValue;
    }
    
    /** Get the name associated with this variable */
    public String getName() {
        return name;
    }

}

/*
 * Computes axis tick positions and finds the extremes of value arrays for graphing. getTickValues
 * routes by value type: dates go to getDateTicks, integers to getIntTicks, times to getTimeTicks,
 * and all other types to getOtherTicks. getTimeTicks hands over to getDateTicks when its largest
 * step is still too fine. Each tick method sizes its step from how many labels fit along the axis.
 * It then fills an array that starts at or below the minimum and runs past the maximum. Every
 * method is static, and no state is kept between calls.
 */
package com.pelnovia.awt.graph;

import java.util.Calendar;
import java.util.Date;

public abstract class DataSetUtilities {
    // value constants
    public static final int TYPE_DATE = -201;
    public static final int TYPE_TIME = -202;
    public static final int TYPE_FLOAT = -203;
    public static final int TYPE_INT = -204;
    
    /////////////////////////////////////////////////////////////////////////
    // getLabelForValue
    /////////////////////////////////////////////////////////////////////////
    
    /**
     * Returns a String representation of the given value.
     */
    public static final String getLabelForValue(double value, int valueType) {
        // The output is Double's standard text form, and valueType does not change it here.
        return String.valueOf(value);
    }
    
    
    /////////////////////////////////////////////////////////////////////////
    // getTickValues
    /////////////////////////////////////////////////////////////////////////
    
    /**
     * Returns the tick values for the given value range and axis size. The
     * valueType selects how the range is broken up: dates, times and integers
     * get their own tick spacing, anything else is treated as a plain number.
     */
    public static final double[] getTickValues(int labelHeight, int axisSize, double minValue,
                                               double maxValue, int valueType) {
        switch (valueType) {
            case TYPE_DATE:
                // Date, integer and time values are rounded to whole longs before tick generation,
                // so fractional milliseconds or fractions of integers are dropped.
                return getDateTicks(Math.round(minValue), Math.round(maxValue), axisSize, labelHeight);
            case TYPE_INT:
                return getIntTicks(Math.round(minValue), Math.round(maxValue), axisSize, labelHeight);
            case TYPE_TIME:
                return getTimeTicks(Math.round(minValue), Math.round(maxValue), axisSize, labelHeight);
            default:
                return getOtherTicks(minValue, maxValue, axisSize, labelHeight);
        }
    }
    
    /**
     * Get ticks spaced by 1, 2 or 5 times a power of 10.
     */
    public static final double[] getOtherTicks(double minValue, double maxValue, 
                                               int axisSize, int labelHeight) {
        int valueStart = 1;
        // valueEnd is the most ticks the axis can hold, allowing labelHeight plus 3 pixels per
        // label; a negative result is clamped to 0.
        int valueEnd = Math.max(0, axisSize/(labelHeight+3));
        int valueFactor = 0;
        double valueRange = maxValue - minValue;
        
        // A zero range would divide into zero steps, so the single value gets one tick on each
        // side.
        if(valueRange == 0) {
            return new double[]{minValue-1, minValue, minValue+1};
        }
        
        // Steps climb 1, 2, 5, 10, 20, 50, … until the range divided by the step is at most
        // valueEnd. Example: min 3, max 47, axis 200, labelHeight 17 gives valueEnd 10; step 1
        // gives 44, step 2 gives 22, step 5 gives 8.8, so the step is 5.
        while(valueRange/(valueStart*Math.pow(10,valueFactor)) > valueEnd) {
            switch(valueStart) {
                case 1:
                    valueStart = 2;
                    break;
                case 2:
                    valueStart = 5;
                    break;
                default:
                    valueStart = 1;
                    valueFactor++;
            }
        }

        // The count is the whole number of steps plus 3, so the ticks still reach past the maximum
        // after the start is moved down. With a range of 44 and a step of 5, that is 8 + 3 = 11
        // ticks.
        double[] d = new double[(int)(valueRange/(valueStart*Math.pow(10, valueFactor))) + 3];

        double currValue;
        if(minValue >= 0) { 
            // Rounds a non-negative minimum down to a multiple of the step: 3 - 3 % 5 = 0, so the
            // ticks run 0, 5, …, 50.
            currValue = minValue - minValue%(valueStart*Math.pow(10,valueFactor));
        }
        else {
            // Java's % keeps the sign of the dividend, so -7 % 5 is -2, and -7 - (-2) = -5 lies
            // above the minimum. Subtracting one more step gives -10, which is below it.
            currValue = minValue - minValue%(valueStart*Math.pow(10,valueFactor)) - (valueStart*Math.pow(10,valueFactor));
        }
        for(int i = 0; i < d.length; i++) {
            d[i] = currValue;
            currValue += valueStart*Math.pow(10,valueFactor);
        }
        
        return d;
    }
    
    
    /**
     * Get integer ticks spaced by 1, 2 or 5 times a power of 10.
     */
    public static final double[] getIntTicks(long minValue, long maxValue, int sizeValue, int labelHeight) {
        int valueStart = 1;
        // Uses the same label spacing as getOtherTicks: labelHeight plus 3 pixels per tick,
        // clamped at 0.
        int valueEnd = Math.max(0, sizeValue/(labelHeight+3));
        int valueFactor = 0;
        double valueRange = maxValue - minValue;
        
        if(valueRange == 0) {
            return new double[]{minValue-1, minValue, minValue+1};
        }
        
        // float the tick range up until its in an acceptable range
        while(valueRange/(valueStart*Math.pow(10,valueFactor)) > valueEnd) {
            switch(valueStart) {
                case 1:
                    valueStart = 2;
                    break;
                case 2:
                    valueStart = 5;
                    break;
                default:
                    valueStart = 1;
                    valueFactor++;
            }
        }

        // Array size is whole steps plus 3 so the ticks can still pass the maximum from the
        // lowered start.
        double[] d = new double[(int)(valueRange/(valueStart*Math.pow(10, valueFactor))) + 3];

        long currValue;
        if(minValue >= 0) { 
            // For a non-negative minimum, floors to a step multiple and rounds the result to a
            // long; min 3 with step 5 gives 0.
            currValue = Math.round(minValue - (minValue%(valueStart*Math.pow(10,valueFactor))));
        }
        else {
            // For a negative minimum, subtracts one step and rounds to a multiple of
            // 10^valueFactor. Example: min -7, step 5, factor 0 gives 1 * round(-12) = -12.
            currValue = Math.round(Math.pow(10,valueFactor)) * Math.round((((1.0*minValue) -
                                              (valueStart*Math.pow(10,valueFactor)))/Math.pow(10,valueFactor)));
        }
        
        for(int i = 0; i < d.length; i++) {
            d[i] = currValue;
            currValue += valueStart*Math.pow(10,valueFactor);
        }
        
        return d;
    }
    
    
    /**
     * Get time ticks from 15 seconds up to 12 hours, falling back to date ticks.
     */
    public static final double[] getTimeTicks(long minValue, long maxValue, int axisSize, int labelHeight) {
        long valueStart = 1;
        // Each time label is given labelHeight plus 5 pixels, a wider slot than the plain numeric
        // spacing.
        int valueEnd = axisSize/(labelHeight+5);
        int valueFactor = 1;
        
        // Integer division by 1000 means any range under one second counts as zero and takes the
        // early return.
        long valueRange = (maxValue - minValue)/1000;     // put in seconds
        if(valueRange == 0) {
            return new double[]{minValue-1, minValue, minValue+1};
        }
        
        // float the tick range, hopefully to a nice (hours) tick range
        while((double)valueRange/(valueStart) > valueEnd) {
            if(valueStart == 1) {
                valueStart = 15;
            }
            else if(valueStart == 15) {
                valueStart = 30;
            }
            else if(valueStart == 30) {
                valueStart = 60;
            }
            else if(valueStart == 60) {
                valueStart = 60*2;
            }
            else if(valueStart == 60*2) {
                valueStart = 60*3;
            }
            else if(valueStart == 60*3) {
                valueStart = 60*4;
            }
            else if(valueStart == 60*4) {
                valueStart = 60*6;
            }
            else if(valueStart == 60*6) {
                valueStart = 60*12;
            }
            else {
                // it'll just be easier to do date tick range where days are the smallest unit
                return getDateTicks(minValue, maxValue, axisSize, labelHeight);
            }
        }

        // The tick count is computed while the step is still in seconds, before it is scaled to
        // milliseconds.
        double[] d = new double[(int)((double)valueRange/(valueStart)) + 3];

        valueStart = valueStart*1000;
        // Aligns the first tick down to a multiple of the step in milliseconds; min 90000 ms with
        // a 240000 ms step starts at 0.
        long currValue = minValue - (minValue%(valueStart));
        for(int i = 0; i < d.length; i++) {
            d[i] = currValue;
            currValue += valueStart;
        }
        
        return d;
    }
    
    
    /**
     * Get date ticks ranging from milliseconds up to several years.
     */
    public static final double[] getDateTicks(long minValue, long maxValue, int axisSize, int labelHeight) {
        // Date labels get labelHeight plus 13 pixels each. When at most one fits, only the two end
        // points are returned.
        long valueEnd = axisSize/(labelHeight+13);
        if(valueEnd <= 1) {
            return new double[]{minValue, maxValue};
        }
        
        long valueStart = 1;
        int valueFactor = 1;
        // tickType names the unit (s milliseconds, S seconds, m minutes, h hours, d days, M
        // months, y years) and valueFactor is how many of that unit make one step. valueStart is
        // the step's approximate length in milliseconds.
        char tickType = 's';
        
        long valueRange = (maxValue - minValue);
        // The ladder runs 1 and 100 ms; 1, 10 and 30 s; 1, 10 and 30 min; 1, 2, 3, 4, 6 and 12 h;
        // 1, 2, 4, 10 and 15 days; 1, 2, 3, 4 and 6 months of 31 days; then whole 365-day years.
        // Example: a 10-day range with valueEnd 10 stops at one day, since 10 is not above 10.
        while((double)valueRange/(valueStart) > valueEnd) {
            if(tickType == 's') {
                if(valueFactor == 1) {
                    valueFactor = 100;
                    valueStart = 100;
                }   
                else {
                    tickType = 'S';
                    valueStart = 1000;
                    valueFactor = 1;
                }
            }
            else if(tickType == 'S') {
                if(valueFactor == 1) {
                    valueFactor = 10;
                    valueStart = 10000;
                }
                else if(valueFactor == 10) {
                    valueFactor = 30;
                    valueStart = 30000;
                }
                else {
                    tickType = 'm';
                    valueStart = 1000*60;
                    valueFactor = 1;
                }
            }
            else if(tickType == 'm') {
                if(valueFactor == 1) {
                    valueFactor = 10;
                    valueStart = 1000*60*10;
                }   
                else if(valueFactor == 10) {
                    valueFactor = 30;
                    valueStart = 1000*60*30;
                }
                else {
                    tickType = 'h';
                    valueStart = 1000*60*60;
                    valueFactor = 1;
                }
            }
            else if(tickType == 'h') {
                if(valueFactor == 1) {
                    valueFactor = 2;
                    valueStart = 1000*60*60*2;
                }
                else if(valueFactor == 2) {
                    valueFactor = 3;
                    valueStart = 1000*60*60*3;
                }
                else if(valueFactor == 3) {
                    valueFactor = 4;
                    valueStart = 1000*60*60*4;
                }
                else if(valueFactor == 4) {
                    valueFactor = 6;
                    valueStart = 1000*60*60*6;
                }
                else if(valueFactor == 6) {
                    valueFactor = 12;
                    valueStart = 1000*60*60*12;
                }
                else {
                    tickType = 'd';
                    valueStart = 1000*60*60*24;
                    valueFactor = 1;
                }
            }
            else if(tickType == 'd') {
                if(valueFactor == 1) {
                    valueFactor = 2;
                    valueStart = 1000l*60l*60l*24l*2l;
                } 
                else if(valueFactor == 2) {
                    valueFactor = 4;
                    valueStart = 1000l*60l*60l*24l*4l;
                }
                else if(valueFactor == 4) {
                    valueFactor = 10;
                    valueStart = 1000l*60l*60l*24l*10l;
                }
                else if(valueFactor == 10) {
                    valueFactor = 15;
                    valueStart = 1000l*60l*60l*24l*15l;
                }
                else {
                    tickType = 'M';
                    // A month is sized as 31 days only to choose the step. The ticks themselves
                    // advance by calendar months further down.
                    valueStart = 1000l*60l*60l*24l*31l;
                    valueFactor = 1;
                }
            }
            else if(tickType == 'M') {
                if(valueFactor == 1) {
                    valueFactor = 2;
                    valueStart = 1000l*60l*60l*24l*31l*2l;
                }
                else if(valueFactor == 2) {
                    valueFactor = 3;
                    valueStart = 1000l*60l*60l*24l*31l*3l;
                }
                else if(valueFactor == 3) {
                    valueFactor = 4;
                    valueStart = 1000l*60l*60l*24l*31l*4l;
                }
                else if(valueFactor == 4) {
                    valueFactor = 6;
                    valueStart = 1000l*60l*60l*24l*31l*6l;
                }
                else {
                    tickType = 'y';
                    valueStart = 1000l*60l*60l*24l*365l;
                    valueFactor = 1;
                }
            }
            else if(tickType == 'y') {
                valueFactor++;
                // Above six months, the number of years grows by one per pass until the tick count
                // fits.
                valueStart = 1000l*60l*60l*24l*365l*valueFactor;
            }
        }

        // Two extra ticks are added beyond the whole steps, with a floor of 3. The 10-day example
        // gives 12 ticks.
        int numTicks = (int)((double)valueRange/(valueStart))+2;
        double d[] = new double[Math.max(3, numTicks)];

        Calendar currValue = Calendar.getInstance();
        // Unlike the other tick methods, the first tick is the minimum itself, not aligned to a
        // step boundary.
        currValue.setTime(new Date(minValue));
        
        long temp = 0;
        for(int i = 0; i < d.length; i++) {
            d[i] = currValue.getTime().getTime();
            
            // One step is taken as valueFactor single-unit moves. For example, 100-millisecond
            // steps add 1 ms a hundred times.
            for(int j = 0; j < valueFactor; j++) {
                if(tickType == 's') {
                    currValue.setTime(new Date(currValue.getTime().getTime()+1));
                }
                else if(tickType == 'S') {
                    currValue.setTime(new Date(currValue.getTime().getTime()+1000));
                }
                else if(tickType == 'm') {
                    currValue.setTime(new Date(currValue.getTime().getTime()+1000*60));
                }
                else if(tickType == 'h') {
                    currValue.setTime(new Date(currValue.getTime().getTime()+1000*60*60));
                }
                else if(tickType == 'd') {
                    currValue.setTime(new Date(currValue.getTime().getTime()+1000*60*60*24));
                }
                else if(tickType == 'M') {
                    temp = currValue.getTime().getTime();
                    // Month steps use Calendar arithmetic, so real month lengths apply instead of
                    // the 31-day estimate. If the add leaves the time earlier than before, a year
                    // is added.
                    currValue.add(Calendar.MONTH, 1);
                    if(temp > currValue.getTime().getTime()) {
                        currValue.add(Calendar.YEAR, 1);
                    }
                }
                else {
                    currValue.add(Calendar.YEAR, 1);
                }
            }
        }
        
        return d;
    }
    
    
    /////////////////////////////////////////////////////////////////////////
    // helper methods
    /////////////////////////////////////////////////////////////////////////
    
    
    public static final double getMinValue(double[] values) {
        // Returns NaN for a null or empty array, and also when every entry is NaN, because min
        // then never leaves its initial NaN.
        if(values == null || values.length <= 0) {
            return Double.NaN;
        }
        
        double min = Double.NaN;
        int i;
        // Finds the first non-NaN entry to seed the minimum. The second loop resumes from that
        // index, skipping the entries already known to be NaN.
        for(i = 0; i < values.length; i++) {
            if(!Double.isNaN(values[i])) {
                min = values[i];
                break;
            }
        }
        
        for(; i < values.length; i++) {
            if(!Double.isNaN(values[i]) && values[i] < min) {
                min = values[i];
            }
        }
        
        return min;
    }
    
    
    /**
     * Mirrors getMinValue: NaN entries are skipped, and the result is NaN for null, empty or
     * all-NaN input.
     */
    public static final double getMaxValue(double[] values) {
        if(values == null || values.length <= 0) {
            return Double.NaN;
        }
        
        double max = Double.NaN;
        int i;
        for(i = 0; i < values.length; i++) {
            if(!Double.isNaN(values[i])) {
                max = values[i];
                break;
            }
        }
        
        for(; i < values.length; i++) {
            if(!Double.isNaN(values[i]) && values[i] > max) {
                max = values[i];
            }
        }
        
        return max;
    }
    
}

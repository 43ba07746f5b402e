package com.pelnovia.awt.graph;

import com.zaltaria.pelnovia.model.CurrencyType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The DataSet stores the data for a set of values for which Graph2D can
 * display a graph.

 */
public class DataSet
{

  /**
   * DATE_TYPE denotes that the values being stored are dates.
   */
  public static final int DATE_TYPE = 1;

  /**
   * CURRENCY_TYPE denotes that the values being stored are currency
   * amounts.
   */
  public static final int CURRENCY_TYPE = 2;

  /**
   * FLOAT_TYPE denotes that the values being stored are floating point
   * numbers.
   */
  public static final int FLOAT_TYPE = 3;

  /**
   * INT_TYPE denotes that the values being stored are integers.
   */
  public static final int INT_TYPE = 4;

  /**
   * TIME_TYPE denotes that the values being stored are time values.
   */
  public static final int TIME_TYPE = 5;

  /**
   * OTHER_TYPE denotes that the values being stored are other.
   */
  public static final int OTHER_TYPE = 6;

  /**
   * DATE_TIME_TYPE denotes that the values being stored are date/time
   * values.
   */
  public static final int DATE_TIME_TYPE = 7;

  /**
   * DAY_INTERVAL denotes that the x-axis interval is in days.
   */
  public static final int DAY_INTERVAL = -1;

  /**
   * WEEK_INTERVAL denotes that the x-axis interval is in weeks.
   */
  public static final int WEEK_INTERVAL = -2;

  /**
   * MONTH_INTERVAL denotes that the x-axis interval is in months.
   */
  public static final int MONTH_INTERVAL = -3;

  /**
   * YEAR_INTERVAL denotes that the x-axis interval is in years.
   */
  public static final int YEAR_INTERVAL = -4;

  /**
   * The arrays to store the y-axis variables.  These can also be accessed
   * externally for convenience and speed.  This array and the xvalues array
   * should be kept in sync as far as length goes at all times.
   */
  public Number [] yvalues;

  /**
   * The arrays to store the x-axis variables.  These can also be accessed
   * externally for convenience and speed.  This array and the yvalues array
   * should be kept in sync as far as length goes at all times.
   */
  public Number [] xvalues;

  private char decimalChar = '.';
  private char commaChar = ',';
  private CurrencyType currencyType;
  private String setName;
  private String [] description = new String[0];
  private int xType;
  private int yType;
  private int sorted = -1;
  private static final int ASCENDING = 1;
  private static final int DESCENDING =2;

  // various format objects
  public static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
  public static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  public static DateFormat dateTimeFormat = new SimpleDateFormat("MM/dd HH:mm");

  /**
   * Instantiates a new DataSet an tells the DataSet how many values will
   * be stored in the set.
   *
   * @param  numValues  The number of values that will be stored in this set.
   * @param  theXType   The data type for the x-values of this set.
   * @param  theYType   The data type for the y-values of this set.
   */
  public DataSet(String name, int numValues, int theXType, int theYType)
  {
    setName = name;
    yvalues = new Number[numValues];
    xvalues = new Number[numValues];
    xType=theXType;
    yType=theYType;
  }


  /**
   * Returns the number of bar graph intervals to display based on the type
   * of interval and the minimum and maximum values of the dataset being
   * graphed.
   * @param xInterval    the type of interval.
   * @param realMinimum  the minimum x value.
   * @param realMaximum  the maximum x value.
   *
   * @return             Returns the number of intervals to display.
   */
  public static int getNumIntervals(int xInterval,Number realMinimum,
                                    Number realMaximum)
  {
    // Positive xInterval is a fixed numeric step; values 0 and below are the calendar interval
    // codes, so 0 falls through here and returns 1 only by accident of the else branch.
    if (xInterval>0) {
      return (int)((realMaximum.doubleValue()-
                    realMinimum.doubleValue())/xInterval);
    } else {
      // Calendar intervals treat the values as epoch milliseconds and count whole days; for
      // example a span of 10 days gives 12 day bars or 3 week bars, the extra 2 covering partial
      // intervals at either end.
      long interval = realMaximum.longValue()-realMinimum.longValue();
      long days = interval/(24*60*60*1000L);
      if (xInterval==DataSet.DAY_INTERVAL) {
        return 2+(int)days;
      } else if (xInterval==DataSet.WEEK_INTERVAL) {
        return 2+(int)days/7;
      } else if (xInterval==DataSet.MONTH_INTERVAL) {
        // Months and years are approximated as 30 and 365 days here, while getBarTicks steps by
        // real calendar months and years, so the bar count and tick dates can drift apart over
        // long spans.
        return 2+(int)days/30;
      } else if (xInterval==DataSet.YEAR_INTERVAL) {
        return 2+(int)days/365;
      }
    }

    // unknown interval type
    return 1;
  }


  /**
   * Types other than currency and the date/time kinds are printed as a truncated long, so
   * fractional FLOAT_TYPE values lose their decimals.
   */
  public String formatValue(Number value,int type)
  {
    if (type==CURRENCY_TYPE) {
      // Needs setCurrency to have been called first; currencyType starts null and formatting a
      // currency value without it throws.
      return currencyType.format(value.longValue(), decimalChar);
    } else if (type==DATE_TYPE) {
      Date dt = new Date(value.longValue());
      // The three date formats are shared static SimpleDateFormat instances, which are not thread
      // safe, so concurrent formatting from several threads can garble output.
      return dateFormat.format(dt);
    } else if (type==TIME_TYPE) {
      Date dt = new Date(value.longValue());
      return timeFormat.format(dt);
    } else if (type==DATE_TIME_TYPE) {
      Date dt = new Date(value.longValue());
      return dateTimeFormat.format(dt);
    }
    return String.valueOf(value.longValue());
  }



  /**
   * Returns a number for each bar tick to display.
   * @param min       the minimum x value.
   * @param num       the number of intervals.
   * @param xInterval the type of interval.
   *
   * @return          Returns a Number array of values for each tick to display.
   */
  public static Number [] getBarTicks(Number min,int num,int xInterval)
  {
    // one more tick than there are intervals
    num=num+1;
    // The tick array keeps the boxed type of min where it can, so callers comparing ticks with
    // values see the same Number subclass.
    Number [] ticks = new Number[num];
    if (xInterval>0) {
      for (int i=0;i<num;i++) {
        if (min instanceof Integer) {
          ticks[i] = min.intValue()+xInterval*i;
        } else if (min instanceof Long) {
          ticks[i] = min.longValue()+xInterval*i;
        } else if (min instanceof Float) {
          ticks[i] = min.floatValue()+xInterval*i;
        } else if (min instanceof Byte) {
          // Byte and short results are cast back and silently wrap on overflow, for example a byte
          // min of 120 with step 10 gives -126 at the second tick.
          ticks[i] = (byte)(min.byteValue()+xInterval*i);
        } else if (min instanceof Short) {
          ticks[i] = (short)(min.shortValue()+xInterval*i);
        } else {
          ticks[i] = min.doubleValue()+xInterval*i;
        }
      }
    } else {
      // Uses the default time zone and locale; ticks start exactly at min rather than at a rounded
      // calendar boundary.
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date(min.longValue()));
      // compute the interval type
      int rollInterval = Calendar.DATE;
      // An unrecognised negative interval code falls back to one-day steps.
      int rollAmount = 1;
      if (xInterval==DataSet.DAY_INTERVAL) {
        rollInterval = Calendar.DATE;
      } else if (xInterval==DataSet.WEEK_INTERVAL) {
        rollInterval = Calendar.DATE;
        rollAmount = 7;
      } else if (xInterval==DataSet.MONTH_INTERVAL) {
        rollInterval = Calendar.MONTH;
      } else if (xInterval==DataSet.YEAR_INTERVAL) {
        rollInterval = Calendar.YEAR;
      }
      for (int i=0;i<num;i++) {
        ticks[i]=cal.getTime().getTime();
        // Calendar.add carries into larger fields, so month steps from the 31st clamp to the
        // month's last day and stay there afterwards.
        cal.add(rollInterval,rollAmount);
      }
    }
    return ticks;
  }

  /**
  * Returns the list of tick marks given the minimum and maximum values
  * on the axis.
  * @param minimum the minimum x or y value.
  * @param maximum the maximum x or y value.
  * @param axesLength the total size of the axis (width or height)
  * @param valueType the type of value to graph
  * @return an array containing the actual tick values.
  */
  public static Number [] getTicks(Number minimum, Number maximum, int axesLength, int valueType, int fontSize)
  {
    // FLOAT_TYPE and OTHER_TYPE both fall through to the decimal power-of-ten ticks.
    if (valueType==DataSet.CURRENCY_TYPE) {
      return getCurrencyTicks(minimum,maximum,axesLength,fontSize);
    } else if (valueType==DataSet.DATE_TYPE) {
      return getDateTicks(minimum,maximum,axesLength,fontSize);
    } else if (valueType==DataSet.TIME_TYPE ||
               valueType==DataSet.DATE_TIME_TYPE) {
      return getTimeTicks(minimum,maximum,axesLength,fontSize);
    } else if (valueType==DataSet.INT_TYPE) {
      return getIntTicks(minimum,maximum,axesLength,fontSize);
    }
    return getOtherTicks(minimum, maximum, axesLength, fontSize);
  }


  /**
  * Returns the list of date tick marks given the minimum and maximum values
  * on the axis.
  * @param minimum the minimum x or y value.
  * @param maximum the maximum x or y value.
  * @param axesLength the total size of the axis (width or height)
  * @return an array containing the actual tick values.
  */
  private static Number [] getDateTicks(Number minimum, Number maximum, int axesLength, int fontSize)
  {
    // Locals startValue and power are unused in this method.
    double startValue = 1E-7;
    // at most one tick mark per label height plus spacing
    int maxNumTicks = axesLength/(fontSize+13);
    int power = 1;
    long difference = maximum.longValue()-minimum.longValue();

    // Too short an axis gives just the two end values, unrounded.
    if (maxNumTicks <= 1) {
      Number [] ticks = new Number[2];
      ticks[0]=minimum;
      ticks[1]=maximum;
      return ticks;
    }

    long increment = 1L;
    char incrementType='s';
    int numToIncrement=1;

    // Steps through ever coarser increments until the span fits into maxNumTicks; the letters name
    // the unit: 's' milliseconds, 'S' seconds, 'm' minutes, 'h' hours, 'd' days, 'M' months, 'y'
    // years.
    while (((double)difference/(double)increment)>maxNumTicks) {
      if (incrementType=='s') {
        if (numToIncrement==1) {
          numToIncrement=100; increment = 100L;
        } else {
          incrementType='S';
          numToIncrement=1;
          increment= 1000L;
        }
      } else if (incrementType=='S') {
        if (numToIncrement==1) {
          numToIncrement=10; increment = 10L*1000L;
        } else if (numToIncrement==10) {
          numToIncrement=30; increment = 30L*1000L;
        } else {
          incrementType='m';
          numToIncrement=1;
          increment=60L*1000L;
        }
      } else if (incrementType=='m') {
        if (numToIncrement==1) {
          numToIncrement=10; increment = 10L*60L*1000L;
        } else if (numToIncrement==10) {
          numToIncrement=30; increment = 30L*60L*1000L;
        } else {
          incrementType='h';
          numToIncrement=1;
          increment=60L*60L*1000L;
        }
      } else if (incrementType=='h') {
        if (numToIncrement==1) {
          numToIncrement=2; increment = 2L*60L*60L*1000L;
        } else if (numToIncrement==2) {
          numToIncrement=3; increment = 3L*60L*60L*1000L;
        } else if (numToIncrement==3) {
          numToIncrement=4; increment = 4L*60L*60L*1000L;
        } else if (numToIncrement==4) {
          numToIncrement=6; increment = 6L*60L*60L*1000L;
        } else if (numToIncrement==6) {
          numToIncrement=12; increment = 12L*60L*60L*1000L;
        } else {
          incrementType='d';
          numToIncrement=1;
          increment=24L*60L*60L*1000L;
        }
      } else if (incrementType=='d') {
        // Day steps go 1, 2, 4, 10 and 15 days before moving on to months.
        if (numToIncrement==1) {
          numToIncrement=2; increment = 2L*24L*60L*60L*1000L; // 2 days
        } else if (numToIncrement==2) {
          numToIncrement=4; increment = 4L*24L*60L*60L*1000L;
        } else if (numToIncrement==4) {
          numToIncrement=10; increment = 10L*24L*60L*60L*1000L;
        } else if (numToIncrement==10) {
          numToIncrement=15; increment = 15L*24L*60L*60L*1000L;
        } else {
          incrementType='M';
          numToIncrement=1;
          // first month is 31
          increment=31L*24L*60L*60L*1000L;
        }

      } else if (incrementType=='M') {
        if (numToIncrement==1) {
          numToIncrement=2; increment = 2L*31L*24L*60L*60L*1000L;  // 2 months
        } else if (numToIncrement==2) {
          numToIncrement=3; increment = 3L*31L*24L*60L*60L*1000L;
        } else if (numToIncrement==3) {
          numToIncrement=4; increment = 4L*31L*24L*60L*60L*1000L;
        } else if (numToIncrement==4) {
          numToIncrement=6; increment = 6L*31L*24L*60L*60L*1000L;
        } else {
          incrementType='y';
          numToIncrement=1;
          increment = 365L*24L*60L*60L*1000L;
        }
      } else if (incrementType=='y') {
        // Years grow one at a time with no upper bound, so a very long span can need many passes
        // but always ends.
        numToIncrement++;
        increment = numToIncrement*365L*24L*60L*60L*1000L;
      }
    }

    // One tick per increment plus extras so the last tick passes maximum; with a 10-day span and
    // 2-day step this allocates 8 ticks.
    Number [] ticks = new Number[2+(int)((double)difference/(double)increment)+1];
    Calendar tick = Calendar.getInstance();
    tick.setTime(new Date(minimum.longValue()));
    long temp=0L;
    for (int i=0;i<ticks.length;i++) {
      ticks[i]=tick.getTime().getTime();
      // Advances one unit numToIncrement times, so the spacing follows the chosen unit instead of
      // the estimated increment.
      for (int j=0;j<numToIncrement;j++) {
        if (incrementType=='s') {
          tick.setTime(new Date(tick.getTime().getTime()+1L));
        } else if (incrementType=='S') {
          tick.setTime(new Date(tick.getTime().getTime()+1000L));
        } else if (incrementType=='m') {
          tick.setTime(new Date(tick.getTime().getTime()+60L*1000L));
        } else if (incrementType=='h') {
          tick.setTime(new Date(tick.getTime().getTime()+60L*60L*1000L));
        } else if (incrementType=='d') {
          tick.setTime(new Date(tick.getTime().getTime()+24L*60L*60L*1000L));
        } else if (incrementType=='M') {
          temp = tick.getTime().getTime();
          // roll changes only the month without carrying into the year; a result earlier than
          // before means the month wrapped from December, so the year is rolled forward by hand.
          tick.roll(Calendar.MONTH, true);
          if (temp>tick.getTime().getTime()) {
            tick.roll(Calendar.YEAR,true);
          }
        } else {
          // Year steps also use roll, which leaves the other fields unchanged.
          tick.roll(Calendar.YEAR,true);
        }
      }
    }
    return ticks;
  }


  /**
  * Returns the list of integer tick marks given the minimum and maximum values
  * on the axis.
  * @param minimum    the minimum x or y value.
  * @param maximum    the maximum x or y value.
  * @param axesLength the total size of the axis (width or height)
  * @return           an array containing the actual tick values.
  */
  private static Number [] getIntTicks(Number minimum,Number maximum,int axesLength,int fontSize) {
    // Local power and startValue only build the step 10^(power-1); starting at 1 means the
    // smallest step is 1.
    long startValue = 1L;
    // at most one tick mark per label height plus spacing
    int maxNumTicks = axesLength/(fontSize+5);
    int power = 1;
    long difference = maximum.longValue()-minimum.longValue();

    // A zero span would never stop the loop from producing one tick, so a fixed three-tick range
    // around the single value is returned; it is boxed as doubles even for integer data.
    if (difference==0) {
      Number [] result = new Number[3];
      result[0]=(double)(minimum.longValue()-1);
      result[1]=(double)minimum.longValue();
      result[2]=(double)(minimum.longValue()+1);
      return result;
    }

    // Picks the smallest power-of-ten step that keeps the tick count within maxNumTicks; a span of
    // 350 with 20 ticks allowed gives a step of 100.
    while (((double)difference/(startValue*Math.pow(10,power-1)))>maxNumTicks) {
      power++;
    }

    Number [] ticks = new Number[2+(int)((double)difference/(startValue*Math.pow(10,power-1)))+1];
    // Starts on a multiple of the step at or below minimum for non-negative values; Java's
    // remainder keeps the sign, so for negative minimum the start lies above minimum, for example
    // -35 with step 10 starts at -30.
    double tick = minimum.doubleValue()-(minimum.doubleValue()%(startValue*Math.pow(10,power-1)));
    for (int i=0;i<ticks.length;i++) {
      ticks[i]=tick;
      tick = tick+(startValue*Math.pow(10,power-1));
    }
    return ticks;
  }


  /**
  * Returns the list of tick marks given the minimum and maximum values
  * on the axis.
  * @param minimum the minimum x or y value.
  * @param maximum the maximum x or y value.
  * @param axesLength the total size of the axis (width or height)
  * @return an array containing the actual tick values.
  */
  private static Number [] getOtherTicks(Number minimum,Number maximum,
                                         int axesLength, int fontSize)
  {
    long startValue = 1L;
    // at most one tick mark per label height plus spacing
    int maxNumTicks = axesLength/(fontSize+5);
    int power = 1;
    // Works in doubles, but the step never goes below 1, so spans under 1 still get unit ticks.
    double difference = maximum.doubleValue()-minimum.doubleValue();

    // Same zero-span fallback as the integer version, one unit either side.
    if (difference==0) {
      Number [] result = new Number[3];
      result[0]=minimum.doubleValue()-1L;
      result[1]=minimum.doubleValue();
      result[2]=minimum.doubleValue()+1L;
      return result;
    }

    while ((difference/(startValue*Math.pow(10,power-1)))>maxNumTicks) {
      power++;
    }

    Number [] ticks = new
    Number[2+(int)(difference/(startValue*Math.pow(10,power-1)))+1];
    double tick =
    minimum.doubleValue()-(minimum.doubleValue()%(startValue*Math.pow(10,
                                                                      power-1)));
    for (int i=0;i<ticks.length;i++) {
      ticks[i]=tick;
      tick = tick+(startValue*Math.pow(10,power-1));
    }
    return ticks;
  }

  /**
  * Returns the list of time tick marks given the minimum and maximum values
  * on the axis.
  * @param minimum the minimum x or y value.
  * @param maximum the maximum x or y value.
  * @param axesLength the total size of the axis (width or height)
  * @return an array containing the actual tick values.
  */
  private static Number [] getTimeTicks(Number minimum,Number maximum, int axesLength, int fontSize)
  {
    long startValue = 1L;
    // at most one tick mark per label height plus spacing
    int maxNumTicks = axesLength/(fontSize+5);
    int power = 1;
    // Time values are epoch milliseconds; the step search runs in whole seconds, so spans under
    // one second count as zero.
    long difference = (maximum.longValue()-minimum.longValue())/1000L;

    if (difference==0) {
      Number [] result = new Number[3];
      result[0]=minimum.longValue()-1L;
      result[1]=minimum.longValue();
      result[2]=minimum.longValue()+1L;
      return result;
    }

    // Steps go 1, 15, 30 seconds, then 1, 2, 3, 4, 6, 12 minutes; anything coarser than 12 minutes
    // is handed to the date tick logic.
    while ((double)difference/(double)startValue > maxNumTicks) {
      if (startValue==1) {
        startValue=15;
      } else if (startValue==15) {
        startValue=30;
      } else if (startValue==30) {
        startValue=60;
      } else if (startValue==60) {
        startValue=120;
      } else if (startValue==120) {
        startValue=180;
      } else if (startValue==180) {
        startValue=240;
      } else if (startValue==240) {
        startValue=360;
      } else if (startValue==360) {
        startValue=720;
      } else {
        return getDateTicks(minimum,maximum,axesLength, fontSize);
      }
    }

    Number [] ticks = new Number[2+(int)((double)difference/(double)startValue)+1];
    // Converts the chosen second step back to milliseconds before aligning the first tick.
    startValue=startValue*1000L;
    // Aligned on the epoch in UTC, so ticks fall on even minutes regardless of time zone, but
    // hour-based display may not line up with local midnight.
    long tick = minimum.longValue()-(minimum.longValue()%startValue);
    for (int i=0;i<ticks.length;i++) {
      ticks[i]=tick;
      tick = tick+(startValue);
    }
    return ticks;
  }

  /**
  * Returns the list of tick marks given the minimum and maximum values
  * on the axis.
  * @param minimum the minimum x or y value.
  * @param maximum the maximum x or y value.
  * @param axesLength the total size of the axis (width or height)
  * @return an array containing the actual tick values.
  */
  private static Number [] getCurrencyTicks(Number minimum, Number maximum, int axesLength, int fontSize)
  {
    // at most one tick mark per label height plus spacing
    int maxNumTicks = axesLength/(fontSize+5);
    // Currency values are long amounts in the currency's smallest unit; the step starts at 10
    // units and stops growing once it passes ten billion even if too many ticks remain.
    long increment = 10L;
    long difference = maximum.longValue()-minimum.longValue();

    int incType = 0;
    while ((difference/increment)>maxNumTicks && increment<10000000000L) {
      if (incType==0) {
        // Rounding keeps steps on a 10, 25, 50, 75, 100 cycle scaled by ten each round, for
        // example 100, 250, 500, 750, 1000.
        increment = Math.round(increment*2.5);
      } else if (incType==1) {
        increment = increment*2L;
      } else if (incType==2) {
        increment = Math.round(increment*1.5);
      } else {
        increment = Math.round(increment*4.0/3.0);
      }
      // the increment steps through 10,25,50,75,100,...
      incType++;
      if (incType==4) {
        incType = 0;
      }
    }

    // A zero span still yields three ticks, because the array size never drops below 3.
    Number [] ticks = new Number[2+(int)(difference/increment)+1];
    long tick;
    if (minimum.longValue()>=0L) {
      tick = minimum.longValue()-(minimum.longValue()%increment);
    } else {
      // Java's remainder is negative for negative minimum, so the extra step down makes the first
      // tick lie at or below minimum; for -35 with step 10 it gives -40.
      tick = minimum.longValue()-(minimum.longValue()%increment)-increment;
    }
    for (int i=0;i<ticks.length;i++) {
      ticks[i]=tick;
      tick = tick+(increment);
    }
    return ticks;
  }

  /**
   * Sets the character used to separate decimal places.
   *
   * @param  ch  the character used to separate decimal places.
   */
  public void setDecimalChar(char ch)
  {
    decimalChar = ch;
  }


  /**
   * Sets the character used to delineate thousands.
   *
   * @param  ch  the character used.
   */
  public void setCommaChar(char ch)
  {
    commaChar = ch;
  }


  /**
   * Sets the currency to use for the values in the set.  This method is used
   * only if the type of values is CURRENCY_TYPE.
   *
   * @param  newCurrencyType  the currency to use for the values in the set.
   */
  public void setCurrency(CurrencyType newCurrencyType)
  {
    currencyType = newCurrencyType;
  }


  /**
   * Returns the data type for the y-values of this set.
   *
   * @return   the data type for the y-values of this set.
   */
  public int getYType()
  {
    return yType;
  }


  /**
   * Returns the data type for the x-values of this set.
   *
   * @return   the data type for the x-values of this set.
   */
  public int getXType()
  {
    return xType;
  }


  /**
   * Sets the data type for the y-values of this set.
   *
   * @param newYType data type for the y-values of this set.
   */
  public void setYType(int newYType)
  {
    yType = newYType;
  }

  /**
   * Sets the data type for the x-values of this set.
   *
   * @param newXType data type for the x-values of this set.
   */
  public void setXType(int newXType)
  {
    xType = newXType;
  }

  /**
   * Returns the name of this set.
   *
   * @return   the name of this set.
   */
  public String getName()
  {
    return setName;
  }


  /**
   * Stores a description for the set.  If the description is more than one
   * line (delimiters being "\n"), then the first line should be a shorter
   * description suitable for a legend.  If only one line is important for the
   * description, then the whole description should be stored in element 0.
   *
   * @param  desc  Array of descriptions, one line in each element.
   */
  public void setDescription(String [] desc)
  {
    description = desc;
  }


  /**
   * Returns a description of this set to be used for informational purposes.
   *
   * @return   Array of descriptions, one line in each element.
   */
  public String [] getDescription()
  {
    return description;
  }


  /**
   * Returns the shorter description of the set, if one is given.  This should
   * be the first line of the longer description.
   *
   * @return   shorter description.
   */
  public String getShortDescription()
  {
    if (description != null && description.length > 0) {
      return description[0];
    } else {
      return "";
    }
  }



  /**
   * Returns the maximum x-value in this set.
   *
   * @return   the maximum x-value in this set.
   */
  public synchronized Number getMaxXValue()
  {
    // An empty set reports 0 as its extent so axis calculation still has a number to work with.
    if (xvalues.length<=0){
      return (Number)0;
    }
    // The sort flag lets this skip the scan; writes to the public arrays after sorting do not
    // clear it, so they can make this answer stale.
    if (sorted==ASCENDING) {
      return xvalues[xvalues.length-1];
    } else if (sorted==DESCENDING) {
      return xvalues[0];
    }
    Number value = xvalues[0];
    for (int i = 1; i < xvalues.length; i++) {
      if (value.doubleValue() < xvalues[i].doubleValue()) {
        value = xvalues[i];
      }
    }
    return value;
  }


  /**
   * Returns the minimum x-value in this set.
   *
   * @return   the minimum x-value in this set.
   */
  public synchronized Number getMinXValue()
  {
    if (xvalues.length<=0){
      return (Number)0;
    }
    if (sorted==ASCENDING) {
      return xvalues[0];
    } else if (sorted==DESCENDING) {
      return xvalues[xvalues.length-1];
    }
    Number value = xvalues[0];
    for (int i = 1; i < xvalues.length; i++) {
      if (value.doubleValue() > xvalues[i].doubleValue()) {
        value = xvalues[i];
      }
    }
    return value;
  }


  /**
   * Returns the maximum y-value in this set.
   *
   * @return   the maximum y-value in this set.
   */
  public synchronized Number getMaxYValue()
  {
    // Y values are never sorted, so the maximum always needs a full scan.
    if (yvalues.length<=0){
      return (Number)0;
    }
    Number value = yvalues[0];
    for (int i = 1; i < yvalues.length; i++) {
      if (value.doubleValue() < yvalues[i].doubleValue()) {
        value = yvalues[i];
      }
    }
    return value;
  }


  /**
   * Returns the minimum y-value in this set.
   *
   * @return   the minimum y-value in this set.
   */
  public synchronized Number getMinYValue()
  {
    if (yvalues.length<=0){
      return (Number)0;
    }
    Number value = yvalues[0];
    for (int i = 1; i < yvalues.length; i++) {
      if (value.doubleValue() > yvalues[i].doubleValue()) {
        value = yvalues[i];
      }
    }
    return value;
  }


  /**
   * Returns the number of values in this set.
   *
   * @return   the number of values in this set.
   */
  public int getNumValues()
  {
    return xvalues.length;
  }


  /**
   * Sorts the values in the set in ascending order of x values.
   *
   */
  public synchronized void sortAscending()
  {
    // The y value at each index moves along with its x value, so pairs stay matched; an empty set
    // calls with last -1 and does nothing.
    quicksortAscending(0,xvalues.length-1);
    sorted=ASCENDING;
  }


  /**
   * Sorts the values in the set in descending order of x values.
   *
   */
  public synchronized void sortDescending()
  {
    quicksortDescending(0,xvalues.length-1);
    sorted=DESCENDING;
  }

  /**
   * Internal method to sort values in ascending order using a recursive
   * quicksort algorithm.
   *
   * @param first First index to sort.
   * @param last Last index to sort.
   */
  private void quicksortAscending(int first,int last)
  {
    if (first<last) {
      int piv_index = partitionAscending(first,last);
      quicksortAscending(first,piv_index-1);
      // Recurses from piv_index, not piv_index+1, because the partition returns the first index of
      // the right half.
      quicksortAscending(piv_index,last);
    }
  }

  /**
   * Internal method sort values in ascending order used as part of the
   * quicksort algorithm.
   *
   * @param first First index to sort.
   * @param last Last index to sort.
   */
  private int partitionAscending(int first, int last)
  {
    Number pivot = xvalues[(first+last)/2];
    // Hoare-style partition on the middle element; both pointers stop on values equal to the
    // pivot, so runs of duplicates are still split and the recursion ends.
    while (first<=last) {
      // Move the pointers in towards each other
      // by incrementing/decrementing
      while (xvalues[first].doubleValue()<pivot.doubleValue()) {
        first++;
      }
      while(xvalues[last].doubleValue()>pivot.doubleValue()) {
        last--;
      }
      if (first<=last)
      {
        // swap values
        Number temp = xvalues[first];
        Number temp2 = yvalues[first];
        xvalues[first]=xvalues[last];
        yvalues[first]=yvalues[last];
        xvalues[last]=temp;
        yvalues[last]=temp2;
        first++;
        last--;
      }
    }
    return first;
  }


  /**
   * Internal method to sort values in descending order using a recursive
   * quicksort algorithm.
   *
   * @param first First index to sort.
   * @param last Last index to sort.
   */
  private void quicksortDescending(int first,int last)
  {
    if (first<last) {
      int piv_index = partitionDescending(first,last);
      quicksortDescending(first,piv_index-1);
      quicksortDescending(piv_index,last);
    }
  }

  /**
   * Internal method to sort values in descending order used as part of the
   * quicksort algorithm.
   *
   * @param first First index to sort.
   * @param last Last index to sort.
   */
  private int partitionDescending(int first, int last)
  {
    Number pivot = xvalues[(first+last)/2];
    while (first<=last) {
      // Move the pointers in towards each other
      // by incrementing/decrementing
      while (xvalues[first].doubleValue()>pivot.doubleValue()) {
        first++;
      }
      while(xvalues[last].doubleValue()<pivot.doubleValue()) {
        last--;
      }
      if (first<=last)
      {
        // swap values
        Number temp = xvalues[first];
        Number temp2 = yvalues[first];
        xvalues[first]=xvalues[last];
        yvalues[first]=yvalues[last];
        xvalues[last]=temp;
        yvalues[last]=temp2;
        first++;
        last--;
      }
    }
    return first;
  }

}

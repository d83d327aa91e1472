/*
 * Turns raw band readings into display values: unit conversions, goal percentages, distance from
 * steps and stride, a sleep-quality score, and sleep states from per-hour movement counts. The
 * four handleToComplete methods take a map already holding every expected slot (hours, days, weeks
 * or months) and a list of hourly records. They place or add each record into the slot it falls
 * in, then return one entry per key, with a placeholder wherever no data landed. They write into
 * the map they are given, and the result follows the map's key iteration order, so the caller sets
 * the ordering through its choice of map.
 */
package com.selmemex.itek.helper;

import static com.selmemex.itek.global.Global.TYPE_SLEEP_AWAKE;
import static com.selmemex.itek.global.Global.TYPE_SLEEP_DEEP;
import static com.selmemex.itek.global.Global.TYPE_SLEEP_LIGHT;

import android.util.Log;

import com.selmemex.itek.been.HistoryDay;
import com.selmemex.itek.been.HistoryHour;
import com.selmemex.itek.been.HistoryMonth;
import com.selmemex.itek.been.HistoryWeek;
import com.selmemex.itek.been.Week;
import com.selmemex.itek.global.Global;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalculateHelper {

    /**
     * Calculate goal percent.
     *
     * @param value Current value.
     * @param goal  Goal value.
     * @return Current value's percent of goal.
     */
    public static double calculateGoalPercent(int value, int goal) {
        double percent = 0;
        // A goal of 0 yields 0 instead of dividing by zero. Example: 2500 of 5000 gives 50.0, and
        // values above the goal give more than 100.
        if (goal != 0) {
            percent = value / (double) goal * 100.0;
        }
        return percent;
    }

    /**
     * Calculate running distance.
     *
     * @param step         The steps of walking or running.
     * @param stride       The striding length of current user.
     * @param distanceUnit The distance unit. [km/mi]
     * @return The distance of walking or running.
     */
    public static double calculateDistance(int step, int stride, int distanceUnit) {
        double distance = 0;

        // Stride is in cm. Example: 1000 steps × 66 cm = 66000 cm = 660 m = 0.66 km.
        if (distanceUnit == Global.TYPE_UNIT_METRIC) {
            // step * stride is int arithmetic and is exact only while the product fits in an int.
            int distance_cm = step * stride;
            double distance_m = distance_cm / 100.0;
            distance = distance_m / 1000.0;
            Log.i("calculateDistance", "distanceUnit:" + distanceUnit + ", step:" + step + ", stride:" + stride + "cm, km:" + distance);
        } else {
            // Converts the stride to inches, multiplies by steps, then inchToMile goes back
            // through cm and km: 1000 steps × 66 cm ≈ 25984 in ≈ 0.66 km ≈ 0.41 mi.
            double distance_inch = step * cmToInch(stride);
            distance = inchToMile(distance_inch);
            Log.i("calculateDistance", "distanceUnit:" + distanceUnit + ", step:" + step + ", stride:" + stride + "cm, mile:" + distance);
        }
        return distance;
    }

    /**
     * Calculate the battery day.
     *
     * @param batteryPercent The battery percent.
     * @return The battery day.
     */
    public static int calculateBatteryDay(int batteryPercent) {
        // Scales the percent linearly onto 7 days and truncates: 100 gives 7, 50 gives 3 (3.5 cut
        // down), and 10 gives 0.
        return (int) (batteryPercent / 100.0 * 7);
    }

    /**
     * Calculate the step distance by height(cm).
     *
     * @param height The current user's height(cm).
     * @return The step distance(cm).
     */
    public static int calculateStepDistance(double height) {
        // Under 145 cm gives 45, 145 up to 165 gives 55, 165 up to 180 gives 65, 180 up to 195
        // gives 75, and 195 and above gives 85; for example, 172 gives 65. A NaN height matches no
        // branch and keeps the initial 65.
        int stepDistance = 65;  // cm

        if (height < 145) {
            stepDistance = 45;  // cm
        } else if (height >= 145 & height < 165) {
            stepDistance = 55;  // cm
        } else if (height >= 165 & height < 180) {
            stepDistance = 65;  // cm
        } else if (height >= 180 & height < 195) {
            stepDistance = 75;  // cm
        } else if (height >= 195) {
            stepDistance = 85;  // cm
        }

        return stepDistance;
    }

    /**
     * Calculate sleep quality. (options)
     */
    public static int calculateSleepQuality(int sleep_deep, int sleep_total, int sleep_move) {
        int sleepQuality = 0;

        // Capping movement at 800 keeps the movement term between 0 and 0.3 for non-negative
        // input.
        if (sleep_move > 800) {
            sleep_move = 800;
        }

        if (sleep_total != 0) {
            // The deep share of the total is weighted 0.7 and tripled, plus 0.3 for low movement,
            // as a percent. Example: deep 120, total 360, move 200 gives (2.1·120/360 +
            // 0.3·600/800)·100 = (0.7 + 0.225)·100 = 92.5, which is capped at 100 and truncated to
            // 92. Because 0.7 * 3 makes the expression double first, sleep_deep / sleep_total is
            // not integer division.
            double sleepQualityD = (0.7 * 3 * sleep_deep / sleep_total + 0.3 * (800 - sleep_move) / 800.0) * 100;
            if (sleepQualityD > 100) {
                sleepQualityD = 100;
            }

            sleepQuality = (int) sleepQualityD;
        }

        return sleepQuality;
    }

    /**
     * Calculate Running Distance Goal (by step and stride).
     *
     * @param step     The steps of walking or running.
     * @param strideCm The striding length of walking or running.
     * @return Distance goal.
     */
    public static double calculateGoalDistance(int step, int strideCm) {
        double dis = 0;
        // Uses the same cm-to-km chain as calculateDistance, then multiplies by 10: 5000 steps ×
        // 66 cm = 330000 cm = 3.3 km, returned as 33.0.
        int distance_cm = step * strideCm;
        double distance_m = distance_cm / 100.0;    // m
        dis = distance_m / 1000.0;
        return dis * 10;
    }

    public static double cmToFeet(double cm) {
        // Uses 0.3048 m per foot: 175 cm gives about 5.74 ft, and feetToCm reverses it.
        double feet = cm / 100.0 / 0.3048;
        return feet;
    }

    public static double feetToCm(double feet) {
        double cm = 100.0 * feet * 0.3048;
        return cm;
    }

    public static double inchToCm(double inch) {
        // Divides by inches per cm: 10 in gives about 25.4 cm.
        return inch / 0.393707;
    }

    public static double cmToInch(double cm) {
        return cm * 0.39370078740157;
    }

    public static double kgToLbs(double kg) {
        // Uses 0.4536 kg per lb: 60 kg gives about 132.3 lbs.
        return kg / 0.4536;
    }

    public static double LbsToKg(double lbs) {
        return lbs * 0.4536;
    }

    public static double kmToMile(double km) {
        // Uses 1.609 km per mile: 10 km gives about 6.215 mi.
        return km / 1.609;
    }

    public static double mileToKm(double mi) {
        return mi * 1.609;
    }

    public static double inchToMile(double inch) {
        // Chains inches to cm, then to km, then to miles through the helpers above.
        return kmToMile(inchToCm(inch) / 100.0 / 1000.0);
    }

    public static boolean isDigital(String str) {
        // Character.isDigit accepts any Unicode decimal digit, not only 0 to 9. The empty string
        // returns true because no character fails, and null returns false.
        if (str != null) {
            char[] nums = str.toCharArray();
            for (char num : nums) {
                if (!Character.isDigit(num)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static int getSleepPattern(int sleepMove) {
        int pattern = TYPE_SLEEP_AWAKE;
        // 0 and 255 are awake (255 is the filler handleToComplete24Hour puts into empty hours), 1
        // to 9 are deep, and 10 to 254 are light; any other value matches no branch and stays
        // awake.
        if (sleepMove == 0 || sleepMove == 255) {
            pattern = TYPE_SLEEP_AWAKE;
        } else if (sleepMove > 0 && sleepMove < 10) {
            pattern = TYPE_SLEEP_DEEP;
        } else if (sleepMove >= 10 && sleepMove < 255) {
            pattern = TYPE_SLEEP_LIGHT;
        }
        return pattern;
    }


    /**
     * Handle HistoryHour list to 24 hour Data.
     *
     * @param hourMap     The hour map(include 0 to 23) .
     * @param historyList_hour The History data list to add to hourMap
     * @return List<HistoryHour> The 24 hour data that include 0 to 23.
     */
    public static List<HistoryHour> handleToComplete24Hour(Map<Calendar, HistoryHour> hourMap, List<HistoryHour> historyList_hour) {
        List<HistoryHour> historyHourList = new ArrayList<HistoryHour>();
        // Only a record whose date equals an existing key replaces that slot. Calendar.equals also
        // compares time zone and calendar settings, so keys must be built the same way as the
        // record dates. Records outside the keys are dropped, and a later record for the same hour
        // wins.
        if (historyList_hour != null && hourMap != null) {
            for (HistoryHour hour : historyList_hour) {
                Calendar cal_hour = hour.getDate();
                if (hourMap.containsKey(cal_hour)) {
                    hourMap.put(cal_hour, hour);
                }
            }

            Set<Calendar> hourSet = hourMap.keySet();
            HistoryHour historyHour_temp;
            for (Calendar calendar : hourSet) {
                historyHour_temp = hourMap.get(calendar);
                if (historyHour_temp == null) {
                    historyHour_temp = new HistoryHour();
                    historyHour_temp.setDate(calendar);
                    // Empty hours get sleepMove 255, so getSleepPattern reads them as awake.
                    historyHour_temp.setSleepMove(255);
                }
                historyHourList.add(historyHour_temp);
            }
            return historyHourList;
        }
        return historyHourList;
    }


    /**
     * Handle HistoryHour to seven day Data.
     *
     * @param weekMap     The week map(include sunday,monday,..saturday) .
     * @param historyHour The History data list to add to weekMap
     * @return List<HistoryDay> The seven day History Data that include sunday to saturday .
     */
    public static List<HistoryDay> handleToCompleteWeek(Map<Calendar, HistoryDay> weekMap, List<HistoryHour> historyHour) {
        List<HistoryDay> historyDateList = new ArrayList<HistoryDay>();

        if (historyHour != null && weekMap != null) {
            for (HistoryHour hour : historyHour) {

                // Works on a copy, so the record's own date is never passed to setDayFormat; the
                // normalised copy is then used as the day key.
                Calendar hour_day = Calendar.getInstance();
                hour_day.setTimeInMillis(hour.getDate().getTimeInMillis());
                hour_day = CalendarHelper.setDayFormat(hour_day);
                if (weekMap.containsKey(hour_day)) {
                    HistoryDay historyDay = weekMap.get(hour_day);
                    // A key mapped to null marks a day with no data yet; its first hour creates
                    // the HistoryDay, and later hours add to it.
                    if (historyDay == null) {
                        historyDay = new HistoryDay();
                        historyDay.setDate(hour_day);
                        historyDay.setBurn(hour.getBurn());
                        historyDay.setStep(hour.getStep());

                        // Every hour adds 20 to exactly one of deep, light or awake, chosen by its
                        // movement code. For example, three deep hours and one light hour give
                        // deep 60 and light 20.
                        int hourSleep = getSleepPattern(hour.getSleepMove());
                        if (hourSleep == TYPE_SLEEP_DEEP) {
                            historyDay.setDeep(20);
                        } else if (hourSleep == TYPE_SLEEP_LIGHT) {
                            historyDay.setLight(20);
                        } else {
                            historyDay.setAwake(20);
                        }
                    } else {
                        historyDay.setBurn(historyDay.getBurn() + hour.getBurn());
                        historyDay.setStep(historyDay.getStep() + hour.getStep());

                        int hourSleep = getSleepPattern(hour.getSleepMove());
                        if (hourSleep == TYPE_SLEEP_DEEP) {
                            historyDay.setDeep(historyDay.getDeep() + 20);
                        } else if (hourSleep == TYPE_SLEEP_LIGHT) {
                            historyDay.setLight(historyDay.getLight() + 20);
                        } else {
                            historyDay.setAwake(historyDay.getAwake() + 20);
                        }

                    }
                    weekMap.put(hour_day, historyDay);
                }
            }

            Set<Calendar> daySet = weekMap.keySet();
            HistoryDay historyDay_temp;
            for (Calendar calendar : daySet) {
                historyDay_temp = weekMap.get(calendar);
                // Days with no hourly record come out as an empty HistoryDay with only the date
                // set.
                if (historyDay_temp == null) {
                    historyDay_temp = new HistoryDay();
                    historyDay_temp.setDate(calendar);
                }
                historyDateList.add(historyDay_temp);
            }
            return historyDateList;
        }
        return historyDateList;
    }


    /**
     * Handle HistoryHour to month Data.
     *
     * @param monthMap         The month map. [key: week, value: HistoryWeek].
     * @param historyList_hour The history hour list to handle [step, burn, sleep, sleepList].
     * @return List<HistoryWeek> The history list. [step, burn, sleep, sleepList]
     */
    public static List<HistoryWeek> handleToCompleteMonth(Map<Week, HistoryWeek> monthMap, List<HistoryHour> historyList_hour) {
        List<HistoryWeek> historyList_week = new ArrayList<HistoryWeek>();

        if (monthMap != null && historyList_hour != null) {
            Set<Week> weekSet = monthMap.keySet();

            for (HistoryHour history_hour : historyList_hour) {
                Calendar cal_hour = history_hour.getDate();

                for (Week week_range : weekSet) {
                    Calendar monday_this_week = week_range.getMonday();
                    Calendar monday_next_week = week_range.getNextMonday();

                    // Keeps the hour only when monday_this_week <= hour < monday_next_week. The
                    // loop goes on through every range, so if ranges overlapped, an hour would
                    // count in each.
                    if (!(cal_hour.equals(monday_this_week) || cal_hour.after(monday_this_week))
                            || !cal_hour.before(monday_next_week)) {
                        continue;
                    }

                    // calculate logic
                    HistoryWeek week = monthMap.get(week_range);
                    // Unlike the week method, sleep counts 1 per hour and only for deep or light
                    // hours, and each such hour is also logged via addSleepDate. Burn and step are
                    // summed for every hour in range.
                    if (week == null) {
                        week = new HistoryWeek();
                        week.setDate(monday_this_week);

                        week.setBurn(history_hour.getBurn());
                        week.setStep(history_hour.getStep());

                        int hourSleep = getSleepPattern(history_hour.getSleepMove());
                        if (hourSleep == TYPE_SLEEP_DEEP) {
                            week.setDeep(1);
                            week.addSleepDate(cal_hour);
                        } else if (hourSleep == TYPE_SLEEP_LIGHT) {
                            week.setLight(1);
                            week.addSleepDate(cal_hour);
                        }
                    } else {
                        week.setBurn(week.getBurn() + history_hour.getBurn());
                        week.setStep(week.getStep() + history_hour.getStep());

                        int hourSleep = getSleepPattern(history_hour.getSleepMove());
                        if (hourSleep == TYPE_SLEEP_DEEP) {
                            week.setDeep(week.getDeep() + 1);
                            week.addSleepDate(cal_hour);
                        } else if (hourSleep == TYPE_SLEEP_LIGHT) {
                            week.setLight(week.getLight() + 1);
                            week.addSleepDate(cal_hour);
                        }
                    }
                    // Writing back stores a newly created HistoryWeek; for an existing one, it
                    // re-puts the same object.
                    monthMap.put(week_range, week);
                }
            }

            HistoryWeek history_week;
            for (Week week : weekSet) {
                history_week = monthMap.get(week);
                // Weeks with no hour in range come out as an empty HistoryWeek dated to their
                // Monday.
                if (history_week == null) {
                    history_week = new HistoryWeek();
                    history_week.setDate(week.getMonday());
                }
                historyList_week.add(history_week);
            }

            return historyList_week;
        }
        return historyList_week;
    }

    /**
     * Handle HistoryHour to Year Data.
     *
     * @param yearMap          The year map. [key: first day of one month, value: HistoryMonth].
     * @param historyList_hour The history hour list to handle [step, burn, sleep, sleepList].
     * @return List<HistoryMonth> The history list. [step, burn, sleep, sleepList]
     */
    public static List<HistoryMonth> handleToCompleteYear(Map<Calendar, HistoryMonth> yearMap, List<HistoryHour> historyList_hour) {
        List<HistoryMonth> historyList_month = new ArrayList<HistoryMonth>();

        if (yearMap != null && historyList_hour != null) {
            for (HistoryHour history_hour : historyList_hour) {
                // Null records are skipped. The date is copied before setMonthFormat, so the
                // record's own Calendar is not passed to it.
                if (history_hour == null) {
                    continue;
                }
                Calendar date_month = Calendar.getInstance();
                date_month.setTimeInMillis(history_hour.getDate().getTimeInMillis());
                date_month = CalendarHelper.setMonthFormat(date_month);

                // Hours whose month is not a key are dropped. Counting then follows the week
                // method: 1 per deep or light hour.
                if (yearMap.containsKey(date_month)) {

                    HistoryMonth history_month = yearMap.get(date_month);
                    if (history_month == null) {
                        history_month = new HistoryMonth();
                        history_month.setDate(date_month);

                        history_month.setBurn(history_hour.getBurn());
                        history_month.setStep(history_hour.getStep());

                        int hourSleep = getSleepPattern(history_hour.getSleepMove());
                        if (hourSleep == TYPE_SLEEP_DEEP) {
                            history_month.setDeep(1);
                            // addSleepDate receives the record's own Calendar, not the normalised
                            // month copy.
                            history_month.addSleepDate(history_hour.getDate());
                        } else if (hourSleep == TYPE_SLEEP_LIGHT) {
                            history_month.setLight(1);
                            history_month.addSleepDate(history_hour.getDate());
                        }
                    } else {
                        history_month.setBurn(history_month.getBurn() + history_hour.getBurn());
                        history_month.setStep(history_month.getStep() + history_hour.getStep());

                        int hourSleep = getSleepPattern(history_hour.getSleepMove());
                        if (hourSleep == TYPE_SLEEP_DEEP) {
                            history_month.setDeep(history_month.getDeep() + 1);
                            history_month.addSleepDate(history_hour.getDate());
                        } else if (hourSleep == TYPE_SLEEP_LIGHT) {
                            history_month.setLight(history_month.getLight() + 1);
                            history_month.addSleepDate(history_hour.getDate());
                        }
                    }
                    yearMap.put(date_month, history_month);
                }
            }

            Set<Calendar> keys = yearMap.keySet();

            HistoryMonth history_month;
            for (Calendar month : keys) {
                history_month = yearMap.get(month);
                // Months with no data come out as an empty HistoryMonth with only the date set.
                if (history_month == null) {
                    history_month = new HistoryMonth();
                    history_month.setDate(month);
                }
                historyList_month.add(history_month);
            }

            return historyList_month;
        }
        return historyList_month;
    }


    public static List<Integer> getASCsort(List<Integer> labels) {
        List<Integer> sortList;
        if (labels == null || labels.size() == 0) {
            sortList = new ArrayList<Integer>();
            return sortList;
        }
        // Sorts the caller's list in place in ascending order, then copies it backwards, so the
        // result is descending: input [3, 1, 2] is left as [1, 2, 3], and [3, 2, 1] is returned.
        // Null or empty input gives a new empty list.
        Collections.sort(labels);
        sortList = new ArrayList<Integer>();

        for (int i = labels.size() - 1; i > -1; i--) {
            sortList.add(labels.get(i));
        }
        return sortList;
    }
}

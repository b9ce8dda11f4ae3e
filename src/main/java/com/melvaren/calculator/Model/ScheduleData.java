/*
 * Immutable-style holder with public fields; the constructor trims only tour, so a null tour
 * throws NullPointerException.
 */
package com.melvaren.calculator.Model;

public class ScheduleData {

    public String date;
    public String name;
    public String format;
    public String tour;

    public ScheduleData(String date, String name, String format, String tour) {
        this.date = date;
        this.name = name;
        this.format = format;
        this.tour = tour.trim();
    }
}

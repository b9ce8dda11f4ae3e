package com.melvaren.calculator.interfaces;

/**
 * Interface to apply customized filters
 */

public interface FilterCallBacks {
    /**
     * Every filter value arrives as a string; an empty one matches every row.
     */
    void applyFilter(String team1, String team2, String date, String format, String result);
    void clearFilter();
}

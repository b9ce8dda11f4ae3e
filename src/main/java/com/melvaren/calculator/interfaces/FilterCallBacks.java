package com.melvaren.calculator.interfaces;

/**
 * Interface to apply customized filters
 */

public interface FilterCallBacks {
    /**
     * Every filter value arrives as a string, so implementers must parse each one.
     */
    void applyFilter(String revealRadius, String brightness, String contrast, String saturation, String blur);
    void clearFilter();
}

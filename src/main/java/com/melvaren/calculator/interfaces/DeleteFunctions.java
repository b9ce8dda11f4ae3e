package com.melvaren.calculator.interfaces;

import java.util.ArrayList;

public interface DeleteFunctions {
    void rotateAnimation();
    void clearAnimation();
    /**
     * The overs are passed as a list of strings, not one value.
     */
    void updateResult(ArrayList<String> overs);
}

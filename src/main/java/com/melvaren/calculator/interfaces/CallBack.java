/*
 * Declares a one-method callback that takes any number of untyped arguments.
 */
package com.melvaren.calculator.interfaces;

public interface CallBack {
    /**
     * Arguments arrive as an Object array, so caller and handler must agree on their order and
     * types.
     */
    void handleCallBack(Object... args);
}

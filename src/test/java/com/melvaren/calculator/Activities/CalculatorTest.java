/*
 * Drives the Calculator screen through button clicks under Robolectric and checks two text views
 * after each step: edt2 holds the typed expression and edt1 the running or final result. The
 * single test walks one session in order, so each step depends on the state the one before it
 * left.
 */
package com.melvaren.calculator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melvaren.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private Calculator calc;

    /**
     * Clicks each view id in the given order; calc must be set before this is called.
     */
    private void press(int... ids) {
        for (int id : ids) {
            calc.findViewById(id).performClick();
        }
    }

    private String shown(int id) {
        return ((TextView) calc.findViewById(id)).getText().toString();
    }

    @Test
    public void addsAndSubtractsThroughItsButtons() {
        calc = Robolectric.buildActivity(Calculator.class).setup().get();
        assertFalse(calc.findViewById(R.id.buttonAdd).isEnabled());
        assertFalse(calc.findViewById(R.id.buttonSub).isEnabled());

        // The running result counts only completed terms, so "12+3-5" shows 15: the pending "-5"
        // is applied only on "=", which then gives 10.
        press(R.id.button1, R.id.button2, R.id.buttonAdd, R.id.button3, R.id.buttonSub, R.id.button5);
        assertEquals("12+3-5", shown(R.id.edt2));
        assertEquals("15", shown(R.id.edt1));
        press(R.id.buttonEql);
        assertEquals("10", shown(R.id.edt1));
        assertEquals("10", shown(R.id.edt2));

        // An operator continues from the result; a digit right after "=" starts over.
        press(R.id.buttonAdd, R.id.button4, R.id.buttonEql);
        assertEquals("14", shown(R.id.edt1));
        press(R.id.button7);
        assertEquals("7", shown(R.id.edt2));
        assertEquals("", shown(R.id.edt1));

        // Del drops the last completed term; the text keeps the pending term and ends with the
        // operator of the next one, so what is typed next adds up as shown.
        press(R.id.buttonAdd, R.id.button8, R.id.buttonAdd, R.id.buttonDel);
        assertEquals("+7+", shown(R.id.edt2));
        assertEquals("7", shown(R.id.edt1));
        // After typing "+7+5+21", Del drops the completed 5, leaving "+7+21+" and 7+21 = 28; the 3
        // and "=" that follow give 31.
        press(R.id.button5, R.id.buttonAdd, R.id.button2, R.id.button1, R.id.buttonDel);
        assertEquals("+7+21+", shown(R.id.edt2));
        assertEquals("28", shown(R.id.edt1));
        press(R.id.button3, R.id.buttonEql);
        assertEquals("31", shown(R.id.edt1));

        press(R.id.buttonC);
        assertEquals("", shown(R.id.edt1));
        assertEquals("", shown(R.id.edt2));

        // Back finishes the activity.
        press(R.id.buttonBack);
        assertTrue(calc.isFinishing());
    }
}

/*
 * Runs a small add-and-subtract calculator shown over a transparent parent layout, with a banner
 * ad below. Digit and operator buttons all go through setFullText, which hands the key to
 * onTextChange and then re-enables the operator and equals buttons. onTextChange builds the shown
 * expression and the pending term, and calculate() folds the pending term into values and writes
 * the sum. The enabled state of buttonEqual doubles as a flag: calculate() turns it off, and a
 * digit typed while it is off and the expression ends in no sign starts a new calculation through
 * buttonC. Each button listener then adjusts the enabled buttons after the shared path has run.
 */
package com.melvaren.calculator.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.R;

import java.util.ArrayList;

/**
 * Add/subtract calculator. tvExpression shows the typed expression and tvTotal the running total.
 * Completed terms sit in values with their sign; the term being typed is split into termDigits (its
 * digits so far) and termSign (its sign, 1 or -1).
 */
public class Calculator extends AppCompatActivity {

    TextView tvTotal, tvExpression;
    ConstraintLayout parentConstraint, innerConstraint;
    AdView adView;
    LinearLayout llAdView;

    /**
     * Scratch accumulator for calculate(): it is zero between calls and holds a partial sum only
     * while the loop runs.
     */
    Integer calcValue = 0;
    /**
     * Replaced, not cleared, by = and C; = leaves the single total in it, so the next operator
     * continues from the result.
     */
    ArrayList<Integer> values = new ArrayList<>();
    Integer termDigits = 0, termSign = 1;
    AppCompatButton button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, buttonAdd,
            buttonSub, buttonDel, buttonC, buttonEqual, buttonBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        parentConstraint = findViewById(R.id.parentCalcTransparent);
        innerConstraint = findViewById(R.id.innerConstraint);
        button0 = findViewById(R.id.button0);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);
        button5 = findViewById(R.id.button5);
        button6 = findViewById(R.id.button6);
        button7 = findViewById(R.id.button7);
        button8 = findViewById(R.id.button8);
        button9 = findViewById(R.id.button9);
        buttonAdd = findViewById(R.id.buttonAdd);
        buttonSub = findViewById(R.id.buttonSub);
        buttonDel = findViewById(R.id.buttonDel);
        buttonC = findViewById(R.id.buttonC);
        buttonEqual = findViewById(R.id.buttonEql);
        buttonBack = findViewById(R.id.buttonBack);
        tvTotal = findViewById(R.id.edt1);
        tvExpression = findViewById(R.id.edt2);

        // With nothing typed no operator is allowed, so an expression cannot start with a sign;
        // the first digit enables them through setFullText.
        buttonAdd.setEnabled(false);
        buttonSub.setEnabled(false);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullText("1");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullText("2");
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullText("3");
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullText("4");
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullText("5");
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullText("6");
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullText("7");
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullText("8");
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullText("9");
            }
        });

        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullText("0");
            }
        });

        // Tapping the transparent area outside the calculator body closes the screen.
        parentConstraint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Swallow clicks on the calculator body so they don't close the activity
        innerConstraint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String mText = "";
                    if (tvExpression.getText().toString().isEmpty()) {
                        buttonAdd.setEnabled(false);
                        buttonSub.setEnabled(false);
                        buttonEqual.setEnabled(false);
                    } else {
                        // Del removes the last completed term, not one character, commits the
                        // pending term and rebuilds the text from the terms left. Positive terms
                        // get a "+" prefix, negative ones carry their own sign and zeros add
                        // nothing and are left out, so [12, -3, 5] becomes [12, -3] shown as
                        // "+12-3+": the text ends with the "+" of the new term calculate() starts.
                        // On an empty list remove throws, the catch absorbs it, and the buttons
                        // are left as they were.
                        values.remove(values.size() - 1);
                        calculate();
                        tvExpression.setText("");
                        for (int i = 0; i < values.size(); i++) {
                            if (values.get(i) < 0)
                                mText = mText + String.valueOf(values.get(i));
                            else if (values.get(i) > 0)
                                mText = mText + "+" + String.valueOf(values.get(i));
                        }
                        tvExpression.setText(mText + "+");
                    }
                    buttonEqual.setEnabled(true);
                    buttonAdd.setEnabled(true);
                    buttonSub.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setFullText first runs the shared path and enables every button, and the lines
                // after it narrow that: after a plus only a minus, which swaps the sign, or a
                // digit may follow, and = stays off until a digit is typed.
                setFullText("+");
                buttonAdd.setEnabled(false);
                buttonSub.setEnabled(true);
                buttonEqual.setEnabled(false);
            }
        });


        buttonSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of Add: after a minus only a plus, which replaces it, or a digit may
                // follow.
                setFullText("-");
                buttonAdd.setEnabled(true);
                buttonSub.setEnabled(false);
                buttonEqual.setEnabled(false);
            }
        });

        buttonEqual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calculate() commits the pending term and shows the sum, and that sum then
                // becomes the only term, so 12-3 = leaves values [9] and the text "9". Since
                // calculate() turned = off and the text ends in no sign, the next digit starts
                // over, while an operator continues from 9.
                calculate();
                tvExpression.setText("");
                values = new ArrayList<>();
                if (!tvTotal.getText().toString().isEmpty()) {
                    // tvTotal holds what calculate() just wrote, so parseInt gets a plain integer.
                    values.add(Integer.parseInt(tvTotal.getText().toString()));
                    tvExpression.setText(String.valueOf(values.get(0)));
                }
            }
        });

        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning = back on matters when onTextChange calls performClick here: setFullText
                // then re-enters onTextChange, and with = enabled the digit takes the append
                // branch instead of resetting again.
                buttonEqual.setEnabled(true);
                tvTotal.setText("");
                tvExpression.setText("");
                calcValue = 0;
                termDigits = 0;
                termSign = 1;
                values = new ArrayList<>();
            }
        });

        // The banner is added to its container here and loaded in onResume.
        llAdView = findViewById(R.id.llAdViewCalculator);

        adView = new AdView(this, getString(R.string.calculatorAd), AdSize.BANNER_HEIGHT_50);
        llAdView.addView(adView);
    }

    /**
     * Entry point for every key: the key is handled first, then operators and = are enabled; the
     * Add and Sub listeners turn some of them off again right after this returns.
     */
    public void setFullText(String text) {
        onTextChange(text);
        buttonAdd.setEnabled(true);
        buttonSub.setEnabled(true);
        buttonEqual.setEnabled(true);
    }

    /**
     * Applies one key to the pending term and the shown text. An operator commits the pending term
     * through calculate() and sets the sign of the next one; a digit extends the pending term
     * unless the previous result is still showing.
     */
    public void onTextChange(String text) {
        String mText = tvExpression.getText().toString();
        if (text.equalsIgnoreCase("+")) {
            String newText = "";
            buttonAdd.setEnabled(false);
            // Commits what was typed so far: after typing 12, values gains 12 and tvTotal shows
            // 12.
            calculate();

            termDigits = 0;
            termSign = 1;

            // An operator typed right after another replaces the shown sign, so "12-" becomes
            // "12+"; calculate() still appended a 0 term for the empty pending term, which leaves
            // the sum unchanged.
            if (mText.endsWith("+") || mText.endsWith("-")) {
                newText = mText.substring(0, mText.length() - 1);
                newText = newText + text;
                tvExpression.setText(newText);
            } else {
                newText = mText + text;
                tvExpression.setText(newText);
            }
        } else if (text.equalsIgnoreCase("-")) {
            String newText = "";
            buttonEqual.setEnabled(true);
            buttonSub.setEnabled(false);
            calculate();

            termDigits = 0;
            // Digits typed next build a negative term: after "12-", typing 3 makes the pending
            // term -3.
            termSign = -1;

            if (mText.endsWith("+") || mText.endsWith("-")) {
                newText = mText.substring(0, mText.length() - 1);
                newText = newText + text;
                tvExpression.setText(newText);
            } else {
                newText = mText + text;
                tvExpression.setText(newText);
            }
        } else {
            // With = off and no trailing sign, the text is the result left by =, so the digit
            // clears everything through C and is then typed again into the fresh state.
            if (!buttonEqual.isEnabled() && !tvExpression.getText().toString().endsWith("+") && !tvExpression.getText().toString().endsWith("-")) {
                buttonC.performClick();
                setFullText(text);
            } else {
                // Builds the number digit by digit: 12 then 5 gives 12*10+5 = 125.
                termDigits = termDigits * 10 + Integer.parseInt(text);
                String newText = mText + text;
                tvExpression.setText(newText);
            }
        }


    }

    /**
     * Appends the pending signed term, sums all terms into tvTotal and resets the pending term to
     * +0. With values [12], sign -1 and digits 3, it appends -3 and shows 9. Every call adds a
     * term, so calling it with nothing typed appends a 0.
     */
    public void calculate() {
        values.add(termSign * termDigits);
        for (int i = 0; i < values.size(); i++) {
            calcValue = calcValue + values.get(i);
        }
        tvTotal.setText(String.valueOf(calcValue));
        // Resetting here keeps calcValue at zero for the next call's loop, which sums the whole
        // list from the start.
        calcValue = 0;
        termSign = 1;
        termDigits = 0;
        // = stays off until a digit or Del turns it back on; onTextChange reads this state to tell
        // a finished result from an expression being typed.
        buttonEqual.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The banner reloads each time the screen returns; a failure is only printed and the
            // calculator still works.
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(Common.getAdListener()).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner together with the screen.
        if (adView != null) {
            adView.destroy();
        }
    }
}

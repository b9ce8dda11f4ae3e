package com.melvaren.calculator.Model;

/**
 * The worked-out figures of one party row, as text: its commission and its result, each a number
 * or "NA" when it does not apply.
 */
public class PartyRowsData {

    String result;
    String comm;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getComm() {
        return comm;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }
}

/*
 * Holds one session bet row as strings; PartySessFragment parses overs, amount and target as ints,
 * comm as a float percentage, and finalValue's first space-separated token as an int.
 */
package com.melvaren.calculator.Model;

public class SessionData {

    String id;
    String date;
    String overs;
    String amount;
    /**
     * "yes" (case-insensitive) means the bettor wins when the session reaches the target; any
     * other value is handled as "no".
     */
    String call;
    /**
     * May be null or empty while the session is unsettled; when set, only the text before the
     * first space is read as the score.
     */
    String finalValue;  //the final value of that session
    String targetValue;
    String party;
    String comm;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOvers() {
        return overs;
    }

    public void setOvers(String overs) {
        this.overs = overs;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getFinalValue() {
        return finalValue;
    }

    public void setFinalValue(String finalValue) {
        this.finalValue = finalValue;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public String getParty() {
        return party;
    }

    public void setParty(String party) {
        this.party = party;
    }

    public String getComm() {
        return comm;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }
}

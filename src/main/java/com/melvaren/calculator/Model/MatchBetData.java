/*
 * Holds one match bet row as strings, including the amount, odds and commission percentage.
 * Readers parse these values themselves: PartyMatchFragment fills an instance from a cursor, then
 * parses the amount as an int and the odds and commission as floats.
 */
package com.melvaren.calculator.Model;

public class MatchBetData {

    String id;
    String time;
    String amount;
    /**
     * Compared case-insensitively by PartyMatchFragment: "Back" is one side, and any other value
     * is handled as a lay bet.
     */
    String call;
    String odds;
    /**
     * Compared case-insensitively with winTeam to decide whether the bet won; an empty or null
     * winTeam means no winner has been declared yet.
     */
    String favTeam;
    String winTeam;
    String team1amt;
    String team2amt;
    String drawAmt;
    String party;
    /**
     * Commission percentage: PartyMatchFragment divides it by 100 and multiplies by the amount.
     */
    String comm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getOdds() {
        return odds;
    }

    public void setOdds(String odds) {
        this.odds = odds;
    }

    public String getFavTeam() {
        return favTeam;
    }

    public void setFavTeam(String favTeam) {
        this.favTeam = favTeam;
    }

    public String getWinTeam() {
        return winTeam;
    }

    public void setWinTeam(String winTeam) {
        this.winTeam = winTeam;
    }

    public String getTeam1amt() {
        return team1amt;
    }

    public void setTeam1amt(String team1amt) {
        this.team1amt = team1amt;
    }

    public String getTeam2amt() {
        return team2amt;
    }

    public void setTeam2amt(String team2amt) {
        this.team2amt = team2amt;
    }

    public String getDrawAmt() {
        return drawAmt;
    }

    public void setDrawAmt(String drawAmt) {
        this.drawAmt = drawAmt;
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

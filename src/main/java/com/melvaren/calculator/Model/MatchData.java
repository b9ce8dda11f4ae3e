/*
 * Holds one match's fields as plain strings, set and read through getters and setters, with no
 * checks or derived values.
 */
package com.melvaren.calculator.Model;

/**
 * One row of the matches table as text. The teams come from match_name split on " v/s ", date is
 * the time of the match's bet or session, and the comm flags are "on" or "off".
 */
public class MatchData {

    /**
     * Every field is a String, so numeric-looking values such as the id keep exactly the text they
     * were set with.
     */
    String id;
    String team1;
    String team2;
    String format;
    String comment;
    String date;
    /**
     * Both result fields hold whatever text the caller sets; nothing in this class computes or
     * validates them.
     */
    String sessResult;
    String matchResult;
    /**
     * Spelled sesscomm with a lower-case c, and its getter and setter follow that spelling, unlike
     * matchComm.
     */
    String sesscomm;
    String matchComm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeam1() {
        return team1;
    }

    public void setTeam1(String team1) {
        this.team1 = team1;
    }

    public String getTeam2() {
        return team2;
    }

    public void setTeam2(String team2) {
        this.team2 = team2;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSessResult() {
        return sessResult;
    }

    public void setSessResult(String sessResult) {
        this.sessResult = sessResult;
    }

    public String getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(String matchResult) {
        this.matchResult = matchResult;
    }

    public String getSesscomm() {
        return sesscomm;
    }

    public void setSesscomm(String sesscomm) {
        this.sesscomm = sesscomm;
    }

    public String getMatchComm() {
        return matchComm;
    }

    public void setMatchComm(String matchComm) {
        this.matchComm = matchComm;
    }
}

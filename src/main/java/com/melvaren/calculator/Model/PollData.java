/*
 * Holds a date string, a list of match strings, a list of integer selections, a string-to-string
 * map and a string-to-integer map. Each setter stores the caller's list or map reference without
 * copying it, so later changes made by the caller show through the getters.
 */
package com.melvaren.calculator.Model;

import java.util.ArrayList;
import java.util.HashMap;

public class PollData {

    private String date;
    private ArrayList<String> matches;
    private ArrayList<Integer> teamsSelected;
    private HashMap<String, String> teamPlayersMap;
    private HashMap<String, Integer> playersSelected;


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<String> getMatches() {
        return matches;
    }

    public void setMatches(ArrayList<String> matches) {
        this.matches = matches;
    }

    public ArrayList<Integer> getTeamsSelected() {
        return teamsSelected;
    }

    public void setTeamsSelected(ArrayList<Integer> teamsSelected) {
        this.teamsSelected = teamsSelected;
    }

    public HashMap<String, String> getTeamPlayersMap() {
        return teamPlayersMap;
    }

    public void setTeamPlayersMap(HashMap<String, String> teamPlayersMap) {
        this.teamPlayersMap = teamPlayersMap;
    }

    public HashMap<String, Integer> getPlayersSelected() {
        return playersSelected;
    }

    public void setPlayersSelected(HashMap<String, Integer> playersSelected) {
        this.playersSelected = playersSelected;
    }
}

package com.melvaren.calculator.Model;

/**
 * A party, stored by Hawk in the "party_list" list. percent is the commission in percent, and type
 * is "take" or "give".
 */
public class PartyData {

    String name;
    float percent;
    String type;

    public PartyData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

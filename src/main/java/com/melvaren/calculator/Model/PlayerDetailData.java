/*
 * Pairs a name and a value for one side ("your") with a name and a value for the other side
 * ("opp"), plus a free-form type string. Everything is stored as plain strings through getters and
 * setters, with no parsing or checks.
 */
package com.melvaren.calculator.Model;

public class PlayerDetailData {

    private String id;
    private String yourName, oppName;
    private String yourValue, oppValue;
    private String type;



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYourName() {
        return yourName;
    }

    public void setYourName(String yourName) {
        this.yourName = yourName;
    }

    public String getYourValue() {
        return yourValue;
    }

    public void setYourValue(String yourValue) {
        this.yourValue = yourValue;
    }

    public String getOppName() {
        return oppName;
    }

    public void setOppName(String oppName) {
        this.oppName = oppName;
    }

    public String getOppValue() {
        return oppValue;
    }

    public void setOppValue(String oppValue) {
        this.oppValue = oppValue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

package com.melvaren.calculator.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the player_matches table as text, passed to PlayerRatioActivity as the
 * "player_ratio_data" extra. name is "T1 v/s T2", time is "yyyy-MM-dd HH:mm:ss", result is an
 * integer and color is the colour text chosen from the result's sign.
 */
public class PlayerMatchData implements Parcelable {

    String id;
    String name;
    String opponent;
    String format;
    String time;
    String runValue;
    String wicketValue;
    String result;
    String color;

    public PlayerMatchData() {
    }

    /**
     * A match not stored yet: the empty id makes PlayerRatioActivity show the create dialog, and
     * the result and opponent are stored as they are when the match is saved.
     */
    public PlayerMatchData(String name, String format) {
        this.id = "";
        this.name = name;
        this.format = format;
        this.opponent = "OPPONENT";
        this.result = "0";
    }

    protected PlayerMatchData(Parcel in) {
        id = in.readString();
        name = in.readString();
        opponent = in.readString();
        format = in.readString();
        time = in.readString();
        runValue = in.readString();
        wicketValue = in.readString();
        result = in.readString();
        color = in.readString();
    }

    public static final Creator<PlayerMatchData> CREATOR = new Creator<PlayerMatchData>() {
        @Override
        public PlayerMatchData createFromParcel(Parcel in) {
            return new PlayerMatchData(in);
        }

        @Override
        public PlayerMatchData[] newArray(int size) {
            return new PlayerMatchData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(opponent);
        dest.writeString(format);
        dest.writeString(time);
        dest.writeString(runValue);
        dest.writeString(wicketValue);
        dest.writeString(result);
        dest.writeString(color);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpponent() {
        return opponent;
    }

    public void setOpponent(String opponent) {
        this.opponent = opponent;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRunValue() {
        return runValue;
    }

    public void setRunValue(String runValue) {
        this.runValue = runValue;
    }

    public String getWicketValue() {
        return wicketValue;
    }

    public void setWicketValue(String wicketValue) {
        this.wicketValue = wicketValue;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setColor(String color) {
        this.color = color;
    }
}

/*
 * Carries one scheduled match's five text fields and can cross an Intent as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order (date, name, format,
 * tournament, analysis). A parcel is read back by position, so a mismatch would put values into
 * the wrong fields without any error.
 */
package com.melvaren.calculator.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One upcoming match of the remote-config schedule. date is "dd/MM/yyyy", name "T1 v/s T2", and
 * analysis the JSON text of the entry's "an" value (null when it has none).
 */
public class UpcomingData implements Parcelable {

    String date;
    String name;
    String format;
    String tournament;
    /**
     * May be null; Parcel.writeString and readString carry a null through unchanged.
     */
    String analysis;

    public UpcomingData() {
    }

    protected UpcomingData(Parcel in) {
        date = in.readString();
        name = in.readString();
        format = in.readString();
        tournament = in.readString();
        analysis = in.readString();
    }

    /**
     * Android finds this field by its exact name when unparceling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<UpcomingData> CREATOR = new Creator<UpcomingData>() {
        @Override
        public UpcomingData createFromParcel(Parcel in) {
            return new UpcomingData(in);
        }

        @Override
        public UpcomingData[] newArray(int size) {
            return new UpcomingData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(format);
        dest.writeString(tournament);
        dest.writeString(analysis);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getTournament() {
        return tournament;
    }

    public void setTournament(String tournament) {
        this.tournament = tournament;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }
}

/*
 * Lists upcoming matches parsed from the "matches" JSON string in Firebase Remote Config, keeping
 * only entries dated today or later, and can raise an app-update dialog driven by the "update"
 * value. onViewCreated binds the views, computes todayDate and installs the config defaults.
 * onActivityCreated then calls displayData once with whatever config is already active, then
 * getData. getData fetches fresh values 100 ms later, checks "update" and calls displayData again.
 * displayData rebuilds matchesList and a new adapter on every call, comparing each entry against
 * the shared todayDate.
 */
package com.melvaren.calculator.MainFragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melvaren.calculator.Adapters.UpcomingMatchAdapter;
import com.melvaren.calculator.Model.UpcomingData;
import com.melvaren.calculator.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends Fragment {
    UpcomingMatchAdapter adapter;
    RecyclerView recyclerView;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Match dates in the config must follow this day/month/year pattern. The formatter is lenient
     * by default, so single-digit days and months also parse.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
    /**
     * todayDate is set once in onViewCreated and reused on every render. matchDate is overwritten
     * for each JSON entry.
     */
    Date todayDate, matchDate;
    String today;

    TextView noData;
    ArrayList<UpcomingData> matchesList;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_future,container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noData = view.findViewById(R.id.noTourData);
        recyclerView = view.findViewById(R.id.rvUpcoming);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Calendar c=Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The string is not zero-padded, so day 5 of
        // month 3 becomes "5/3/…". Parsing it back through sdf yields midnight of today, which
        // makes the later comparison date-only.
        today = c.get(Calendar.DATE)+"/"+(c.get(Calendar.MONTH) +1)+"/"+c.get(Calendar.YEAR);
        try {
            todayDate = sdf.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults from the XML resource are what getString returns until a fetch has been
        // activated, so the first displayData call shows them.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * Rebuilds the list from the currently active "matches" value, each call starting from an
     * empty list. The views are touched only when the string is a non-empty value other than
     * "not".
     */
    private void displayData(){

        matchesList = new ArrayList<>();
        String matchesDetails = mFirebaseRemoteConfig.getString("matches");
        if(matchesDetails!=null) {
            try {
                // An empty value, or "not" in any letter case, leaves both the list and the
                // no-data view exactly as they were.
                if(!matchesDetails.isEmpty() && !matchesDetails.equalsIgnoreCase("not")) {
                    // A value that is not a JSON array throws here. The catch below then abandons
                    // the whole render, leaving the previous screen state.
                    JSONArray jsonArray = new JSONArray(matchesDetails);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UpcomingData data = new UpcomingData();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // An entry missing a required key is skipped, since getString would throw
                        // and end the whole loop.
                        if (!object.has("date") || !object.has("name") || !object.has("format") || !object.has("tour"))
                            continue;
                        data.setDate(object.getString("date"));

                        try {
                            matchDate = sdf.parse(data.getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // An entry whose date does not parse is skipped.
                            continue;
                        }
                        // Only matches from today onwards are listed
                        if(todayDate.compareTo(matchDate)<=0) {
                            data.setName(object.getString("name"));
                            data.setFormat(object.getString("format"));
                            data.setTournament(object.getString("tour"));
                            // "an" is read only when the object has it.
                            if(object.has("an")){
                                // Entries without "an" keep whatever analysis value UpcomingData
                                // starts with.
                                data.setAnalysis(object.getString("an"));
                            }
                            matchesList.add(data);
                        }
                    }
                    if(matchesList.size()>0) {
                        noData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter is built on each call rather than updating the old one, so
                        // the list always reflects exactly this parse.
                        adapter = new UpcomingMatchAdapter(matchesList, getActivity());
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        noData.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        displayData();
        getData();
    }

    /**
     * Schedules one Remote Config fetch on the current thread's looper after 100 ms; its result
     * may show the update dialog, and the list is then re-rendered.
     */
    private void getData(){
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 3600 is the minimum cache age in seconds, so a fetch within an hour of the
                    // last one can be served from cache instead of the network.
                    mFirebaseRemoteConfig.fetch(3600)
                            .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // After config data is successfully fetched, it must be activated before newly fetched
                                        // values are returned.
                                        mFirebaseRemoteConfig.activate();
                                        final String update = mFirebaseRemoteConfig.getString("update");
                                        try {
                                            // Integer.parseInt ignores a leading zero, so "030500"
                                            // parses to 30500, passes the check and, by its first
                                            // character, is mandatory; "30500" shows the same
                                            // dialog as optional. A non-numeric value throws
                                            // NumberFormatException, which the empty catch
                                            // swallows, so no dialog is shown, but displayData
                                            // still runs.
                                            if (update != null && !update.isEmpty() && Integer.parseInt(update) > 30201) {
                                                // A leading '0' in the update value makes the update mandatory
                                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                                                        .setMessage(R.string.alertAppUpdate)
                                                        .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // For a mandatory update, declining closes every
                                                                // activity in the task and then ends the process.
                                                                if(update.charAt(0)=='0') {
                                                                    getActivity().finishAffinity();
                                                                    System.exit(0);
                                                                }
                                                            }
                                                        })
                                                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                try {
                                                                    String packageName = getActivity().getPackageName();
                                                                    // The market: scheme opens the store app. If no
                                                                    // activity can handle it, ActivityNotFoundException
                                                                    // falls through to the web URL for the same package.
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                                                } catch (ActivityNotFoundException e) {
                                                                    String packageName = getActivity().getPackageName();
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                                                }
                                                                // The exit runs after startActivity has been called,
                                                                // so the store is launched before the app shuts
                                                                // itself down.
                                                                if(update.charAt(0)=='0') {
                                                                    getActivity().finishAffinity();
                                                                    System.exit(0);
                                                                }
                                                            }
                                                        }).create();
                                                // Outside touches cannot dismiss the dialog. A back
                                                // press still cancels it, which reaches the
                                                // OnCancelListener below, so that path is covered as
                                                // well.
                                                alertDialog.setCanceledOnTouchOutside(false);
                                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        if(update.charAt(0)=='0') {
                                                            getActivity().finishAffinity();
                                                            System.exit(0);
                                                        }
                                                    }
                                                });
                                                alertDialog.show();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Runs whether or not the fetch succeeded, re-rendering from
                                    // whatever config values are active at this point.
                                    displayData();
                                }
                            })
                            .addOnFailureListener(getActivity(), new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    displayData();
                                }
                            });
                }
            }, 100);
        }catch (Exception e){
            // Only exceptions raised while posting the Runnable land here. The code inside run
            // executes later, outside this try.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}

/*
 * Provides an admin screen for preparing and publishing app content, revealed after Google sign-in
 * is exchanged for a Firebase Auth session. Analytics form fields are joined into a bracketed text
 * string, and schedule text is turned into JSON; both are copied to the clipboard. Parsing the
 * schedule also fills scheduleDATAList, which a follow-up dialog turns into per-date poll entries
 * that are written to the Realtime Database on a background thread. Tips and news are written to
 * database keys after a counter is read, and the counter is bumped only after the content writes
 * succeed. Two tabs toggle between the analytics and database panels.
 */
package com.melvaren.calculator.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.ScheduleData;
import com.melvaren.calculator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminActivity extends AppCompatActivity {

    private GoogleSignInClient mGoogleSignInClient;
    private TextView tvLogin, tvAnalyze, tvDatabase, tvCreate;
    private FirebaseAuth mAuth;
    private FirebaseUser currentUser;
    private ScrollView svAdmin;
    private RelativeLayout rlAnalytics, rlDB;
    private EditText etTipAdmin, etHeaderAdmin, etContentAdmin, etScheduleAdmin;
    private ImageView ivPostTipAdmin, ivPostNewsAdmin, ivPostScheduleAdmin;
    private FirebaseDatabase database;

    /**
     * Maps each shortened date key to its match names joined by "?"; createPollsList fills it and
     * uploadPolls reads it.
     */
    private HashMap<String, String> map;
    /**
     * Snapshot of map's keys, taken once so uploadPolls can walk them by index across asynchronous
     * callbacks; HashMap gives no particular key order.
     */
    private String[] matchKeys;
    private Gson gson = new GsonBuilder().create();
    /**
     * Replaced on every successful schedule parse and read later by createPollsList on a worker
     * thread, which rewrites each entry's date and name in place.
     */
    private ArrayList<ScheduleData> scheduleDATAList;

    private EditText totalMatches, team1Matches, team2Matches, comment1;
    private EditText team1Bat, team1Bowl, team2Bat, team2Bowl, comment2;
    private EditText groundBat1, groundBat2, percentBat1, percentBat2;
    private EditText comment4;
    /**
     * Rebuilt from an empty string on each Create click, so output from an earlier click never
     * carries over.
     */
    private String analyticsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        tvLogin = findViewById(R.id.tvAdminLogin);
        svAdmin = findViewById(R.id.svAdmin);

        etTipAdmin = findViewById(R.id.etTipAdmin);
        etHeaderAdmin = findViewById(R.id.etHeaderAdmin);
        etContentAdmin = findViewById(R.id.etNewsAdmin);
        etScheduleAdmin = findViewById(R.id.etScheduleAdmin);

        ivPostTipAdmin = findViewById(R.id.ivPostTipAdmin);
        ivPostScheduleAdmin = findViewById(R.id.ivPostScheduleAdmin);
        ivPostNewsAdmin = findViewById(R.id.ivPostNewsAdmin);

        tvAnalyze = findViewById(R.id.tvAnalyzeAdmin);
        tvDatabase = findViewById(R.id.tvDatabase);
        tvCreate = findViewById(R.id.tvCreateAdminAnalytics);
        rlAnalytics = findViewById(R.id.rlAnalytics);
        rlDB = findViewById(R.id.rlDBUpload);

        totalMatches = findViewById(R.id.numberOfMatches);
        team1Matches = findViewById(R.id.team1Matches);
        team2Matches = findViewById(R.id.team2Matches);
        comment1 = findViewById(R.id.commentType1);
        team1Bat = findViewById(R.id.avgBat1team);
        team1Bowl = findViewById(R.id.avgBowl1team);
        team2Bat = findViewById(R.id.avgBat2team);
        team2Bowl = findViewById(R.id.avgBowl2team);
        comment2 = findViewById(R.id.commentType2);
        groundBat1 = findViewById(R.id.avgBat1Ground);
        groundBat2 = findViewById(R.id.avgBat2Ground);
        percentBat1 = findViewById(R.id.percentBat1st);
        percentBat2 = findViewById(R.id.percentBat2nd);
        comment4 = findViewById(R.id.commentType4);

        // Must run after tvLogin and svAdmin are looked up, because it toggles their visibility;
        // it also creates mGoogleSignInClient, which the login click needs.
        googleSignIn();

        // Builds the analytics string from the filled-in sections and copies it to the clipboard
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsData = "";
                // Section 1 needs both team counts. A blank total defaults to 5, so team counts 3
                // and 2 with comment "good form" give {a:[1,5,3,2,good_form]}.
                if (!(Common.isBlank(team1Matches.getText().toString())) && !(Common.isBlank(team2Matches.getText().toString()))) {
                    if (Common.isBlank(totalMatches.getText().toString())) {
                        analyticsData = "{a:[1,5," + team1Matches.getText().toString() + "," + team2Matches.getText().toString();
                    } else {
                        analyticsData = "{a:[1," + totalMatches.getText().toString() + "," + team1Matches.getText().toString() + "," + team2Matches.getText().toString();
                    }
                    if (!(Common.isBlank(comment1.getText().toString())))
                        analyticsData += "," + comment1.getText().toString().replace(" ", "_");
                    analyticsData += "]}";
                }


                // Section 2 is added only when all four averages are filled in; if any is blank,
                // the whole section is skipped.
                if ((!(Common.isBlank(team1Bat.getText().toString()))) && (!(Common.isBlank(team1Bowl.getText().toString()))) && (!(Common.isBlank(team2Bat.getText().toString()))) && (!(Common.isBlank(team2Bowl.getText().toString())))) {
                    // A separating comma is added only when an earlier section produced text, so
                    // the string never starts with a comma.
                    if (!(Common.isBlank(analyticsData))) {
                        analyticsData += ",";
                    }
                    analyticsData += "{a:[2," + team1Bat.getText().toString() + "," + team1Bowl.getText().toString() + "," + team2Bat.getText().toString() + "," + team2Bowl.getText().toString();
                    if (!(Common.isBlank(comment2.getText().toString())))
                        analyticsData += "," + comment2.getText().toString().replace(" ", "_");
                    analyticsData += "]}";
                }

                // Section 3 needs all four ground fields and, unlike sections 1 and 2, takes no
                // comment.
                if (!(Common.isBlank(groundBat1.getText().toString())) && !(Common.isBlank(groundBat2.getText().toString())) && !(Common.isBlank(percentBat1.getText().toString())) && !(Common.isBlank(percentBat2.getText().toString()))) {

                    if (!(Common.isBlank(analyticsData))) {
                        analyticsData += ",";
                    }

                    analyticsData += "{a:[3," + groundBat1.getText().toString() + "," + groundBat2.getText().toString() + "," + percentBat1.getText().toString() + "," + percentBat2.getText().toString() + "]}";
                }

                // Section 4 consists only of its comment, again with spaces turned into
                // underscores.
                if (!(Common.isBlank(comment4.getText().toString()))) {
                    if (!(Common.isBlank(analyticsData))) {
                        analyticsData += ",";
                    }

                    analyticsData += "{a:[4," + comment4.getText().toString().replace(" ", "_") + "]}";
                }

                // Every section was skipped, so there is nothing to copy.
                if (Common.isBlank(analyticsData)) {
                    showToast("Error");
                } else {
                    // Wraps the joined sections, so section 1 alone becomes
                    // an:"[{a:[1,5,3,2,good_form]}]".
                    analyticsData = "an:\"[" + analyticsData + "]\"";
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("analytics", analyticsData);
                    clipboard.setPrimaryClip(clip);
                    showToast("Copied to Clipboard");

                }


            }
        });

        tvAnalyze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlAnalytics.setVisibility(View.VISIBLE);
                rlDB.setVisibility(View.GONE);
            }
        });

        tvDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlAnalytics.setVisibility(View.GONE);
                rlDB.setVisibility(View.VISIBLE);
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // 1234 is the request code that onActivityResult checks before handling the
                // sign-in result.
                startActivityForResult(signInIntent, 1234);
            }
        });

        ivPostScheduleAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is ignored without any message.
                if (!etScheduleAdmin.getText().toString().trim().isEmpty()) {

                    // Schedule input is "|"-separated, four fields per match
                    String[] datas = etScheduleAdmin.getText().toString().split(Pattern.quote("|"));
                    // Each match takes four fields. Eight fields make two matches, while seven are
                    // rejected. String.split drops trailing empty strings, so a trailing "|" does
                    // not change the count.
                    if (datas.length % 4 != 0) {
                        showToast("Something went wrong");
                        return;
                    }

                    ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
                    scheduleDATAList = new ArrayList<>();
                    int i = 0;
                    while (i < datas.length) {
                        // The four consecutive fields are passed to the ScheduleData constructor
                        // in input order.
                        scheduleDATAList.add(new ScheduleData(datas[i], datas[i + 1], datas[i + 2], datas[i + 3]));

                        // Serializes the entry just added with Gson and re-parses it as a
                        // JSONObject, so that the list's toString below prints JSON objects.
                        String json = gson.toJson(scheduleDATAList.get(scheduleDATAList.size() - 1));
                        try {
                            jsonObjectArrayList.add(new JSONObject(json));


                            // The index advances only after a successful parse; on an exception
                            // the handler returns before anything reaches the clipboard.
                            i += 4;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(e.toString());
                            return;
                        }
                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // ArrayList.toString wraps the objects in brackets and separates them with ",
                    // ", giving a JSON array such as [{...}, {...}].
                    ClipData clip = ClipData.newPlainText("schedule", jsonObjectArrayList.toString());
                    clipboard.setPrimaryClip(clip);

                    showToast("Copied to Clipboard");

                    // Both buttons run createPollsList on a new thread, using the scheduleDATAList
                    // just built; "Poll" passes false and "Player+Poll" passes true.
                    new AlertDialog.Builder(AdminActivity.this, R.style.MyDialogTheme).setMessage("Update polls also ??").setPositiveButton("Poll", new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    createPollsList(false);
                                }
                            }).start();
                        }
                    }).setNegativeButton("Player+Poll", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    createPollsList(true);
                                }
                            }).start();
                        }
                    }).create().show();
                }
            }
        });


        // Writes the tip, then increments its counter
        ivPostTipAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!etTipAdmin.getText().toString().trim().isEmpty()) {
                    database = FirebaseDatabase.getInstance();
                    // Reads counter "a" once. Its value is used only after the tip is stored in
                    // "b".
                    database.getReference("a").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            try {
                                // val is captured by the callbacks below. The try only covers
                                // starting the write; the increment runs later in the callback.
                                // A counter never written yet counts from 0.
                                Integer read = dataSnapshot.getValue(Integer.class);
                                int val = read == null ? 0 : read;

                                database.getReference("b").setValue(etTipAdmin.getText().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // The counter write is chained after the tip write
                                        // succeeds, so a failed tip write leaves "a" unchanged; a
                                        // stored 4 becomes 5.
                                        database.getReference("a").setValue(val + 1).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                showToast("Success");
                                            }
                                        });
                                    }
                                });


                            } catch (Exception e) {
                                showToast(e.toString());
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            showToast(databaseError.toString());
                        }
                    });
                }
            }
        });


        // Writes the news header and content, then increments its counter
        ivPostNewsAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!etHeaderAdmin.getText().toString().trim().isEmpty() && !etContentAdmin.getText().toString().trim().isEmpty()) {
                    database = FirebaseDatabase.getInstance();
                    // Same pattern as the tip upload, with "c" as the counter and "d" and "e"
                    // holding the header and content.
                    database.getReference("c").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            try {
                                Integer read = dataSnapshot.getValue(Integer.class);
                                int val = read == null ? 0 : read;

                                database.getReference("d").setValue(etHeaderAdmin.getText().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // Content is written only after the header write succeeds,
                                        // and the counter only after both, so "c" moves from, say,
                                        // 2 to 3 only when both parts are stored.
                                        database.getReference("e").setValue(etContentAdmin.getText().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                database.getReference("c").setValue(val + 1).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        showToast("Success");
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });


                            } catch (Exception e) {
                                // Unlike the tip path, this failure is also recorded with
                                // Crashlytics.
                                FirebaseCrashlytics.getInstance().recordException(e);
                                showToast(e.toString());
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            showToast(databaseError.toString());
                        }
                    });

                }
            }
        });

    }


    private void googleSignIn() {
        // requestIdToken makes the account carry the ID token that firebaseAuthWithGoogle
        // exchanges for a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        currentUser = mAuth.getCurrentUser();
        // With no Firebase user, the login button is shown and the panel hidden; a signed-in user
        // with a different email changes neither view here.
        if (currentUser == null) {
            tvLogin.setVisibility(View.VISIBLE);
            svAdmin.setVisibility(View.GONE);
        } else if (currentUser.getEmail().equalsIgnoreCase("admin@calc.example")) {
            svAdmin.setVisibility(View.VISIBLE);
            tvLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result from the login button's request code is handled; other results just
        // reach the superclass.
        if (requestCode == 1234) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // The email is checked before any Firebase call, so other Google accounts get only
                // a toast.
                if (account.getEmail().equalsIgnoreCase("admin@calc.example"))
                    firebaseAuthWithGoogle(account);
                else showToast("Access Denied");
            } catch (ApiException e) {
                showToast(e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                // Google Sign In failed, update UI appropriately
            }
        }
    }


    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // The second argument, the access token, is passed as null; only the ID token is used.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On success the panel is shown and the login button hidden, matching what
                        // googleSignIn does for an already signed-in admin.
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            currentUser = mAuth.getCurrentUser();
                            svAdmin.setVisibility(View.VISIBLE);
                            tvLogin.setVisibility(View.GONE);
                        } else {
                            String message = String.valueOf(task.getException());
                            showToast(message);
                            FirebaseCrashlytics.getInstance().log(message);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        showToast(e.toString());
                    }
                });
    }

    private void showToast(String msg) {
        // Uses LENGTH_LONG for every message, including exception text.
        Toast.makeText(AdminActivity.this, msg, Toast.LENGTH_LONG).show();
    }


    // Groups match names by date ("dd-mm"), joining matches on the same day with "?"
    private void createPollsList(boolean player) {
        map = new HashMap<>();

        for (int i = 0; i < scheduleDATAList.size(); i++) {
            // Keeps the first five characters of the date with "/" turned into "-", so "dd/mm/..."
            // becomes "dd-mm"; "X v/s Y" becomes "X/Y".
            scheduleDATAList.get(i).date = scheduleDATAList.get(i).date.substring(0, 5).replace("/", "-");
            scheduleDATAList.get(i).name = scheduleDATAList.get(i).name.replace(" v/s ", "/");

            // A second match on the same date is appended with "?", so "X/Y" and "P/Q" on one day
            // give "X/Y?P/Q".
            if (map.containsKey(scheduleDATAList.get(i).date)) {
                String str = map.get(scheduleDATAList.get(i).date) + "?" + scheduleDATAList.get(i).name;
                map.put(scheduleDATAList.get(i).date, str);
            } else {
                map.put(scheduleDATAList.get(i).date, scheduleDATAList.get(i).name);

            }
        }

        // Taken after the map is complete so that the index used by uploadPolls stays stable.
        matchKeys = map.keySet().toArray(new String[map.size()]);
        // Starts the upload chain at the first key; later keys are reached through success
        // callbacks, not through a loop here.
        uploadPolls(0, player);

    }

    // Uploads the poll for each date in turn, moving to the next one after a successful write
    private void uploadPolls(int index, boolean player) {
        // The chain ends with a toast once every key has been written; if a write never succeeds,
        // later dates are not uploaded.
        if (index < matchKeys.length) {
            ArrayList<String> pollEntries = new ArrayList<>();
            pollEntries.add(map.get(matchKeys[index]));
            // Splitting on "/" counts segments across all names: "X/Y" gives 2, adding one "7/7",
            // and "X/Y?P/Q" gives 3 ("X", "Y?P", "Q"), adding two.
            String[] teams = map.get(matchKeys[index]).split("/");
            for (int i = 0; i < teams.length - 1; i++) {
                pollEntries.add("7/7");
            }
            if (player) {
                // Adds two player strings per "7/7" entry: for "X/Y", pollEntries has size 2, so j
                // = (2-1)*2 = 2.
                int j = (pollEntries.size() - 1) * 2;
                for (int i = 0; i < j; i++) {
                    pollEntries.add("3/3/3/3/3/1/1/1/1/1/0/0/0/0/0");

                }
            }

            database = FirebaseDatabase.getInstance();
            // Writes the whole list under poll/<date key>, replacing whatever was stored for that
            // date.
            database.getReference("poll").child((matchKeys[index])).setValue(pollEntries).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Moving to the next index only inside the success callback keeps the writes
                    // strictly one after another.
                    uploadPolls(index + 1, player);
                }
            });
        } else showToast("Check DB");
    }
}

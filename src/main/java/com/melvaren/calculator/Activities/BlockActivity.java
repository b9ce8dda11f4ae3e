/*
 * Full-screen lock that closes the app unless a code flow completes. Leaving always ends the whole
 * process through onBackPressed. makeIntent starts it as the only activity of a new task; its
 * extra, when true, makes onCreate exit at once. Ten taps on the background reveal a code field
 * and submit button and, 100 ms later, fetch and activate Firebase Remote Config, storing "block"
 * and "pwd". Submit then acts on "block": "y" needs the typed code to equal "pwd", "n" needs no
 * code. Both write 1 under "ad_click_count" in Hawk when accepted.
 */
package com.melvaren.calculator.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

public class BlockActivity extends AppCompatActivity
{
    ConstraintLayout parent;
    EditText etCode;
    Button submit;
    /**
     * Background taps so far. It is never reset, so each tap after the tenth repeats the reveal
     * and the fetch.
     */
    int clickCount;
    /**
     * Remote Config values, null until a fetch has been activated.
     */
    String isBlock,pwd;
    FirebaseRemoteConfig remoteConfig;

    /**
     * CLEAR_TASK together with NEW_TASK leaves this activity alone in a fresh task. shouldShutapp
     * true makes it exit as soon as it is created.
     */
    public static Intent makeIntent(Context context, boolean shouldShutapp)
    {
        Intent intent = new Intent(context, BlockActivity.class);
        intent.putExtra("should_shut_app", shouldShutapp);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);
        parent = findViewById(R.id.adBlockParentLayout);
        etCode = findViewById(R.id.etAdBlock);
        submit = findViewById(R.id.buttonAdBlock);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseCrashlytics.getInstance().log("Ad Security active");
        boolean shouldShutApp = getIntent().getBooleanExtra("should_shut_app", false);
        // onBackPressed ends in System.exit, which does not return, so the setup below does not
        // run in this case.
        if(shouldShutApp)
        {
            onBackPressed();
        }
        parent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickCount++;
                // The count is 10 on the tenth tap, so the hidden controls appear from the tenth
                // tap on.
                if(clickCount>9)
                {
                    submit.setVisibility(View.VISIBLE);
                    etCode.setVisibility(View.VISIBLE);
                    // A Handler made without a looper uses the current thread's one, here the main
                    // thread, and runs the fetch 100 ms later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                                remoteConfig.fetch().addOnSuccessListener(new OnSuccessListener<Void>()
                                {
                                    @Override
                                    public void onSuccess(Void unused)
                                    {
                                        // isBlock and pwd stay null until a fetch succeeds, so a
                                        // submit before that lands in the network-message branch.
                                        // The values are read once the fetched ones are active.
                                        remoteConfig.activate().addOnSuccessListener(new OnSuccessListener<Boolean>()
                                        {
                                            @Override
                                            public void onSuccess(Boolean activated)
                                            {
                                                isBlock = remoteConfig.getString("block");
                                                pwd = remoteConfig.getString("pwd");
                                            }
                                        });
                                    }
                                }).addOnFailureListener(new OnFailureListener()
                                {
                                    @Override
                                    public void onFailure(@NonNull Exception e)
                                    {
                                        // A failed fetch closes the app after the message, since
                                        // submit could not be checked.
                                        Toast.makeText(BlockActivity.this, "Check your network connection", Toast.LENGTH_LONG).show();
                                        onBackPressed();
                                    }
                                });
                        }
                    }, 100);
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // "y".equalsIgnoreCase(null) is false, so an unfetched value falls through to the
                // last branch without an exception. The typed code is also compared ignoring case.
                if("y".equalsIgnoreCase(isBlock))
                {
                    if(etCode.getText().toString().equalsIgnoreCase(pwd))
                    {
                        // The value 1 is stored under "ad_click_count" before exiting. A wrong
                        // code exits without writing anything.
                        Hawk.put("ad_click_count",1);
                        Toast.makeText(BlockActivity.this,"Request Submitted",Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                    else
                    {
                        Toast.makeText(BlockActivity.this,"Wrong code",Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                }
                else if("n".equalsIgnoreCase(isBlock))
                {
                    Hawk.put("ad_click_count",1);
                    Toast.makeText(BlockActivity.this,"Request Submitted",Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                else
                {
                    Toast.makeText(BlockActivity.this,"Check your network connection",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Finishes every activity in the task and then ends the process, so back never returns to
        // an earlier screen.
        finishAffinity();
        System.exit(0);
    }
}

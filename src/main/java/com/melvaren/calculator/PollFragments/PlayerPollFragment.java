/*
 * Shows a player poll for one match from the cached poll data: the user picks one player from each
 * team, submits, and then sees each player's share of the votes. onViewCreated reads the match
 * index, loads PollData from Hawk and calls getTeams, which uses cached rosters or fetches both
 * from the "teams" node. getPolls then shows either selectable lists or results, which
 * calculatePolls works out from the day's "poll" node. Paired fetched flags let whichever of two
 * parallel Firebase reads finishes second do the follow-up, and handleCallBack collects the picks
 * made in the lists.
 */
package com.melvaren.calculator.PollFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvaren.calculator.Adapters.PlayerPollAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.PollData;
import com.melvaren.calculator.R;
import com.melvaren.calculator.interfaces.CallBack;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PlayerPollFragment extends Fragment implements CallBack {

    /**
     * Argument key for the selected match index, written by newInstance and read in onViewCreated.
     */
    private static final String SEL_POS="sel_pos";

    private FirebaseDatabase database;
    private TextView noData;
    private RelativeLayout rlParent;
    private RelativeLayout rlLoader;
    private ProgressBar pbLoader;
    private RecyclerView rvFirstTeam;
    private RecyclerView rvSecondTeam;
    private FloatingActionButton fabSubmit;

    /**
     * Loaded from Hawk under "poll_data" and shared by all callbacks; after rosters or picks
     * change it is saved back under the same key.
     */
    private PollData pollData;
    private int matchSelPos;
    /**
     * Player names in list order; each starts as 15 nulls until a roster string is split into it.
     */
    private String[] firstTeamPlayers;
    private String[] secondTeamPlayers;

    private String team1PlayersRaw;
    private String team2PlayersRaw;
    private String firstTeamName;
    private String secondTeamName;

    /**
     * Each listener sets its own flag and checks the other, so only the second of a pair of reads
     * runs the follow-up; both are reset before each pair.
     */
    private boolean team1Fetched;
    private boolean team2Fetched;
    private ArrayList<Integer> votesListTeam1;
    private ArrayList<Integer> votesListTeam2;

    /**
     * -1 means no player picked yet for that team; handleCallBack stores the picked index here.
     */
    private int userPollTeam1=-1;
    private int userPollTeam2=-1;

    /**
     * today is computed once when the fragment is built, as two-digit day and month joined by a
     * dash, and names the child under "poll" that holds that day's counts.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("dd-MM", Locale.US);
    private Date dateObject=new Date();
    private String today= sdf.format(dateObject);

    public PlayerPollFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the index in the arguments Bundle lets Android restore it when it recreates the
     * fragment.
     */
    public static PlayerPollFragment newInstance(int selPos) {
        PlayerPollFragment fragment = new PlayerPollFragment();

        Bundle bundle=new Bundle();
        bundle.putInt(SEL_POS,selPos);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_poll, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noData=view.findViewById(R.id.tvNoPlayerPollsData);
        rlParent=view.findViewById(R.id.rlPlayerPollParent);
        rlLoader=view.findViewById(R.id.playerPollsLoader);
        pbLoader=view.findViewById(R.id.progressBar);
        rvFirstTeam=view.findViewById(R.id.rvTeam1PlayerPoll);
        rvSecondTeam=view.findViewById(R.id.rvTeam2PlayerPoll);
        fabSubmit=view.findViewById(R.id.fabPlayerPolls);

        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        matchSelPos=getArguments().getInt(SEL_POS,0);

        firstTeamPlayers=new String[15];
        secondTeamPlayers=new String[15];
        team1PlayersRaw="";
        team2PlayersRaw="";
        firstTeamName="";
        secondTeamName="";
        // getTeams dereferences pollData at once, so it must already be cached before this
        // fragment is shown.
        pollData=Hawk.get("poll_data");

        rvFirstTeam.setAdapter(null);
        rvSecondTeam.setAdapter(null);

        rvFirstTeam.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSecondTeam.setLayoutManager(new LinearLayoutManager(getContext()));

        fabSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit needs a pick from both teams; the picked indexes are stored per team name
                // and persisted, so getPolls(true) now takes its results branch and adds this
                // user's vote.
                if (userPollTeam1 != -1 && userPollTeam2 != -1) {
                    HashMap<String,Integer> playersSelected=pollData.getPlayersSelected();

                    if (playersSelected==null)
                        playersSelected=new HashMap<>();

                    playersSelected.put(firstTeamName, userPollTeam1);
                    playersSelected.put(secondTeamName, userPollTeam2);
                    pollData.setPlayersSelected(playersSelected);

                    Hawk.put("poll_data", pollData);
                    getPolls(true);
                } else
                    Toast.makeText(requireContext(), "Please select player from both teams", Toast.LENGTH_SHORT).show();
            }
        });

        getTeams();
    }

    private void getTeams() {
        // Match strings take the form "X v/s Y": index 0 gives "X" as the first team and index 1
        // gives "Y" as the second.
        firstTeamName=pollData.getMatches().get(matchSelPos).split(" v/s ")[0];
        secondTeamName=pollData.getMatches().get(matchSelPos).split(" v/s ")[1];

        // The network is used unless both team names already have a cached roster.
        if (pollData.getTeamPlayersMap()==null||(!pollData.getTeamPlayersMap().containsKey(firstTeamName)||!pollData.getTeamPlayersMap().containsKey(secondTeamName))) {
            team2Fetched=false;
            team1Fetched=false;
            changeUiState(View.VISIBLE,false);
            database=FirebaseDatabase.getInstance();
            database.getReference("teams").child(firstTeamName).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A roster is one string of player names separated by "/".
                    team1PlayersRaw=snapshot.getValue(String.class);
                    team1Fetched=true;
                    if (team2Fetched)
                        saveTeam();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // On failure the flag stays false, so saveTeam never runs and the loader shown
                    // for this fetch stays visible.
                    Toast.makeText(Common.appContext,R.string.error,Toast.LENGTH_SHORT).show();
                }
            });
            database.getReference("teams").child(secondTeamName).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    team2PlayersRaw=snapshot.getValue(String.class);
                    team2Fetched=true;
                    if (team1Fetched)
                        saveTeam();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(Common.appContext,R.string.error,Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // The cached path splits with no limit, while the network path in saveTeam caps the
            // split at 15 pieces.
            firstTeamPlayers=pollData.getTeamPlayersMap().get(firstTeamName).split("/");
            secondTeamPlayers = pollData.getTeamPlayersMap().get(secondTeamName).split("/");
            // false means results are only shown, with no vote added.
            getPolls(false);
        }
    }

    private void getPolls(boolean isUpload) {
        // Until picks for both teams are stored, plain selectable lists are shown with no vote
        // data, and this fragment is passed as the callback so handleCallBack learns the picks for
        // team 1 and 2.
        if (pollData.getPlayersSelected()==null||(!pollData.getPlayersSelected().containsKey(firstTeamName)||!pollData.getPlayersSelected().containsKey(secondTeamName))) {
            changeUiState(View.GONE,true);
            rvFirstTeam.setAdapter(new PlayerPollAdapter(firstTeamPlayers,null,1,this));
            rvSecondTeam.setAdapter(new PlayerPollAdapter(secondTeamPlayers,null,2,this));
            return;
        }

        team2Fetched=false;
        team1Fetched=false;
        changeUiState(View.VISIBLE,true);
        // Submit is hidden once the user has voted.
        fabSubmit.setVisibility(View.GONE);

        int totalLiveMatches=pollData.getMatches().size();

        // Poll keys for player polls follow the match poll keys: two per match, one per team
        database=FirebaseDatabase.getInstance();
        // Example: with 3 matches and matchSelPos 1, the first team's counts are at key 6 and the
        // second team's at key 7.
        database.getReference("poll").child(today).child(String.valueOf(totalLiveMatches +(matchSelPos*2)+1)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Counts are stored as one string of integers separated by "/", in the same order
                // as the roster.
                String votesRaw=snapshot.getValue(String.class);
                // A blank value shows an error and leaves the flag unset, so the loader stays up.
                if (!Common.isBlank(votesRaw)) {
                    votesListTeam1 = new ArrayList<>();
                    String finalResult=calculatePolls(votesRaw, votesListTeam1, isUpload, firstTeamPlayers, 1, firstTeamName,rvFirstTeam);
                    // finalResult is empty unless a vote was added, so the node is written only on
                    // upload.
                    if (!Common.isBlank(finalResult))
                        database.getReference("poll").child(today).child(String.valueOf(totalLiveMatches+(matchSelPos*2)+1)).setValue(finalResult);
                    team1Fetched=true;
                    if (team2Fetched)
                        changeUiState(View.GONE, true);
                } else
                    Toast.makeText(Common.appContext,R.string.error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(Common.appContext,R.string.error,Toast.LENGTH_SHORT).show();
            }
        });

        database.getReference("poll").child(today).child(String.valueOf(totalLiveMatches +(matchSelPos*2)+2)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String votesRaw=snapshot.getValue(String.class);
                if (!Common.isBlank(votesRaw)) {
                    votesListTeam2 = new ArrayList<>();
                    String finalResult=calculatePolls(votesRaw, votesListTeam2, isUpload, secondTeamPlayers, 2, secondTeamName,rvSecondTeam);
                    if (!Common.isBlank(finalResult))
                        database.getReference("poll").child(today).child(String.valueOf(totalLiveMatches+(matchSelPos*2)+2)).setValue(finalResult);
                    team2Fetched=true;
                    if (team1Fetched)
                        changeUiState(View.GONE, true);
                } else
                    Toast.makeText(Common.appContext,R.string.error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(Common.appContext,R.string.error,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills pollsList with the counts, adds one vote at the user's pick when uploading, turns
     * counts into whole percentages and swaps the pick to the top. Example: "2/3/5", pick 1,
     * upload gives counts 2,4,5 of 11 and result "2/4/5"; the percentages 18,36,45 are shown as
     * 36,18,45.
     */
    private String calculatePolls(String votesRaw, ArrayList<Integer> pollsList, boolean isUpload, String[] players, int team, String teamName, RecyclerView recyclerView) {
        // The limit keeps at most 15 pieces, and each piece must parse as an integer.
        String votes[]=votesRaw.split("/",15);
        // The stored pick is unboxed and must be a valid index into the parsed counts.
        int selPos=pollData.getPlayersSelected().get(teamName);
        float totalVotes=0;
        for (String s:votes) {
            pollsList.add(Integer.parseInt(s));
            totalVotes+=Integer.parseInt(s);
        }
        String finalResult="";
        if (isUpload) {
            int temp;
            temp = pollsList.get(selPos) + 1;
            // selPos is an int, so this removes by index; the remove and add together replace the
            // count in place.
            pollsList.remove(selPos);
            pollsList.add(selPos, temp);
            totalVotes += 1;
            for (Integer t:pollsList)
                finalResult=finalResult+"/"+t;
            // Drops the "/" that the loop puts before the first number.
            finalResult=finalResult.substring(1);
        }
        // Counts become percentages of the total; with rounding they need not add up to 100. A
        // total of zero gives NaN, which Math.round turns into 0.
        for (int count=0;count<pollsList.size();count++)
            pollsList.set(count, Math.round((pollsList.get(count) * 100) / totalVotes));

        // Move the user's selected player to the top of the list
        String tempPlayer=players[selPos];
        // The array passed in is the team's field, so the field's order changes as well.
        players[selPos]=players[0];
        players[0]=tempPlayer;

        int tempVotes=pollsList.get(selPos);
        pollsList.set(selPos,pollsList.get(0));
        pollsList.set(0,tempVotes);

        // No callback is passed here, and index 0 is selected because the user's player now sits
        // first.
        PlayerPollAdapter adapter=new PlayerPollAdapter(players,pollsList,team,null);
        adapter.setSelPos(0);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return finalResult;
    }

    /**
     * If either roster is blank the no-data view is shown; otherwise both rosters are cached in
     * PollData, persisted, and shown as selectable lists.
     */
    private void saveTeam() {
        if (Common.isBlank(team1PlayersRaw)||Common.isBlank(team2PlayersRaw))
            changeUiState(View.GONE, false);
        else {
            HashMap<String, String> teamCodesAndPlayers = pollData.getTeamPlayersMap();
            if (teamCodesAndPlayers == null)
                teamCodesAndPlayers = new HashMap<>();

            teamCodesAndPlayers.put(firstTeamName, team1PlayersRaw);
            teamCodesAndPlayers.put(secondTeamName, team2PlayersRaw);

            pollData.setTeamPlayersMap(teamCodesAndPlayers);
            Hawk.put("poll_data",pollData);

            firstTeamPlayers = team1PlayersRaw.split("/",15);
            secondTeamPlayers = team2PlayersRaw.split("/",15);
            rvFirstTeam.setAdapter(new PlayerPollAdapter(firstTeamPlayers,null,1,this));
            rvSecondTeam.setAdapter(new PlayerPollAdapter(secondTeamPlayers,null,2,this));
            changeUiState(View.GONE, true);
        }
    }

    /**
     * args[0] is the picked index and args[1] the team number; any team number other than 1 is
     * treated as the second team.
     */
    @Override
    public void handleCallBack(Object... args) {
        if((int)args[1]==1)
            userPollTeam1 = (int) args[0];
        else
            userPollTeam2 = (int) args[0];
    }

    /**
     * visibility applies to the loader; showContent picks the poll lists or the no-data text. For
     * example, (VISIBLE, false) during a roster fetch keeps the lists hidden behind the loader.
     */
    private void changeUiState(int visibility, boolean showContent) {
        rlLoader.setVisibility(visibility);
        pbLoader.setVisibility(visibility);
        if (showContent) {
            noData.setVisibility(View.GONE);
            rlParent.setVisibility(View.VISIBLE);
        } else {
            rlParent.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a fragment destroyed before onViewCreated assigned the views.
        if (rlLoader!=null)
            rlLoader.setVisibility(View.GONE);
        if (pbLoader!=null)
            pbLoader.setVisibility(View.GONE);

    }
}

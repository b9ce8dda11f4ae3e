/*
 * Lists parties with their name and commission and lets the user open or edit each one. A row tap
 * starts PartyExpandedActivity with the party name. The edit icon opens a dialog filled with the
 * name, the commission split into whole and fractional fields, and a take or give choice. Update
 * writes the edited values back into the same PartyData object and Delete removes it; both then
 * store the whole list in Hawk under party_list and call PartyActivity.getParties. The holder's
 * type field carries the take or give choice from the label taps to the Update handler.
 */
package com.melvaren.calculator.Adapters;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvaren.calculator.Activities.PartyActivity;
import com.melvaren.calculator.Activities.PartyExpandedActivity;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.PartyData;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

/**
 * Party Adapter to storing parties with base commission
 */

public class PartyAdapter extends RecyclerView.Adapter<PartyAdapter.PartyViewHolder> {

    /**
     * Shared by reference with the caller; the edit dialog changes and removes items in it
     * directly.
     */
    ArrayList<PartyData> dataList;
    PartyActivity activity;

    public PartyAdapter(ArrayList<PartyData> data, PartyActivity activity) {
        dataList = data;
        this.activity = activity;
    }

    @Override
    public PartyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.party_row, parent, false);
        return new PartyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartyViewHolder holder, int position) {
        holder.name.setText(dataList.get(position).getPercent() + " " + dataList.get(position).getType() == null ? "" : dataList.get(position).getName());
        // Shows the percent, then the type; for example, 2.5 and take become 2.5 take.
        holder.comm.setText(dataList.get(position).getPercent() + " " + dataList.get(position).getType());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Sets the party list
     */
    public void setPartyList(ArrayList<PartyData> list) {
        // Swaps the reference only and issues no notify, so the caller has to refresh the view.
        dataList = list;
    }

    class PartyViewHolder extends RecyclerView.ViewHolder {

        TextView name, comm;
        ImageView edit;
        /**
         * Per-holder choice used by the edit dialog. It is reloaded from the stored party each
         * time the dialog opens and changed by the take and give labels.
         */
        String type = "take";

        public PartyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.partyName);
            comm = itemView.findViewById(R.id.partyComm);
            edit = itemView.findViewById(R.id.editParty);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the party name identifies the party to the next screen.
                    Intent intent = new Intent(activity, PartyExpandedActivity.class);
                    intent.putExtra("party_name", dataList.get(getAdapterPosition()).getName());
                    activity.startActivity(intent);
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on each edit tap. It reuses the add-party layout with
                    // its buttons relabelled Update and Delete.
                    final Dialog dialog = new Dialog(activity, R.style.MyDialogTheme);
                    dialog.setContentView(R.layout.add_party_dialog);
                    dialog.setCanceledOnTouchOutside(true);
                    final TextView add = dialog.findViewById(R.id.addParty);
                    add.setText("Update");
                    final TextView cancel = dialog.findViewById(R.id.cancelParty);
                    cancel.setText("Delete");
                    final EditText name = dialog.findViewById(R.id.etPartyName);
                    name.setText(dataList.get(getAdapterPosition()).getName());
                    final EditText commBig = dialog.findViewById(R.id.etCommBig);
                    final EditText commSmall = dialog.findViewById(R.id.etCommSmall);
                    // Splits the percent's string form at the decimal point: 2.5 gives 2 and 5,
                    // and 3.0 gives 3 and 0, which fill the two commission fields.
                    String[] comm = String.valueOf(dataList.get(getAdapterPosition()).getPercent()).split("\\.");
                    commBig.setText(comm[0]);
                    commSmall.setText(comm[1]);

                    final TextView take = dialog.findViewById(R.id.labelTake);
                    final TextView give = dialog.findViewById(R.id.labelGive);
                    try {
                        // Highlights take when the stored type equals take, ignoring case, and
                        // give for any other value. An exception here is printed and the dialog
                        // still opens.
                        type = dataList.get(getAdapterPosition()).getType();
                        if (type.equalsIgnoreCase("take")) {
                            take.setBackgroundColor(ContextCompat.getColor(activity, R.color.backgroundDark));
                            give.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            give.setBackgroundColor(ContextCompat.getColor(activity, R.color.backgroundDark));
                            take.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each label sets type and moves the highlight, so the value saved on Update
                    // is the one from the last label tapped.
                    take.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            type = "take";
                            take.setBackgroundColor(ContextCompat.getColor(activity, R.color.backgroundDark));
                            give.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });

                    give.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            type = "give";
                            give.setBackgroundColor(ContextCompat.getColor(activity, R.color.backgroundDark));
                            take.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the item at its current position, then writes the whole
                            // list, so the stored party_list matches what is shown. Hawk.put
                            // returns false when the save fails, and then an error toast is shown
                            // instead.
                            dataList.remove(getAdapterPosition());
                            if (Hawk.put("party_list", dataList)) {
                                Toast.makeText(activity, "Deleted", Toast.LENGTH_SHORT).show();
                                notifyItemRemoved(getAdapterPosition());
                            } else
                                Toast.makeText(activity.getApplicationContext()
                                        , R.string.error, Toast.LENGTH_SHORT).show();
                            // The dialog closes and the activity reloads its parties whether or
                            // not the save succeeded.
                            dialog.dismiss();
                            activity.getParties();
                        }
                    });

                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Update needs a non-blank name and both commission parts; otherwise a
                            // toast says what is missing and the dialog stays open.
                            if (!Common.isBlank(name.getText().toString())) {
                                if (Common.isBlank(commBig.getText().toString())
                                        || Common.isBlank(commSmall.getText().toString())) {
                                    Toast.makeText(activity, "Enter Full Commission value", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The existing object is edited in place, so the list already
                                    // holds the new values before set stores it again.
                                    PartyData data = dataList.get(getAdapterPosition());
                                    data.setName(name.getText().toString());
                                    // Joins the two fields with a point before parsing, so 2 and 5
                                    // become 2.5.
                                    data.setPercent(Float.parseFloat(commBig.getText() + "." + commSmall.getText()));
                                    data.setType(type);
                                    dataList.set(getAdapterPosition(), data);

                                    if (Hawk.put("party_list", dataList)) {
                                        Toast.makeText(activity, "Updated", Toast.LENGTH_SHORT).show();
                                        // notifyItemChanged redraws just the edited row, and
                                        // getParties then reloads the list in the activity.
                                        notifyItemChanged(getAdapterPosition());
                                    } else
                                        Toast.makeText(activity.getApplicationContext()
                                                , R.string.error, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    activity.getParties();
                                }
                            } else {
                                Toast.makeText(activity, "Add player name", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    try {
                        // Asks for the soft keyboard to show with the dialog; a failure here is
                        // only printed.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.show();
                }
            });
        }
    }
}

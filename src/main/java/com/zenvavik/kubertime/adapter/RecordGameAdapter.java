/*
 * Lists games by name and opens RecordResultActivity for the one tapped. onBindViewHolder sets the
 * name from the RecordGameModel at that position and attaches a click listener to the row layout,
 * which passes that game's id and name as intent extras. gameList is filled by callers and read by
 * position and by size.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.activity.RecordResultActivity;
import com.zenvavik.kubertime.model.RecordGameModel;

import java.util.ArrayList;

public class RecordGameAdapter extends RecyclerView.Adapter {

    /**
     * Every element must be a RecordGameModel because onBindViewHolder casts it, and callers must
     * notify the adapter after changing the list.
     */
    public ArrayList gameList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public  RecordGameAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_record_game, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder=(RecordGameAdapter.ViewHolder) holder;
        final RecordGameModel recordGameModel=(RecordGameModel) gameList.get(position);

        viewHolder.txtGameName.setText(recordGameModel.getGame_name());

        // The listener is replaced on every bind and captures this position's final model, so a
        // tap opens the game the row currently shows.
        viewHolder.rlGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecordResultActivity.class);
                // The started activity has to read the extras under these same keys, "gameid" and
                // "gamename", to get the id and name.
                intent.putExtra("gameid", recordGameModel.getGame_id());
                intent.putExtra("gamename", recordGameModel.getGame_name());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gameList.size();
    }

    @Override
    public int getItemViewType(int position) { return position; }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtGameName;
        RelativeLayout rlGame;
        public ViewHolder(View view) {
            super(view);

            txtGameName = view.findViewById(R.id.txtGameName);
            rlGame = view.findViewById(R.id.rlGame);
        }
    }
}

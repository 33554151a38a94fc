/*
 * Lists games from the public gameList, each row showing the game name, its "(start-end)" window
 * and one of two buttons chosen by the model's isPlay flag. A row whose flag is "1" shows the play
 * button. Tapping that row opens WriteAmountActivity with the game's id, name, start and end times
 * and category as extras. Any other flag shows the closed button, and tapping the row does
 * nothing.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.activity.WriteAmountActivity;
import com.zenvavik.kubertime.model.GameListModel;

import java.util.ArrayList;

public class GameListAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mInflaters;
    /**
     * Raw list expected to hold only GameListModel objects, because onBindViewHolder casts each
     * element.
     */
    public ArrayList gameList = new ArrayList<>();

    public GameListAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = mInflaters.inflate(R.layout.custom_game_list, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        final GameListModel gameListModel = (GameListModel) gameList.get(position);

        viewHolder.txtGameName.setText(gameListModel.getGame_name());

        // For example, start 10:00 and end 11:00 give "(10:00-11:00)", with no surrounding spaces,
        // unlike the bids list.
        viewHolder.txtGameTime.setText("(" + gameListModel.getStart_time() + "-" + gameListModel.getEnd_time() + ")");

        // Both buttons have their visibility set in each branch, so exactly one is visible after
        // any bind. The flag must be non-null because equals is called on it.
        if (gameListModel.getIsPlay().equals("1")){
            viewHolder.btnClosedGame.setVisibility(View.GONE);
            viewHolder.btnPlayGame.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnPlayGame.setVisibility(View.GONE);
            viewHolder.btnClosedGame.setVisibility(View.VISIBLE);
        }

        // A new listener replaces the old one on every bind and captures this bind's model, so the
        // tap acts on the game shown in the row.
        viewHolder.rlGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is checked again at tap time, so a closed game's row ignores taps even
                // though the whole row is clickable.
                if(gameListModel.getIsPlay().equals("1")) {
                    Intent intent = new Intent(context, WriteAmountActivity.class);

                    intent.putExtra("gameid", gameListModel.getGame_id());
                    intent.putExtra("gamename", gameListModel.getGame_name());
                    intent.putExtra("starttime", gameListModel.getStart_time());
                    intent.putExtra("endtime", gameListModel.getEnd_time());
                    intent.putExtra("category", gameListModel.getCategory());

                    context.startActivity(intent);
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return gameList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position; onCreateViewHolder ignores it and always inflates
        // custom_game_list.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView txtGameName, txtGameTime;
        AppCompatButton btnPlayGame, btnClosedGame;
        RelativeLayout rlGame;

        public ViewHolder(View convertView) {
            super(convertView);

            txtGameName = convertView.findViewById(R.id.txtGameName);
            txtGameTime = convertView.findViewById(R.id.txtGameTime);

            rlGame = convertView.findViewById(R.id.rlGame);

            btnPlayGame = convertView.findViewById(R.id.btnPlayGame);
            btnClosedGame = convertView.findViewById(R.id.btnClosedGame);

        }

    }

}

/*
 * Shows a list of bid records, one row per BiddingsModel held in the public biddingList, which
 * callers fill before notifying the adapter. Each row shows the game name, its start-end window,
 * the bid date and time, and the total paid and the available balance as point amounts. Each row
 * also holds a nested vertical RecyclerView. Binding a row builds a fresh BidAmountAdapter from
 * that model's bid amount list, so every bid card lists its own numbers and amounts, each with a
 * colored game-type label.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.BidAmountModel;
import com.zenvavik.kubertime.model.BiddingsModel;

import java.util.ArrayList;

public class BiddingsAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mInflaters;
    /**
     * Raw list expected to hold only BiddingsModel objects, because onBindViewHolder casts each
     * element and any other type fails at bind time. Callers change it directly and must notify
     * the adapter themselves.
     */
    public ArrayList biddingList = new ArrayList<>();

    public BiddingsAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = mInflaters.inflate(R.layout.custom_my_biddings, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        final BiddingsModel biddingsModel = (BiddingsModel) biddingList.get(position);

        viewHolder.txtGameName.setText(biddingsModel.getGame_name());
        // Wraps the window in spaces and parentheses; for example, start 10:00 and end 11:00 give
        // " (10:00-11:00) ".
        viewHolder.txtGameTime.setText(" (" + biddingsModel.getStart_time()+ "-" + biddingsModel.getEnd_time() + ") ");

        viewHolder.txtBidDate.setText(biddingsModel.getDate());
        viewHolder.txtBidTime.setText(biddingsModel.getTime());

        viewHolder.txtTotalAmountPaid.setText(biddingsModel.getTotal_amount() + " Points");
        viewHolder.txtAvailableBalance.setText(biddingsModel.getAvailable_balance() + " Points");

        // A new inner adapter is built on every bind, so the nested list always shows the bid
        // amounts of the model now at this position and keeps no state from an earlier bind.
        final BidAmountAdapter baa = new BidAmountAdapter(context, biddingsModel.getBidAmountList());
        viewHolder.rvBidAmount.setAdapter(baa);

    }

    @Override
    public int getItemCount() {
        return biddingList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView only hands a
        // holder back to the same position. onCreateViewHolder ignores viewType, so every row
        // still uses the same layout.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView txtGameName, txtGameTime, txtBidDate, txtBidTime, txtTotalAmountPaid, txtAvailableBalance;
        RecyclerView rvBidAmount;
        RecyclerView.LayoutManager layoutManagerBidAmount;

        public ViewHolder(View convertView) {
            super(convertView);

            txtGameName = convertView.findViewById(R.id.txtGameName);
            txtGameTime = convertView.findViewById(R.id.txtGameTime);

            txtBidDate = convertView.findViewById(R.id.txtBidDate);
            txtBidTime = convertView.findViewById(R.id.txtBidTime);

            txtTotalAmountPaid = convertView.findViewById(R.id.txtTotalAmountPaid);
            txtAvailableBalance = convertView.findViewById(R.id.txtAvailableBalance);

            rvBidAmount = convertView.findViewById(R.id.rvBidAmount);
            // Each holder creates its own LinearLayoutManager because a layout manager can be
            // attached to only one RecyclerView at a time.
            layoutManagerBidAmount = new LinearLayoutManager(context);
            rvBidAmount.setLayoutManager(layoutManagerBidAmount);

        }

    }

    /**
     * Non-static inner adapter for the amounts of one bid. It works from the context and list
     * passed to its constructor rather than from the outer adapter's fields.
     */
    public class BidAmountAdapter extends RecyclerView.Adapter {

        private ArrayList bidAmountList;
        private LayoutInflater mInflaters;
        private Context context;

        public BidAmountAdapter(Context context, ArrayList bidAmountList) {
            this.context = context;
            mInflaters = LayoutInflater.from(context);
            this.bidAmountList = bidAmountList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View convertView = mInflaters.inflate(R.layout.custom_bidding_amount, parent, false);

            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            final ViewHolder viewHolder = (ViewHolder) holder;

            // Elements must be BidAmountModel objects; the list comes straight from
            // BiddingsModel.getBidAmountList.
            final BidAmountModel bidAmountModel = (BidAmountModel) bidAmountList.get(position);

            viewHolder.txtNumber.setText(bidAmountModel.getNumber());
            viewHolder.txtBid.setText(bidAmountModel.getAmount());

            // Category codes "1" to "4" each set their own label and color, and any other code
            // leaves txtGameType unchanged. The value must be non-null because equals is called on
            // it.
            String game_category = bidAmountModel.getGame_category();

            if(game_category.equals("1")) {
                viewHolder.txtGameType.setText("Teen Patti");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.red));
            } else if(game_category.equals("2")) {
                viewHolder.txtGameType.setText("Double");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.green));
            } else if(game_category.equals("3")) {
                viewHolder.txtGameType.setText("Open");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.blue));
            } else if(game_category.equals("4")) {
                viewHolder.txtGameType.setText("Close");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.purple));
            }

        }

        @Override
        public int getItemCount() {
            return bidAmountList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Same per-position view type as the outer adapter, so nested holders are also reused
            // only for the same position.
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView txtNumber, txtBid, txtGameType;

            public ViewHolder(View convertView) {
                super(convertView);

                txtNumber = convertView.findViewById(R.id.txtNumber);
                txtBid = convertView.findViewById(R.id.txtBid);
                txtGameType = convertView.findViewById(R.id.txtGameType);

            }

        }

    }

}

/*
 * Shows commission entries from the public commissionList, one row per CommissionModel with its
 * date, its time and its amount suffixed with " Points". It has no click handling; callers fill
 * the list and notify the adapter.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.CommissionModel;

import java.util.ArrayList;

public class CommissionAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mInflaters;
    /**
     * Raw list expected to hold only CommissionModel objects, because onBindViewHolder casts each
     * element.
     */
    public ArrayList commissionList = new ArrayList<>();

    public CommissionAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = mInflaters.inflate(R.layout.custom_commission, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        final CommissionModel commissionModel = (CommissionModel) commissionList.get(position);

        viewHolder.txtDate.setText(commissionModel.getDate());
        viewHolder.txtTime.setText(commissionModel.getTime());

        // The amount is formatted by string concatenation; for example, an amount of 50 shows as
        // "50 Points".
        viewHolder.txtAmount.setText(commissionModel.getAmount() + " Points");

    }

    @Override
    public int getItemCount() {
        return commissionList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        // All rows still inflate custom_commission.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView txtAmount, txtDate, txtTime;

        public ViewHolder(View convertView) {
            super(convertView);

            txtAmount = convertView.findViewById(R.id.txtAmount);

            txtDate = convertView.findViewById(R.id.txtDate);
            txtTime = convertView.findViewById(R.id.txtTime);

        }

    }

}

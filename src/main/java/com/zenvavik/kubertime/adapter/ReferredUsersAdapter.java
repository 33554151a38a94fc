/*
 * Binds a RecyclerView list of referred users. onCreateViewHolder inflates one row and keeps its
 * two text views in a ViewHolder, and onBindViewHolder fills them from the model at the same
 * position. The public list is read on every bind and count, so the rows show whatever it holds
 * when RecyclerView asks.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.ReferredUsersModel;

import java.util.ArrayList;

/**
 * Shows one row per ReferredUsersModel in referredUsersList: the user's id and name.
 */
public class ReferredUsersAdapter extends RecyclerView.Adapter {

    /**
     * Callers fill this list directly. Every element must be a ReferredUsersModel.
     */
    public ArrayList referredUsersList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    /**
     * The inflater is taken once from the given context and reused for every row.
     */
    public  ReferredUsersAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_referred_users, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // This cast holds because onCreateViewHolder always returns this adapter's ViewHolder.
        final ViewHolder viewHolder=(ReferredUsersAdapter.ViewHolder) holder;
        ReferredUsersModel referredUsersModel=(ReferredUsersModel) referredUsersList.get(position);

        // An id of "42" shows as "User ID - 42".
        viewHolder.txtUserId.setText("User ID - " + referredUsersModel.getId());
        viewHolder.txtName.setText(referredUsersModel.getName());
    }

    @Override
    public int getItemCount() {
        // Callers that change the list must notify the adapter so RecyclerView reads this count
        // again.
        return referredUsersList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtUserId,txtName;
        public ViewHolder(View view) {
            super(view);

            txtUserId = view.findViewById(R.id.txtUserId);
            txtName = view.findViewById(R.id.txtName);
        }
    }
}

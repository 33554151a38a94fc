/*
 * Shows one row per rate entry in a RecyclerView. Callers fill the public ratesList with
 * RatesModel objects. onCreateViewHolder inflates the custom_rates row, and ViewHolder caches its
 * five text views. onBindViewHolder copies the game name and four rate strings of the item at that
 * position into those views.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.RatesModel;

import java.util.ArrayList;

public class RatesAdapter extends RecyclerView.Adapter {

    /**
     * Raw list read by position in onBindViewHolder and sized by getItemCount. Every element must
     * be a RatesModel or the cast throws ClassCastException, and changes only appear once the
     * caller notifies the adapter.
     */
    public ArrayList ratesList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public  RatesAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching it to RecyclerView.
        View convertView = mInflaters.inflate(R.layout.custom_rates, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder=(RatesAdapter.ViewHolder) holder;
        RatesModel ratesModel=(RatesModel) ratesList.get(position);

        viewHolder.txtGame.setText(ratesModel.getGame_name());
        viewHolder.txtDoublePatti.setText(ratesModel.getDoublepatti_rate());
        viewHolder.txtSinglePatti.setText(ratesModel.getSinglepatti_rate());
        viewHolder.txtJodi.setText(ratesModel.getJodi_rate());
        viewHolder.txtSingle.setText(ratesModel.getSingle_rate());

    }

    @Override
    public int getItemCount() {
        return ratesList.size();
    }

    @Override
    public int getItemViewType(int position) { return position; }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtGame,txtDoublePatti,txtSinglePatti,txtJodi,txtSingle;
        public ViewHolder(View view) {
            super(view);

            txtGame = view.findViewById(R.id.txtGame);
            txtDoublePatti = view.findViewById(R.id.txtDoublePatti);
            txtSinglePatti = view.findViewById(R.id.txtSinglePatti);
            txtJodi = view.findViewById(R.id.txtJodi);
            txtSingle = view.findViewById(R.id.txtSingle);
        }
    }
}

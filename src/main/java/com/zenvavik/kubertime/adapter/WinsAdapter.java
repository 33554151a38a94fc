/*
 * Shows a list of win records in a RecyclerView, one row per WinsModel with its game name, time
 * window, date, time and total win. Each row also holds a nested vertical RecyclerView, driven by
 * the inner WinAmountAdapter, that lists the per-number wins of that record. Callers fill the
 * public winList directly and must notify the adapter after changing it. Rows are bound by casting
 * list elements, so the outer list must hold only WinsModel objects and each inner list only
 * WinAmountModel objects, or binding throws ClassCastException.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.WinAmountModel;
import com.zenvavik.kubertime.model.WinsModel;

import java.util.ArrayList;

public class WinsAdapter extends RecyclerView.Adapter{

    private LayoutInflater mInflaters;
    private Context context;
    /**
     * Raw list filled by the caller; onBindViewHolder casts each element to WinsModel.
     */
    public ArrayList winList=new ArrayList();

    public WinsAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the parent supplies layout params while RecyclerView adds the
        // view itself.
        View view = mInflaters.inflate(R.layout.custom_my_wins, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder)holder;
        WinsModel winsModel = (WinsModel)this.winList.get(position);

        h.txtGameName.setText(winsModel.getGame_name());
        // With start "10:00" and end "11:00" this shows " (10:00-11:00) ", padded by a space on
        // each side.
        h.txtGameTime.setText(" ("+winsModel.getStart_time()+"-"+winsModel.getEnd_time()+") ");
        h.txtBidDate.setText(winsModel.getDate());
        h.txtBidTime.setText(winsModel.getTime());
        // A total_win of "500" is shown as "500 Points".
        h.txtTotalAmountWin.setText(winsModel.getTotal_win()+" Points");

        // A new inner adapter is built on every bind, so a rebound holder always shows the win
        // list of its current record.
        WinAmountAdapter waa=new WinAmountAdapter(context,winsModel.getWinAmountList());
        h.rvWinAmount.setAdapter(waa);
    }

    @Override
    public int getItemCount() {
        return winList.size();
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the row views once and gives the nested list its layout manager, using the outer
     * adapter's context.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        AppCompatTextView txtGameName,txtGameTime,txtBidDate,txtBidTime,txtTotalAmountWin;
        RecyclerView rvWinAmount;
        RecyclerView.LayoutManager layoutManagerWinAmount;

        public ViewHolder(View convertView) {
            super(convertView);

            txtGameName=convertView.findViewById(R.id.txtGameName);
            txtGameTime=convertView.findViewById(R.id.txtGameTime);
            txtBidDate=convertView.findViewById(R.id.txtBidDate);
            txtBidTime=convertView.findViewById(R.id.txtBidTime);
            txtTotalAmountWin=convertView.findViewById(R.id.txtTotalAmountWin);
            rvWinAmount=convertView.findViewById(R.id.rvWinAmount);

            // LinearLayoutManager defaults to vertical; the nested RecyclerView lays out no items
            // until it has a layout manager.
            layoutManagerWinAmount = new LinearLayoutManager(context);
            rvWinAmount.setLayoutManager(layoutManagerWinAmount);
        }
    }


    /**
     * Binds one WinAmountModel per row: number, bid amount, win amount and a colored label for the
     * game category; its context and inflater fields shadow the outer ones.
     */
    public class WinAmountAdapter extends RecyclerView.Adapter {


        private LayoutInflater mInflaters;
        private Context context;
        private ArrayList winAmountList;

        public WinAmountAdapter(Context context,ArrayList winAmountList) {
            this.context = context;
            mInflaters = LayoutInflater.from(context);
            this.winAmountList=winAmountList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflaters.inflate(R.layout.custom_win_amount, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ViewHolder h = (ViewHolder)holder;

            // The list passed in must hold only WinAmountModel objects.
            WinAmountModel winAmountModel = (WinAmountModel)this.winAmountList.get(position);

            h.txtNumber.setText(winAmountModel.getNumber());
            h.txtBid.setText(winAmountModel.getAmount());
            h.txtWin.setText(winAmountModel.getWin_amount());

            // Category codes "1" to "4" each set a label and a color; any other code leaves
            // txtGameType as the layout or an earlier bind left it.
            String category=winAmountModel.getGame_category();

            if(category.equals("1")){
                h.txtGameType.setText("Teen Patti");
                h.txtGameType.setTextColor(context.getResources().getColor(R.color.red));
            }
            else if(category.equals("2")){
                h.txtGameType.setText("Double");
                h.txtGameType.setTextColor(context.getResources().getColor(R.color.green));
            }
            else if(category.equals("3")){
                h.txtGameType.setText("Open");
                h.txtGameType.setTextColor(context.getResources().getColor(R.color.blue));
            }
            else if(category.equals("4")){
                h.txtGameType.setText("Close");
                h.txtGameType.setTextColor(context.getResources().getColor(R.color.purple));
            }

        }

        @Override
        public int getItemCount() {
            return winAmountList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Same per-position view types as the outer adapter.
            return position;
        }

        /**
         * Caches the four text views of one win-amount row.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            AppCompatTextView txtNumber,txtBid,txtGameType,txtWin;

            public ViewHolder(View convertView) {
                super(convertView);

                txtNumber=convertView.findViewById(R.id.txtNumber);
                txtBid=convertView.findViewById(R.id.txtBid);
                txtGameType=convertView.findViewById(R.id.txtGameType);
                txtWin=convertView.findViewById(R.id.txtWin);

            }
        }

    }

}

/*
 * Lists saved payout accounts from accountsList in a layout driven by three values fixed at
 * construction: from, accounts_type and the selected accountid. An accounts_type of "0" shows bank
 * details (holder name, account number, IFSC); any other value shows only a wallet id. A from
 * value of "list" hides the select button, and other values show it. The row whose id equals
 * accountid gets the selected radio icon. Delete taps, and row or select-button taps when from is
 * "cart", call into the hosting MyAccountsListActivity with the bound position, so the context
 * must be that activity.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.activity.MyAccountsListActivity;
import com.zenvavik.kubertime.model.MyAccountsModel;

import java.util.ArrayList;

public class MyAccountsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * All three strings must be non-null, because the holder constructor and onBindViewHolder call
     * equals on each of them.
     */
    private String from, accounts_type, accountid;
    public ArrayList accountsList = new ArrayList<>();

    public MyAccountsAdapter(Context context, String from, String accountid, String accounts_type) {
        this.context = context;
        this.from = from;
        this.accountid = accountid;
        this.accounts_type = accounts_type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.custom_my_accounts, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        final MyAccountsModel accountsModel = (MyAccountsModel) accountsList.get(position);

        // For example, with accountid "7" only the row whose model id is "7" shows the selected
        // icon and every other row shows the unselected one. If accountid matches no id, no row is
        // selected.
        if(accountsModel.getId().equals(accountid)){
            viewHolder.btnSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_new_select_rb));
        } else {
            viewHolder.btnSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_new_unselect_rb));
        }

        // Only the text views for the current account type are filled; the holder constructor has
        // already hidden the views for the other type.
        if(accounts_type.equals("0")) {
            viewHolder.txtAccountHolderName.setText("A/C Holder Name : " + accountsModel.getAcc_holder_name());
            viewHolder.txtAccountNumber.setText("A/C Number : " + accountsModel.getAcc_number());
            viewHolder.txtIFSCCode.setText("IFSC Code : " + accountsModel.getIfsc_code());
        } else {
            viewHolder.txtPaytmWalletId.setText("Wallet ID : " + accountsModel.getWalletid());
        }

        // Passes the account id together with the position captured at this bind; the cast
        // requires the context to be a MyAccountsListActivity.
        viewHolder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MyAccountsListActivity) context).deleteAccount(accountsModel.getId(), position);

            }
        });

        viewHolder.txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        viewHolder.rlAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on the row and a tap on the select button behave the same way, and both
                // act only when the list was opened with from "cart".
                if(from.equals("cart")) {
                    ((MyAccountsListActivity) context).cartAccount(position);
                }

            }
        });

        viewHolder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(from.equals("cart")) {
                    ((MyAccountsListActivity) context).cartAccount(position);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // No getItemViewType override here, so all rows share one view type and holders are reused
        // across positions; onBindViewHolder therefore resets the select icon on every bind.
        return accountsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlAccount;
        AppCompatImageButton btnSelect;
        LinearLayout llAccountED, llBankAccount;
        AppCompatTextView txtDelete, txtEdit, txtAccountHolderName, txtAccountNumber, txtIFSCCode, txtPaytmWalletId;

        public ViewHolder(View convertView) {
            super(convertView);

            rlAccount = convertView.findViewById(R.id.rlAccount);
            btnSelect = convertView.findViewById(R.id.btnSelect);

            llAccountED = convertView.findViewById(R.id.llAccountED);
            txtDelete = convertView.findViewById(R.id.txtDelete);
            txtEdit = convertView.findViewById(R.id.txtEdit);

            llBankAccount = convertView.findViewById(R.id.llBankAccount);
            txtAccountHolderName = convertView.findViewById(R.id.txtAccountHolderName);
            txtAccountNumber = convertView.findViewById(R.id.txtAccountNumber);
            txtIFSCCode = convertView.findViewById(R.id.txtIFSCCode);

            txtPaytmWalletId = convertView.findViewById(R.id.txtPaytmWalletId);

            // Visibility is decided once per holder from the constructor values, which no code
            // here changes afterwards, so binding does not need to repeat it.
            if(from.equals("list")) {
                btnSelect.setVisibility(View.GONE);
                llAccountED.setVisibility(View.GONE);
            } else {
                llAccountED.setVisibility(View.GONE);
                btnSelect.setVisibility(View.VISIBLE);
            }

            // "0" means a bank account row; any other value means a wallet-only row.
            if(accounts_type.equals("0")) {
                txtPaytmWalletId.setVisibility(View.GONE);
                llBankAccount.setVisibility(View.VISIBLE);
            } else {
                llBankAccount.setVisibility(View.GONE);
                txtPaytmWalletId.setVisibility(View.VISIBLE);
            }

        }
    }

}

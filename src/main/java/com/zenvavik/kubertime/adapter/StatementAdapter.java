/*
 * Shows account statement entries, one row per StatementModel. onBindViewHolder picks a reason
 * text and sets the date, time and status. It shows the account number only when one is present,
 * formats the amount by entry type and colours rejected entries red. Callers fill statementList.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.StatementModel;

import java.util.ArrayList;

public class StatementAdapter extends RecyclerView.Adapter {

    public ArrayList statementList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public  StatementAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_statement, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder=(StatementAdapter.ViewHolder) holder;
        final StatementModel statementModel=(StatementModel) statementList.get(position);

        // A non-empty reason wins. Only when it is empty does the row fall back to stmt_reason,
        // adding the pay type in brackets unless the pay type is the text "null" in any letter
        // case. For example, stmt_reason "Deposit" with pay_type "cash" gives "Deposit (cash)".
        if(!statementModel.getReason().equalsIgnoreCase("")) {
            viewHolder.txtReason.setText(statementModel.getReason());
        } else{
            if(statementModel.getPay_type().equalsIgnoreCase("null")) {
                viewHolder.txtReason.setText(statementModel.getStmt_reason());
            } else {
                viewHolder.txtReason.setText(statementModel.getStmt_reason() + " (" + statementModel.getPay_type() + ")");
            }
        }
        viewHolder.txtDate.setText(statementModel.getDate());
        viewHolder.txtTime.setText(statementModel.getTime());

        // Both the empty string and the exact text "null" count as no account number, compared
        // case-sensitively. The view is then set to GONE, so it takes no space in the row rather
        // than showing blank.
        if(!statementModel.getAcc_number().equals("") && !statementModel.getAcc_number().equals("null")) {
            viewHolder.txtAccNumber.setText("A/C No.: " + statementModel.getAcc_number());
            viewHolder.txtAccNumber.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtAccNumber.setVisibility(View.GONE);
        }

        String stmtType = statementModel.getType();
        viewHolder.txtStatus.setText(statementModel.getStmt_status());
        // "add" prefixes "+ " and "withdraw" prefixes "- ". "reject" shows the bare amount with
        // both amount and status in red. Any other type leaves txtAmount as the layout or an
        // earlier bind left it, and stmtType must be non-null for equals to be called on it.
        if(stmtType.equals("add")) {
            viewHolder.txtAmount.setText("+ "+statementModel.getAmount());
        } else if(stmtType.equals("withdraw")) {
            viewHolder.txtAmount.setText("- "+statementModel.getAmount());
        } else if(stmtType.equals("reject")) {
            viewHolder.txtAmount.setText(statementModel.getAmount());
            viewHolder.txtAmount.setTextColor(context.getResources().getColor(R.color.red));
            viewHolder.txtStatus.setTextColor(context.getResources().getColor(R.color.red));
        }

    }

    @Override
    public int getItemCount() {
        return statementList.size();
    }

    @Override
    public int getItemViewType(int position) { return position; }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtStatus,txtAmount,txtDate,txtReason,txtTime,txtAccNumber;
        public ViewHolder(View view) {
            super(view);
            txtStatus = view.findViewById(R.id.txtStatus);
            txtAmount = view.findViewById(R.id.txtAmount);
            txtDate = view.findViewById(R.id.txtDate);
            txtReason = view.findViewById(R.id.txtReason);
            txtTime = view.findViewById(R.id.txtTime);
            txtAccNumber = view.findViewById(R.id.txtAccNumber);
        }
    }
}

/*
 * Shows a history of results, one row per RecordResultModel. The date goes straight to txtDate.
 * txtResult gets a string built from up to four number fields of the model, filtered by the
 * model's show-result string. Callers fill gameResultList, onCreateViewHolder inflates
 * custom_record_result and onBindViewHolder does the filtering.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.RecordResultModel;

import java.util.ArrayList;

public class RecordResultAdapter extends RecyclerView.Adapter {

    /**
     * Elements must be RecordResultModel, since onBindViewHolder casts each one; the list is read
     * only by position and size.
     */
    public ArrayList gameResultList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public  RecordResultAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_record_result, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder=(RecordResultAdapter.ViewHolder) holder;
        final RecordResultModel recordResultModel=(RecordResultModel) gameResultList.get(position);

        // result stays empty when no part qualifies, so such a row shows a blank result cell.
        String result = "", teenPattiNum,doublePattiNum,dhaiNum,haruPattiNum;
        teenPattiNum = recordResultModel.getTeenpatti_num();
        doublePattiNum = recordResultModel.getDouble_num();
        dhaiNum =  recordResultModel.getDhai_num();
        haruPattiNum =  recordResultModel.getHaru_num();
        // Each digit "1" to "4" in this string enables the teen, double, dhai and haru part in
        // turn. contains matches the digit anywhere, so "14" enables only the first and last
        // parts. All five strings must be non-null because equals and contains are called on them.
        String resultPatti = recordResultModel.getShow_result();

        // The nested branches join, in the fixed order teen, double, dhai, haru, every part that
        // is non-empty and enabled, with "-" between them. For example, show "134", teen "123",
        // double "45", dhai "" and haru "6" start with "123". Double is skipped because "2" is
        // absent, and dhai is skipped because it is empty. Haru is then appended, giving "123-6".
        if (!teenPattiNum.equals("") && resultPatti.contains("1"))  {
            result = teenPattiNum;
            if (!doublePattiNum.equals("") && resultPatti.contains("2")) {
                result = result + "-" + doublePattiNum;
                if (!dhaiNum.equals("") && resultPatti.contains("3")) {
                    result = result + "-" + dhaiNum;
                    if (!haruPattiNum.equals("") && resultPatti.contains("4")) {
                        result = result + "-" + haruPattiNum;
                    }
                } else if (!haruPattiNum.equals("") && resultPatti.contains("4")) {
                    result = result + "-" + haruPattiNum;
                }
            } else if (!dhaiNum.equals("") && resultPatti.contains("3")) {
                result = result + "-" + dhaiNum;
                if (!haruPattiNum.equals("") && resultPatti.contains("4")) {
                    result = result + "-" + haruPattiNum;
                }
            } else if (!haruPattiNum.equals("") && resultPatti.contains("4")) {
                result = result + "-" + haruPattiNum;
            }
        } else if (!doublePattiNum.equals("") && resultPatti.contains("2")) {
            result = doublePattiNum;
            if (!dhaiNum.equals("") && resultPatti.contains("3")) {
                result = result + "-" + dhaiNum;
                if (!haruPattiNum.equals("") && resultPatti.contains("4")) {
                    result = result + "-" + haruPattiNum;
                }
            } else if (!haruPattiNum.equals("") && resultPatti.contains("4")) {
                result = result + "-" + haruPattiNum;
            }
        } else if (!dhaiNum.equals("") && resultPatti.contains("3")) {
            result = dhaiNum;
            if (!haruPattiNum.equals("") && resultPatti.contains("4")) {
                result = result + "-" + haruPattiNum;
            }
        } else if (!haruPattiNum.equals("") && resultPatti.contains("4")) {
            result = haruPattiNum;
        }
        viewHolder.txtResult.setText(result);
        viewHolder.txtDate.setText(recordResultModel.getResult_date());

    }

    @Override
    public int getItemCount() {
        return gameResultList.size();
    }

    @Override
    public int getItemViewType(int position) { return position; }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtResult,txtDate;
        public ViewHolder(View view) {
            super(view);

            txtResult = view.findViewById(R.id.txtResult);
            txtDate = view.findViewById(R.id.txtDate);
        }
    }
}

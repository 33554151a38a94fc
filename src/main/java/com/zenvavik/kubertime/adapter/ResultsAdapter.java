/*
 * Lists games with their time window, draw time and two results, a current one and an old one.
 * onBindViewHolder builds each result from four number fields of the ResultsModel at that
 * position, filtered by one shared show-result string. It writes both results and the game label
 * into the four text views cached by ViewHolder. Callers fill resultsList, and onCreateViewHolder
 * inflates custom_home_result for every row.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.ResultsModel;

import java.util.ArrayList;

public class ResultsAdapter extends RecyclerView.Adapter {

    /**
     * Every element must be a ResultsModel because onBindViewHolder casts it; getItemCount reports
     * this list's size.
     */
    public ArrayList resultsList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public  ResultsAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_home_result, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder=(ResultsAdapter.ViewHolder) holder;
        final ResultsModel resultsModel=(ResultsModel) resultsList.get(position);

        // Starting at "-" means a game with no qualifying current part shows a dash rather than a
        // blank cell.
        String result = "-", teenPattiNum,doublePattiNum,dhaiNum,haruPattiNum;
        teenPattiNum = resultsModel.getTeenpatti_num();
        doublePattiNum = resultsModel.getDouble_num();
        dhaiNum =  resultsModel.getDhai_num();
        haruPattiNum =  resultsModel.getHaru_num();
        // The digits "1" to "4" anywhere in this string switch on the teen, double, dhai and haru
        // parts. The same string also filters the old result below, so one mask controls both
        // columns. Every field read here must be non-null because equals and contains are called
        // on it.
        String resultPatti = resultsModel.getShow_result();

        // The branches join, in the order teen, double, dhai, haru, every part that is non-empty
        // and enabled, separated by "-". For example, take show "123", teen "", double "45", dhai
        // "7" and haru "9". Teen is empty, so double starts the string as "45". Dhai is enabled
        // and appended to give "45-7", and haru is dropped because "4" is absent.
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

        // The old result repeats the same selection over the old_* fields, again defaulting to
        // "-". It uses the current row's mask, resultPatti, rather than any separate mask.
        String oldResult = "-", oldTeenPattiNum,oldDoublePattiNum,oldDhaiNum,oldHaruPattiNum;
        oldTeenPattiNum = resultsModel.getOld_teenpatti_num();
        oldDoublePattiNum = resultsModel.getOld_double_num();
        oldDhaiNum =  resultsModel.getOld_dhai_num();
        oldHaruPattiNum =  resultsModel.getOld_haru_num();

        if (!oldTeenPattiNum.equals("") && resultPatti.contains("1"))  {
            oldResult = oldTeenPattiNum;
            if (!oldDoublePattiNum.equals("") && resultPatti.contains("2")) {
                oldResult = oldResult + "-" + oldDoublePattiNum;
                if (!oldDhaiNum.equals("") && resultPatti.contains("3")) {
                    oldResult = oldResult + "-" + oldDhaiNum;
                    if (!oldHaruPattiNum.equals("") && resultPatti.contains("4")) {
                        oldResult = oldResult + "-" + oldHaruPattiNum;
                    }
                } else if (!oldHaruPattiNum.equals("") && resultPatti.contains("4")) {
                    oldResult = oldResult + "-" + oldHaruPattiNum;
                }
            } else if (!oldDhaiNum.equals("") && resultPatti.contains("3")) {
                oldResult = oldResult + "-" + oldDhaiNum;
                if (!oldHaruPattiNum.equals("") && resultPatti.contains("4")) {
                    oldResult = oldResult + "-" + oldHaruPattiNum;
                }
            } else if (!oldHaruPattiNum.equals("") && resultPatti.contains("4")) {
                oldResult = oldResult + "-" + oldHaruPattiNum;
            }
        } else if (!oldDoublePattiNum.equals("") && resultPatti.contains("2")) {
            oldResult = oldDoublePattiNum;
            if (!oldDhaiNum.equals("") && resultPatti.contains("3")) {
                oldResult = oldResult + "-" + oldDhaiNum;
                if (!oldHaruPattiNum.equals("") && resultPatti.contains("4")) {
                    oldResult = oldResult + "-" + oldHaruPattiNum;
                }
            } else if (!oldHaruPattiNum.equals("") && resultPatti.contains("4")) {
                oldResult = oldResult + "-" + oldHaruPattiNum;
            }
        } else if (!oldDhaiNum.equals("") && resultPatti.contains("3")) {
            oldResult = oldDhaiNum;
            if (!oldHaruPattiNum.equals("") && resultPatti.contains("4")) {
                oldResult = oldResult + "-" + oldHaruPattiNum;
            }
        } else if (!oldHaruPattiNum.equals("") && resultPatti.contains("4")) {
            oldResult = oldHaruPattiNum;
        }

        // The label puts the time window on a second line: name "Morning", start "10:00" and end
        // "11:00" give "Morning" followed by " (10:00-11:00)". The space after the line break is
        // part of the text.
        viewHolder.txtGame.setText(resultsModel.getGame_name()+"\n ("
                +resultsModel.getStart_time()+"-"+resultsModel.getEnd_time()+")");
        viewHolder.txtDrawTime.setText(resultsModel.getDraw_time());
        viewHolder.txtOldResult.setText(oldResult);
        viewHolder.txtNewResult.setText(result);

    }

    @Override
    public int getItemCount() {
        return resultsList.size();
    }

    @Override
    public int getItemViewType(int position) { return position; }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtGame,txtDrawTime,txtOldResult,txtNewResult;
        public ViewHolder(View view) {
            super(view);
            txtGame = view.findViewById(R.id.txtGame);
            txtDrawTime = view.findViewById(R.id.txtDrawTime);
            txtOldResult = view.findViewById(R.id.txtOldResult);
            txtNewResult = view.findViewById(R.id.txtNewResult);
        }
    }
}

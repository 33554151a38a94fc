/*
 * Lists contacts by name, each with an SMS share button and a WhatsApp share button. On either
 * click the handler looks up the contact id in a local DatabaseNumber and, when the result is "0",
 * asks the hosting ReferEarnActivity to record the share for that position before opening the
 * share target. Both targets get the referral message followed directly by the referral code. The
 * context must be a ReferEarnActivity, since the click handlers cast it to one. Callers fill
 * worksetuList with WorksetuModel objects.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.activity.ReferEarnActivity;
import com.zenvavik.kubertime.model.WorksetuModel;
import com.zenvavik.kubertime.utils.DatabaseNumber;

import java.util.ArrayList;

public class WorksetuAdapter extends RecyclerView.Adapter{

    private Context context;
    public ArrayList worksetuList=new ArrayList();
    DatabaseNumber database;
    /**
     * Message and code are joined with no separator, so any space must come from the end of
     * refer_msg_worksetu.
     */
    String refer_msg_worksetu,referral_code;

    public WorksetuAdapter(Context context,String refer_msg_worksetu,String referral_code) {
        this.context = context;
        this.refer_msg_worksetu=refer_msg_worksetu;
        this.referral_code=referral_code;
        // One database helper per adapter, shared by all holders' click handlers.
        database=new DatabaseNumber(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_worksetu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder h = (ViewHolder)holder;

        WorksetuModel worksetuModel = (WorksetuModel)this.worksetuList.get(position);

        h.txtName.setText(worksetuModel.getName());

    }

    @Override
    public int getItemCount() {
        return worksetuList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are not shared between positions.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        AppCompatTextView txtName;
        AppCompatImageView imgShare,imgWhatsapp;

        public ViewHolder(View convertView) {
            super(convertView);

            txtName=convertView.findViewById(R.id.txtName);
            imgShare=convertView.findViewById(R.id.imgShare);
            imgWhatsapp=convertView.findViewById(R.id.imgWhatsapp);

            // Listeners are attached once per holder and read getAdapterPosition at click time, so
            // they act on the row the holder currently shows.
            imgShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    WorksetuModel workModel = (WorksetuModel) worksetuList.get(getAdapterPosition());

                    String check=database.getWorksetuDelete(workModel.getId());

                    // The share is recorded before the composer opens, so it is saved even if the
                    // user then backs out of the SMS app.
                    if(check.equals("0")){
                        ((ReferEarnActivity)context).saveShareDone(getAdapterPosition());
                    }

                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    // The smsto: scheme addresses the contact's number, and the sms_body extra
                    // prefills the text.
                    sendIntent.setData(Uri.parse("smsto:"+workModel.getNumber()));
                    sendIntent.putExtra("sms_body", refer_msg_worksetu+referral_code);
                    // Started from the activity context, so no new-task flag is needed.
                    context.startActivity(sendIntent);

                }
            });

            imgWhatsapp.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    WorksetuModel workModel = (WorksetuModel) worksetuList.get(getAdapterPosition());

                    String check=database.getWorksetuDelete(workModel.getId());

                    if(check.equals("0")){
                        ((ReferEarnActivity)context).saveShareDone(getAdapterPosition());
                    }

                    // 1 means the regular WhatsApp package, 2 the business package, and 0 neither.
                    int whatsapp_type=whatsappInstalledOrNot();

                    if(whatsapp_type!=0){

                        Intent waIntent = new Intent(Intent.ACTION_MAIN);
                        waIntent.setAction(Intent.ACTION_VIEW);

                        if(whatsapp_type==1){
                            waIntent.setPackage("com.whatsapp");
                        }
                        else{
                            waIntent.setPackage("com.whatsapp.w4b");
                        }

                        // The stored number is stripped of "+91" and spaces and then prefixed with
                        // "91", so "+91 98765 43210" becomes "919876543210".
                        waIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=91"+workModel.getNumber().replace("+91", "").replace(" ", "")+"&text="+ refer_msg_worksetu+referral_code));

                        waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(waIntent);
                    }
                    else{
                        Toast.makeText(context,"Whatsapp is not installed. Please install whatsapp",Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * Probes the package manager for the regular WhatsApp package first and falls back to the
     * business one; each NameNotFoundException moves to the next check. Returns 1, 2 or 0.
     */
    private int whatsappInstalledOrNot() {
        int app_installed;
        try {
            context.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = 1;
        }

        catch (PackageManager.NameNotFoundException e) {
            try {
                context.getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                app_installed = 2;
            } catch (PackageManager.NameNotFoundException e2) {
                app_installed = 0;
            }
        }
        return app_installed;
    }

}

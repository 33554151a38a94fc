/*
 * Lists notifications from the public notificationsList, always showing date and title and showing
 * the message and image only when they are non-empty. Glide loads an image directly when its value
 * starts with "http"; otherwise it joins a fixed base address with the value. Tapping a row whose
 * menu value is "0" opens its url in a Custom Tab, provided the url starts with "http". Other menu
 * values and urls are ignored.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.NotificationsModel;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter {

    Context context;

    /**
     * Raw list expected to hold only NotificationsModel objects, because onBindViewHolder and the
     * click listener cast each element.
     */
    public ArrayList notificationsList = new ArrayList<>();

    public NotificationsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.custom_notifications, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final NotificationsModel notificationModel = (NotificationsModel) notificationsList.get(position);

        viewHolder.txtDate.setText(notificationModel.getDate());
        viewHolder.txtTitle.setText(notificationModel.getTitle());

        // An empty message hides the view. Both branches set visibility because holders are reused
        // across positions here, as no getItemViewType override exists. getMessage must be
        // non-null.
        if(!notificationModel.getMessage().equals("")) {
            viewHolder.txtMessage.setText(notificationModel.getMessage());
            viewHolder.txtMessage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtMessage.setVisibility(View.GONE);
        }
        if(!notificationModel.getImage().equals("")) {

            if (notificationModel.getImage().startsWith("http")) {
                Glide.with(context)
                        .load(notificationModel.getImage())
                        .into(viewHolder.imgNotification);
            } else {
                Glide.with(context)
                        .load("https://gameapp.example/" + notificationModel.getImage())
                        .into(viewHolder.imgNotification);
            }

            viewHolder.imgNotification.setVisibility(View.VISIBLE);

        } else {
            // An empty image value hides the view instead of leaving a previous row's picture on a
            // reused holder.
            viewHolder.imgNotification.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        AppCompatTextView txtDate, txtTitle, txtMessage;
        AppCompatImageView imgNotification;
        RelativeLayout rlNotification;

        public ViewHolder(View convertView) {
            super(convertView);

            txtDate = convertView.findViewById(R.id.txtDate);
            txtTitle = convertView.findViewById(R.id.txtTitle);
            txtMessage = convertView.findViewById(R.id.txtMessage);
            imgNotification = convertView.findViewById(R.id.imgNotification);

            rlNotification = convertView.findViewById(R.id.rlNotification);
            // Attached once per holder, so the model is looked up through getAdapterPosition at
            // click time.
            rlNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final NotificationsModel notificationModel = (NotificationsModel) notificationsList.get(getAdapterPosition());

                    // Only menu "0" is handled; getMenu must be non-null because equals is called
                    // on it.
                    if(notificationModel.getMenu().equals("0")) {
                        goUrlActivity(notificationModel.getUrl());
                    }

                }
            });
        }
    }

    /**
     * Builds a default Custom Tabs intent and launches it with the adapter's context. A url not
     * starting with "http" is dropped without any feedback, and the url must be non-null.
     */
    private void goUrlActivity(String url) {

                if (url.startsWith("http")) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(context, Uri.parse(url));
                }

            }

}

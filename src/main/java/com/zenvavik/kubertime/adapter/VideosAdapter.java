/*
 * Lists videos by title, each with a play button that opens VideoPlayerActivity for that video.
 * onBindViewHolder sets the title from the VideosModel at that position. It also attaches a
 * listener that passes the model's url as an intent extra. Callers fill videosList, which is read
 * by position and by size.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.activity.VideoPlayerActivity;
import com.zenvavik.kubertime.model.VideosModel;

import java.util.ArrayList;

public class VideosAdapter extends RecyclerView.Adapter {

    /**
     * Every element must be a VideosModel because onBindViewHolder casts it, and callers must
     * notify the adapter after changing the list.
     */
    public ArrayList videosList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public  VideosAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_videos, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder=(VideosAdapter.ViewHolder) holder;
        final VideosModel videosModel=(VideosModel) videosList.get(position);

        viewHolder.txtTitle.setText(videosModel.getTitle());

        // The listener is set anew on each bind and captures this position's model, so the button
        // plays the video whose title the row shows.
        viewHolder.btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                // The player activity has to read the address under this same key, "url", to
                // receive it.
                intent.putExtra("url", videosModel.getUrl());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return videosList.size();
    }

    @Override
    public int getItemViewType(int position) { return position; }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtTitle;
        AppCompatButton btnPlayVideo;
        public ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            btnPlayVideo = view.findViewById(R.id.btnPlayVideo);
        }
    }
}

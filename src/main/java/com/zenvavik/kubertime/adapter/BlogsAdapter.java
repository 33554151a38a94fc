/*
 * Lists blog entries from the public blogsList, showing each entry's title and date and an image
 * that Glide loads from a fixed base address joined with the model's image path. Tapping a row
 * reads the entry at the holder's current adapter position. It then opens BlogDetailActivity with
 * that entry's title, image, description and date as string extras.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.activity.BlogDetailActivity;
import com.zenvavik.kubertime.model.BlogsModel;

import java.util.ArrayList;

public class BlogsAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mInflaters;

    public ArrayList blogsList = new ArrayList<>();

    public BlogsAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = mInflaters.inflate(R.layout.custom_blog, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        final BlogsModel blogsModel = (BlogsModel) blogsList.get(position);

        viewHolder.txtTitle.setText(blogsModel.getTitle());
        viewHolder.txtDate.setText(blogsModel.getDate());

        // The image field is used as a relative path. For example, "img/a.jpg" is fetched from the
        // base address followed by "img/a.jpg".
        Glide.with(context)
                .load("https://gameapp.example/" + blogsModel.getImage())
                .into(viewHolder.imgBlog);
    }

    @Override
    public int getItemCount() {
        return blogsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is only reused for the row it was created for.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        AppCompatImageView imgBlog;
        AppCompatTextView txtTitle, txtDate;
        RelativeLayout rlBlog;

        public ViewHolder(View convertView) {
            super(convertView);

            imgBlog = convertView.findViewById(R.id.imgBlog);
            txtTitle = convertView.findViewById(R.id.txtTitle);
            txtDate = convertView.findViewById(R.id.txtDate);

            rlBlog = convertView.findViewById(R.id.rlBlog);
            // The listener is attached once per holder, not on each bind, so it looks up the model
            // through getAdapterPosition at click time instead of capturing a position.
            rlBlog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final BlogsModel blogsModel = (BlogsModel) blogsList.get(getAdapterPosition());

                    Intent intent = new Intent(context, BlogDetailActivity.class);

                    // The raw image path is passed on, not the full address built in
                    // onBindViewHolder.
                    intent.putExtra("title", blogsModel.getTitle());
                    intent.putExtra("image", blogsModel.getImage());
                    intent.putExtra("description", blogsModel.getDescription());
                    intent.putExtra("date", blogsModel.getDate());

                    context.startActivity(intent);

                }
            });
        }
    }

}

/*
 * Supplies the pages of an image ViewPager from a public list of SliderModel. instantiateItem
 * inflates a page, loads its image with Glide, wires a tap that opens the item's link in a Custom
 * Tab, adds the page to the container and returns the view itself as the page's key.
 * isViewFromObject and destroyItem both depend on that key being the view. The count is read from
 * the list on each call, so callers that change the list must call notifyDataSetChanged.
 */
package com.zenvavik.kubertime.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.SliderModel;

import java.util.ArrayList;

/**
 * Pages of Home's slider: one image per SliderModel in sliderList. Tapping a page opens its link,
 * as Home's popup does.
 */
public class SliderAdapter extends PagerAdapter {

    /**
     * Callers fill this list directly. Every element must be a SliderModel.
     */
    public ArrayList sliderList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public SliderAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return sliderList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the page's own view, since instantiateItem returns the view as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflaters.inflate(R.layout.custom_slider, container, false);
        AppCompatImageView imgSlider = view.findViewById(R.id.imgSlider);
        final SliderModel sliderModel = (SliderModel) sliderList.get(position);

        // A value that starts with "http" is loaded as given. Anything else is taken as a path
        // under a fixed base address, so "img/a.jpg" loads from that base plus "img/a.jpg".
        if(sliderModel.getImage().startsWith("http")) {
            Glide.with(context).load(sliderModel.getImage()).into(imgSlider);
        } else {
            Glide.with(context).load("https://game-portal.example/" + sliderModel.getImage()).into(imgSlider);
        }

        imgSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A page with an empty link ignores taps.
                if(!(sliderModel.getLink().equals(""))) {
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    try{
                        intentBuilder.build().launchUrl(context, Uri.parse(sliderModel.getLink()));
                    }catch (Exception e){ }
                }
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

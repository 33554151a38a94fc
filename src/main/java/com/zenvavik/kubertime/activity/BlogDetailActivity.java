/*
 * Shows one blog post from intent extras. The title appears as text, and the "image" path is
 * appended to the site base address and loaded by Glide. The "description" is rendered as HTML in
 * a WebView inside a fixed page wrapper. An empty description hides the WebView.
 */
package com.zenvavik.kubertime.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.zenvavik.kubertime.R;

public class BlogDetailActivity extends AppCompatActivity {
    Context context;
    AppCompatImageView imgBlog;
    /**
     * Page head that styles the HTML placed inside it. Images fill the width with proportional
     * height, and text is black, justified and in the bundled montserrat font, 15px on 20px lines.
     */
    String open_tag_regular = "<html><head><style type=\"text/css\">img{display: inline;height: auto !important;width: 100%;max-width: 100%;}@font-face{font-family: montserrat;src: url(\"file:///android_res/font/montserrat.ttf\")}body{font-family: montserrat; color: #000000; text-align: justify; line-height:20px; font-size:15px;}</style></head><body>";
    String close_tag = "</body></html>";
    AppCompatTextView txtTitle;
    WebView wvDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Blog Detail");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.context = this;
        this.txtTitle = findViewById(R.id.txtTitle);
        this.imgBlog = findViewById(R.id.imgBlog);
        this.wvDescription = findViewById(R.id.wvDescription);
        this.txtTitle.setText(getIntent().getStringExtra("title"));
        Glide.with(this.context).load("https://app.example/" + getIntent().getStringExtra("image")).into(this.imgBlog);
        this.wvDescription.getSettings().setJavaScriptEnabled(true);
        // The "description" extra is required; an empty string hides the WebView instead of
        // rendering an empty page.
        if (!getIntent().getStringExtra("description").equals("")) {
            // The content sits between open_tag_regular and close_tag so the styles apply; no base
            // URL or history URL is given.
            this.wvDescription.loadDataWithBaseURL(null, this.open_tag_regular + getIntent().getStringExtra("description") + this.close_tag, "text/html", "utf-8", null);
            return;
        }
        this.wvDescription.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

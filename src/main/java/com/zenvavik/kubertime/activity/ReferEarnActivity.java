/*
 * Shows the refer-and-earn screen: the user's own referral code, three info texts and a list of
 * rows that the adapter presents, plus an optional voice clip. getReferInfo fetches the texts, the
 * clip path and the rows, writes the rows into the local database and builds the list from that
 * table. A tap on the voice icon looks for a saved copy of the clip, otherwise downloads it
 * through DownloadManager and polls on a worker thread, then hands playback to runAudio on the UI
 * thread. runAudio keeps one MediaPlayer in a field, which onStop releases.
 */
package com.zenvavik.kubertime.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.WorksetuAdapter;
import com.zenvavik.kubertime.model.WorksetuModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DatabaseNumber;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferEarnActivity extends BaseActivity
{
    RecyclerView rvWorksetu;
    String info1,info2,info3,refer_msg_worksetu="";
    AppCompatTextView txtInfo1,txtInfo2,txtInfo3,txtReferalCode;
    String referal;
    WorksetuAdapter worksetuAdapter;
    ArrayList worksetuList;
    Context context;
    ProgressDialog progressDialog;
    AppCompatImageView imgVoice;
    ProgressBar pbVoice;
    MediaPlayer mediaPlayer;
    /**
     * voice_url is the relative path from the response, voice_name the file name cut from it, and
     * voice_file the absolute local path; voice_file stays empty until a saved copy is found or a
     * download finishes, and the click handler checks it first.
     */
    String voice_url="",voice_name="",voice_file="";
    DatabaseNumber database;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_earn);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Refer & Earn");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context=this;
        progressDialog=CustomProgressDialog.getProgressDialog(this);
        database=new DatabaseNumber(context);

        imgVoice=findViewById(R.id.imgVoice);
        pbVoice=findViewById(R.id.pbVoice);
        imgVoice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The icon gives way to the spinner for the whole tap; each branch below brings
                // the icon back, directly, through runAudio or through the download thread's UI
                // callback.
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);
                // Once voice_file is set, later taps skip the search and go straight to runAudio,
                // which then toggles playback.
                if (voice_file.equals(""))
                {
                    // look for an already downloaded copy of the voice file
                    File f=new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/FileA");
                    File[] files = f.listFiles();
                    if (files != null)
                    {
                        for(int a=0; a < files.length; a++)
                        {
                            // Files are matched by exact name against voice_name, so only a clip
                            // with the same name as the current response's path is reused.
                            if ((files[a].getName()).equals(voice_name))
                            {
                                voice_file=getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/FileA/"+files[a].getName();
                                break;
                            }
                        }
                    }
                    if (voice_file.equals(""))
                    {
                        // The response may omit the clip. With no URL nothing is downloaded, and
                        // the icon comes back.
                        if (!voice_url.equals(""))
                        {
                            String directory_name=context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/FileA";
                            File directory_file=new File(directory_name);
                            if (!directory_file.exists())
                                directory_file.mkdirs();
                            File audio_file=new File(directory_name+"/"+voice_name);
                            // The host is joined with the relative voice_url, and the file is
                            // saved into the same FileA folder the search above scans, so a later
                            // visit to this screen finds it and does not download again.
                            DownloadManager.Request request=new DownloadManager.Request(Uri.parse("https://app.example/"+voice_url));
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            request.setDestinationInExternalFilesDir(context,Environment.DIRECTORY_DOWNLOADS+"/FileA",audio_file.getName());
                            DownloadManager downloadManager= (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                            // The id returned by enqueue is what the polling thread filters on, so
                            // it reads only this download's row.
                            long downloadId=downloadManager.enqueue(request);
                            // poll the download and play the file once it has finished
                            new Thread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    boolean downloading=true;
                                    // Each pass runs a fresh query; pending, paused or running
                                    // statuses match neither branch below, so the loop repeats
                                    // until the download succeeds or fails.
                                    while (downloading)
                                    {
                                        DownloadManager.Query q=new DownloadManager.Query();
                                        q.setFilterById(downloadId);
                                        Cursor cursor = downloadManager.query(q);
                                        // a download that was removed leaves no row, and counts as failed
                                        int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
                                        if (status==DownloadManager.STATUS_SUCCESSFUL)
                                        {
                                            downloading=false;
                                            // voice_file is set on the worker thread, while
                                            // playback is posted to the UI thread because runAudio
                                            // changes views and the player.
                                            voice_file=directory_name+"/"+voice_name;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    // a screen left meanwhile keeps the clip for the next tap instead of playing it unseen
                                                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                                        runAudio();
                                                    } else {
                                                        pbVoice.setVisibility(View.GONE);
                                                        imgVoice.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        } else if (status == DownloadManager.STATUS_FAILED) {
                                            downloading = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pbVoice.setVisibility(View.GONE);
                                                    imgVoice.setVisibility(View.VISIBLE);
                                                    new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
                                                }
                                            });
                                        }
                                        // A new cursor is opened on every pass, so each one is
                                        // closed before the next query.
                                        cursor.close();
                                    }
                                }
                            }).start();
                        }
                        else
                        {
                            // with no clip to fetch, the icon comes back at once
                            pbVoice.setVisibility(View.GONE);
                            imgVoice.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        runAudio();
                    }
                }
                else
                {
                    runAudio();
                }
            }
        });

        txtInfo1=findViewById(R.id.txtInfo1);
        txtInfo2=findViewById(R.id.txtInfo2);
        txtInfo3=findViewById(R.id.txtInfo3);
        txtReferalCode=findViewById(R.id.txtReferalCode);
        SessionManager sessionManager=new SessionManager(context);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // The user's own code from the session is shown here and reused in the share text and by
        // the adapter.
        referal=user.get("ownreferal");
        txtReferalCode.setText(referal);
        rvWorksetu=findViewById(R.id.rvWorksetu);
        worksetuList=new ArrayList();
        // The request is asynchronous; the listeners below are attached before its result arrives,
        // and the progress dialog covers the screen until then.
        getReferInfo();
        txtReferalCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent share=new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Tapping the code opens the system share flow with a plain-text install message
                // ending in the code.
                share.putExtra(Intent.EXTRA_TEXT,"Install Kuber Time from here https://app.example/ and register with my referal code - "+referal);
                startActivity(share);
            }
        });
        findViewById(R.id.btnReferredUsers).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent=new Intent(context, ReferredUsersActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Toggles the clip: with a player already built it pauses or resumes, otherwise it builds one
     * from voice_file, prepares it synchronously and starts it. The icon shows ic_audio_off while
     * the clip plays and ic_audio while it is paused or finished.
     */
    private void runAudio()
    {
        pbVoice.setVisibility(View.GONE);
        imgVoice.setVisibility(View.VISIBLE);
        try
        {
            if (mediaPlayer != null)
            {
                // Pausing keeps the position, so the next tap resumes from the same point instead
                // of restarting.
                if (mediaPlayer.isPlaying())
                {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                    mediaPlayer.pause();
                }
                else
                {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                    mediaPlayer.start();
                }
            }
            else
            {
                Uri uri=Uri.fromFile(new File(voice_file));
                mediaPlayer=new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        // rewind so the clip can be played again
                        imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                        // stop and reset return the player to idle, and setting the source and
                        // preparing again leaves it prepared, so the next tap finds it not playing
                        // and its start plays the clip from the beginning.
                        mp.stop();
                        mp.reset();
                        try
                        {
                            mp.setDataSource(getApplicationContext(),uri);
                            mp.prepare();
                        }
                        catch (Exception e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                });
                // Only this branch creates and prepares a player, so an IOException caught below
                // always comes from a player that was just created.
                mediaPlayer.setDataSource(getApplicationContext(),uri);
                mediaPlayer.prepare();
                imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                mediaPlayer.start();
            }
        }
        catch (IOException e)
        {
            // a file that can't be prepared is reported, and the next tap builds a new player
            mediaPlayer.release();
            mediaPlayer = null;
            new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Releasing and clearing the field means that after returning to the screen the next tap
        // builds a new player from voice_file and starts the clip from the beginning.
        if (mediaPlayer!=null)
        {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    private void getReferInfo()
    {
        progressDialog.show();
        HashMap<String, String> h=new HashMap<>();
        // An empty cdate is sent when the local table has no rows; otherwise the stored date is
        // sent with the request.
        if (database.getWorksetu().size()==0)
        {
            h.put("cdate","");
        }
        else
        {
            h.put("cdate",database.getWorksetuDate());
        }
        new VolleyApi(context, "https://app.example/kuberuser5/getReferInfo/", h, new VolleyResultListner()
        {
            @Override
            public void Success(String response)
            {
                try
                {
                    JSONObject jsonObject=new JSONObject(response);
                    if (!jsonObject.getString("voice_url").equals(""))
                    {
                        voice_url=jsonObject.getString("voice_url");
                        // voice_name is the third '/'-separated segment of the path:
                        // "a/b/clip.mp3" gives "clip.mp3". When the response has an empty
                        // voice_url, the previous values are kept.
                        voice_name=voice_url.split("/")[2];
                    }
                    info1=jsonObject.getString("info1");
                    info2=jsonObject.getString("info2");
                    info3=jsonObject.getString("info3");
                    refer_msg_worksetu=jsonObject.getString("refer_msg_worksetu");
                    txtInfo1.setText(info1);
                    txtInfo2.setText(info2);
                    txtInfo3.setText(info3);

                    JSONArray jsonArray=jsonObject.getJSONArray("worksetu");
                    // The table is cleared only when the response brings rows, so an empty array
                    // keeps the rows already stored.
                    if (jsonArray.length()>0) database.deleteWorksetu();
                    for(int i=0; i<jsonArray.length(); i++)
                    {
                        JSONObject object=jsonArray.getJSONObject(i);
                        // Each row is stored with the top-level cdate of the response, not a
                        // per-row date; this is the date getWorksetuDate can later return for the
                        // next request.
                        database.insertWorksetu(object.getString("id"),jsonObject.getString("cdate"),object.getString("name"),object.getString("number"));
                    }

                    // The list is read back from the database rather than the response, so the
                    // adapter shows stored rows even when the response carried none; saveShareDone
                    // indexes this same list.
                    worksetuList=database.getWorksetu();
                    worksetuAdapter=new WorksetuAdapter(context,refer_msg_worksetu,referal);
                    worksetuAdapter.worksetuList=worksetuList;
                    rvWorksetu.setAdapter(worksetuAdapter);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The dialog is dismissed after both a parsed response and a parse failure, which
                // is only printed.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error)
            {
                progressDialog.dismiss();
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot),error);
            }
        }).getResponse();
    }

    /**
     * Marks the row at a list position as shared: the local row is updated first, then the id is
     * sent to the server, whose reply is not checked. position must be a valid index into
     * worksetuList.
     */
    public void saveShareDone(int position)
    {
        WorksetuModel worksetuModel=(WorksetuModel) worksetuList.get(position);
        String id=worksetuModel.getId();
        database.updateWorksetu(id);
        HashMap<String, String> h=new HashMap<>();
        h.put("id",id);
        new VolleyApi(context,"https://app.example/kuberuser5/saveWorksetuShare/",h, new VolleyResultListner() {
            @Override
            public void Success(String response) {
            }

            @Override
            public void Error(String error) {
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}

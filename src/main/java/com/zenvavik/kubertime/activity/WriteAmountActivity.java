/*
 * Collects bids for a game round and submits them. Up to four card sections are shown, each with
 * ten rows pairing a number field with a points field. Whenever a watched field changes,
 * getTotalAmount copies each visible row's text into a NumberAmountModel and re-sums the points.
 * On save, the click handler chooses a funding source from the cached wallet and win balances.
 * checkNumberAmount then validates the rows and builds jsonBiddings, and saveBidding deducts the
 * balances locally and posts the bids. updateBalance fetches the balances from the server when the
 * screen opens and when either balance label is tapped.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.NumberAmountModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DatabaseNumber;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single TextWatcher for the fields registered in setAddChangeListner, so one
 * callback recomputes the total no matter which field changed.
 */
public class WriteAmountActivity extends BaseActivity implements TextWatcher {

    Context context;
    RelativeLayout rlRoot;
    CardView cvTeenPatti,cvDouble,cvDhai,cvHaru;
    AppCompatTextView txtWalletBalance,txtWinAmount,txtTotalAmount,txtGameName,txtGameTime;
    AppCompatEditText etTPN0,etTPN1,etTPN2,etTPN3,etTPN4,etTPN5,etTPN6,etTPN7,etTPN8,etTPN9;
    AppCompatEditText etDBN0,etDBN1,etDBN2,etDBN3,etDBN4,etDBN5,etDBN6,etDBN7,etDBN8,etDBN9;
    AppCompatEditText etDIN0,etDIN1,etDIN2,etDIN3,etDIN4,etDIN5,etDIN6,etDIN7,etDIN8,etDIN9;
    AppCompatEditText etHRN0,etHRN1,etHRN2,etHRN3,etHRN4,etHRN5,etHRN6,etHRN7,etHRN8,etHRN9;
    AppCompatEditText etTPA0,etTPA1,etTPA2,etTPA3,etTPA4,etTPA5,etTPA6,etTPA7,etTPA8,etTPA9;
    AppCompatEditText etDBA0,etDBA1,etDBA2,etDBA3,etDBA4,etDBA5,etDBA6,etDBA7,etDBA8,etDBA9;
    AppCompatEditText etDIA0,etDIA1,etDIA2,etDIA3,etDIA4,etDIA5,etDIA6,etDIA7,etDIA8,etDIA9;
    AppCompatEditText etHRA0,etHRA1,etHRA2,etHRA3,etHRA4,etHRA5,etHRA6,etHRA7,etHRA8,etHRA9;
    /**
     * Sum of the points in the visible sections, recomputed from scratch by getTotalAmount on
     * every watched text change; it is what the save handler compares against the balances.
     */
    double totalAmount=0;
    /**
     * Part of the total left after the win balance is used up; set only in the save handler's
     * mixed case and read by saveBidding for the wallet share.
     */
    double remain_amount=0;
    /**
     * Cached server balances; both stay 0 until the first updateBalance response arrives, so a
     * save before then fails the balance checks.
     */
    double wallet_balance=0;
    double win_amount=0;
    /**
     * Copied from the balance response and passed back unchanged to
     * sessionManager.updateUserAmount along with the balances.
     */
    String commission;

    /**
     * Raw category extra; each section is active when this string contains its digit, so a value
     * holding both "1" and "3" enables the first and third sections.
     */
    String category;

    /**
     * Rebuilt on every checkNumberAmount call and sent as a string by saveBidding, so it always
     * reflects the rows as they were at the last validation.
     */
    JSONArray jsonBiddings;

    ProgressDialog progressDialog;
    DisplayMessage displayMessage;

    /**
     * Forty NumberAmountModel rows in a fixed order: indexes 0-9, 10-19, 20-29 and 30-39 belong to
     * sections 1 to 4, and every loop below relies on those ranges.
     */
    ArrayList etNumberAmount;

    SessionManager sessionManager;
    DatabaseNumber databaseNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_write_amount);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Play Game");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context=this;

        // Shared dialog that both network calls show before sending and dismiss in their Success
        // and Error callbacks.
        progressDialog=CustomProgressDialog.getProgressDialog(this);
        displayMessage=new DisplayMessage();
        rlRoot=findViewById(R.id.rlRoot);

        sessionManager=new SessionManager(context);
        databaseNumber=new DatabaseNumber(context);

        txtWalletBalance=findViewById(R.id.txtWalletBalance);
        txtWinAmount=findViewById(R.id.txtWinAmount);
        txtTotalAmount=findViewById(R.id.txtTotalAmount);
        txtGameName=findViewById(R.id.txtGameName);
        txtGameTime=findViewById(R.id.txtGameTime);

        cvTeenPatti=findViewById(R.id.cvTeenPatti);
        cvDouble=findViewById(R.id.cvDouble);
        cvDhai=findViewById(R.id.cvDhai);
        cvHaru=findViewById(R.id.cvHaru);

        // Starts the balance request before the rows are built; the response updates only balances
        // and labels, so it does not depend on the rows being ready.
        updateBalance();

        txtGameName.setText(getIntent().getStringExtra("gamename"));
        txtGameTime.setText(" ("+getIntent().getStringExtra("starttime")+"-"+getIntent().getStringExtra("endtime")+") ");

        // getStringExtra returns null when the extra is absent, and the contains calls below and
        // in the other methods need a non-null value.
        category=getIntent().getStringExtra("category");

        // Cards are only made visible here, never hidden, so sections missing from the category
        // keep whatever visibility the layout gives them.
        if(category.contains("1")){
            cvTeenPatti.setVisibility(View.VISIBLE);
        }
        if(category.contains("2")){
            cvDouble.setVisibility(View.VISIBLE);
        }
        if(category.contains("3")){
            cvDhai.setVisibility(View.VISIBLE);
        }
        if(category.contains("4")){
            cvHaru.setVisibility(View.VISIBLE);
        }

        // The list has to be filled before any watched field changes, because getTotalAmount
        // indexes it directly by position.
        etNumberAmount=new ArrayList();

        // Order matters: the fields must be bound before listeners are added to them and before
        // they are wrapped in models.
        initializeEditText();
        setAddChangeListner();
        initialSetData();

        // Picks the funding source before validating: "win" when the win balance alone covers the
        // total, "win_wallet" when win is positive but short and the wallet covers the rest, and
        // "wallet" when there is no win balance. checkNumberAmount runs only after a source has
        // passed its balance check.
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A total of 0 means no visible points field holds a value, so nothing is
                // validated or sent.
                if(totalAmount>0){

                    if(win_amount>0){
                        // Example: total 80 and win 100 gives "win". Total 150, win 100 and wallet
                        // 80 falls to the else branch with remain_amount 50, and since 80 is at
                        // least 50 the result is "win_wallet".
                        if(win_amount>=totalAmount){
                            if(checkNumberAmount()) {
                                saveBidding("win");
                            }
                        }else{
                            // Stored in the field rather than a local so saveBidding can send and
                            // deduct exactly this share.
                            remain_amount=totalAmount-win_amount;
                            if(wallet_balance>0){
                                if(wallet_balance>=remain_amount){
                                    if(checkNumberAmount()) {
                                        saveBidding("win_wallet");
                                    }
                                }else{
                                    displayMessage.displaySnackBarLong(rlRoot,"Your wallet points is less");
                                }

                            }else{
                                displayMessage.displaySnackBarLong(rlRoot,"Your wallet points is 0");
                            }
                        }
                    }else{
                        // With no win balance the wallet must cover the whole total by itself; a
                        // wallet of 0 gets its own message before the size comparison.
                        if(wallet_balance>0){
                            if(wallet_balance>=totalAmount){
                                if(checkNumberAmount()) {
                                    saveBidding("wallet");
                                }
                            }else{
                                displayMessage.displaySnackBarLong(rlRoot,"Your wallet points is less than total bid points.");
                            }
                        }else{
                            displayMessage.displaySnackBarLong(rlRoot,"Your wallet points is 0");
                        }
                    }



                }else{
                    displayMessage.displaySnackBarLong(rlRoot,"Please add atleast one bid");
                }
            }
        });

        // Tapping either balance label re-runs the same server refresh used at start-up.
        txtWalletBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance();
            }
        });

        txtWinAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance();
            }
        });


    }
    /**
     * Binds eight groups of ten fields: the N groups hold numbers and the A groups hold points.
     * initialSetData pairs them by group and index, for example etTPN3 with etTPA3.
     */
    private void initializeEditText() {


        etTPN0=findViewById(R.id.etTPN0);
        etTPN1=findViewById(R.id.etTPN1);
        etTPN2=findViewById(R.id.etTPN2);
        etTPN3=findViewById(R.id.etTPN3);
        etTPN4=findViewById(R.id.etTPN4);
        etTPN5=findViewById(R.id.etTPN5);
        etTPN6=findViewById(R.id.etTPN6);
        etTPN7=findViewById(R.id.etTPN7);
        etTPN8=findViewById(R.id.etTPN8);
        etTPN9=findViewById(R.id.etTPN9);

        etDBN0=findViewById(R.id.etDBN0);
        etDBN1=findViewById(R.id.etDBN1);
        etDBN2=findViewById(R.id.etDBN2);
        etDBN3=findViewById(R.id.etDBN3);
        etDBN4=findViewById(R.id.etDBN4);
        etDBN5=findViewById(R.id.etDBN5);
        etDBN6=findViewById(R.id.etDBN6);
        etDBN7=findViewById(R.id.etDBN7);
        etDBN8=findViewById(R.id.etDBN8);
        etDBN9=findViewById(R.id.etDBN9);

        etDIN0=findViewById(R.id.etDIN0);
        etDIN1=findViewById(R.id.etDIN1);
        etDIN2=findViewById(R.id.etDIN2);
        etDIN3=findViewById(R.id.etDIN3);
        etDIN4=findViewById(R.id.etDIN4);
        etDIN5=findViewById(R.id.etDIN5);
        etDIN6=findViewById(R.id.etDIN6);
        etDIN7=findViewById(R.id.etDIN7);
        etDIN8=findViewById(R.id.etDIN8);
        etDIN9=findViewById(R.id.etDIN9);

        etHRN0=findViewById(R.id.etHRN0);
        etHRN1=findViewById(R.id.etHRN1);
        etHRN2=findViewById(R.id.etHRN2);
        etHRN3=findViewById(R.id.etHRN3);
        etHRN4=findViewById(R.id.etHRN4);
        etHRN5=findViewById(R.id.etHRN5);
        etHRN6=findViewById(R.id.etHRN6);
        etHRN7=findViewById(R.id.etHRN7);
        etHRN8=findViewById(R.id.etHRN8);
        etHRN9=findViewById(R.id.etHRN9);

        etTPA0=findViewById(R.id.etTPA0);
        etTPA1=findViewById(R.id.etTPA1);
        etTPA2=findViewById(R.id.etTPA2);
        etTPA3=findViewById(R.id.etTPA3);
        etTPA4=findViewById(R.id.etTPA4);
        etTPA5=findViewById(R.id.etTPA5);
        etTPA6=findViewById(R.id.etTPA6);
        etTPA7=findViewById(R.id.etTPA7);
        etTPA8=findViewById(R.id.etTPA8);
        etTPA9=findViewById(R.id.etTPA9);

        etDBA0=findViewById(R.id.etDBA0);
        etDBA1=findViewById(R.id.etDBA1);
        etDBA2=findViewById(R.id.etDBA2);
        etDBA3=findViewById(R.id.etDBA3);
        etDBA4=findViewById(R.id.etDBA4);
        etDBA5=findViewById(R.id.etDBA5);
        etDBA6=findViewById(R.id.etDBA6);
        etDBA7=findViewById(R.id.etDBA7);
        etDBA8=findViewById(R.id.etDBA8);
        etDBA9=findViewById(R.id.etDBA9);

        etDIA0=findViewById(R.id.etDIA0);
        etDIA1=findViewById(R.id.etDIA1);
        etDIA2=findViewById(R.id.etDIA2);
        etDIA3=findViewById(R.id.etDIA3);
        etDIA4=findViewById(R.id.etDIA4);
        etDIA5=findViewById(R.id.etDIA5);
        etDIA6=findViewById(R.id.etDIA6);
        etDIA7=findViewById(R.id.etDIA7);
        etDIA8=findViewById(R.id.etDIA8);
        etDIA9=findViewById(R.id.etDIA9);

        etHRA0=findViewById(R.id.etHRA0);
        etHRA1=findViewById(R.id.etHRA1);
        etHRA2=findViewById(R.id.etHRA2);
        etHRA3=findViewById(R.id.etHRA3);
        etHRA4=findViewById(R.id.etHRA4);
        etHRA5=findViewById(R.id.etHRA5);
        etHRA6=findViewById(R.id.etHRA6);
        etHRA7=findViewById(R.id.etHRA7);
        etHRA8=findViewById(R.id.etHRA8);
        etHRA9=findViewById(R.id.etHRA9);

    }

    /**
     * Only the fields listed here trigger getTotalAmount, but each call rereads both the number
     * and the points text of every row in the visible sections.
     */
    private void setAddChangeListner() {


        etTPN0.addTextChangedListener(this);
        etTPN1.addTextChangedListener(this);
        etTPN2.addTextChangedListener(this);
        etTPN3.addTextChangedListener(this);
        etTPN4.addTextChangedListener(this);
        etTPN5.addTextChangedListener(this);
        etTPN6.addTextChangedListener(this);
        etTPN7.addTextChangedListener(this);
        etTPN8.addTextChangedListener(this);
        etTPN9.addTextChangedListener(this);

        etDBN0.addTextChangedListener(this);
        etDBN1.addTextChangedListener(this);
        etDBN2.addTextChangedListener(this);
        etDBN3.addTextChangedListener(this);
        etDBN4.addTextChangedListener(this);
        etDBN5.addTextChangedListener(this);
        etDBN6.addTextChangedListener(this);
        etDBN7.addTextChangedListener(this);
        etDBN8.addTextChangedListener(this);
        etDBN9.addTextChangedListener(this);

        etTPA0.addTextChangedListener(this);
        etTPA1.addTextChangedListener(this);
        etTPA2.addTextChangedListener(this);
        etTPA3.addTextChangedListener(this);
        etTPA4.addTextChangedListener(this);
        etTPA5.addTextChangedListener(this);
        etTPA6.addTextChangedListener(this);
        etTPA7.addTextChangedListener(this);
        etTPA8.addTextChangedListener(this);
        etTPA9.addTextChangedListener(this);

        etDBA0.addTextChangedListener(this);
        etDBA1.addTextChangedListener(this);
        etDBA2.addTextChangedListener(this);
        etDBA3.addTextChangedListener(this);
        etDBA4.addTextChangedListener(this);
        etDBA5.addTextChangedListener(this);
        etDBA6.addTextChangedListener(this);
        etDBA7.addTextChangedListener(this);
        etDBA8.addTextChangedListener(this);
        etDBA9.addTextChangedListener(this);

        etDIA0.addTextChangedListener(this);
        etDIA1.addTextChangedListener(this);
        etDIA2.addTextChangedListener(this);
        etDIA3.addTextChangedListener(this);
        etDIA4.addTextChangedListener(this);
        etDIA5.addTextChangedListener(this);
        etDIA6.addTextChangedListener(this);
        etDIA7.addTextChangedListener(this);
        etDIA8.addTextChangedListener(this);
        etDIA9.addTextChangedListener(this);

        etHRA0.addTextChangedListener(this);
        etHRA1.addTextChangedListener(this);
        etHRA2.addTextChangedListener(this);
        etHRA3.addTextChangedListener(this);
        etHRA4.addTextChangedListener(this);
        etHRA5.addTextChangedListener(this);
        etHRA6.addTextChangedListener(this);
        etHRA7.addTextChangedListener(this);
        etHRA8.addTextChangedListener(this);
        etHRA9.addTextChangedListener(this);
    }

    /**
     * Each model starts with empty cached strings, so checkNumberAmount sees every row as blank
     * until getTotalAmount has copied text into it.
     */
    private void initialSetData() {

        etNumberAmount.add(new NumberAmountModel(etTPN0,etTPA0,"",""));
        etNumberAmount.add(new NumberAmountModel(etTPN1,etTPA1,"",""));
        etNumberAmount.add(new NumberAmountModel(etTPN2,etTPA2,"",""));
        etNumberAmount.add(new NumberAmountModel(etTPN3,etTPA3,"",""));
        etNumberAmount.add(new NumberAmountModel(etTPN4,etTPA4,"",""));
        etNumberAmount.add(new NumberAmountModel(etTPN5,etTPA5,"",""));
        etNumberAmount.add(new NumberAmountModel(etTPN6,etTPA6,"",""));
        etNumberAmount.add(new NumberAmountModel(etTPN7,etTPA7,"",""));
        etNumberAmount.add(new NumberAmountModel(etTPN8,etTPA8,"",""));
        etNumberAmount.add(new NumberAmountModel(etTPN9,etTPA9,"",""));

        etNumberAmount.add(new NumberAmountModel(etDBN0,etDBA0,"",""));
        etNumberAmount.add(new NumberAmountModel(etDBN1,etDBA1,"",""));
        etNumberAmount.add(new NumberAmountModel(etDBN2,etDBA2,"",""));
        etNumberAmount.add(new NumberAmountModel(etDBN3,etDBA3,"",""));
        etNumberAmount.add(new NumberAmountModel(etDBN4,etDBA4,"",""));
        etNumberAmount.add(new NumberAmountModel(etDBN5,etDBA5,"",""));
        etNumberAmount.add(new NumberAmountModel(etDBN6,etDBA6,"",""));
        etNumberAmount.add(new NumberAmountModel(etDBN7,etDBA7,"",""));
        etNumberAmount.add(new NumberAmountModel(etDBN8,etDBA8,"",""));
        etNumberAmount.add(new NumberAmountModel(etDBN9,etDBA9,"",""));


        etNumberAmount.add(new NumberAmountModel(etDIN0,etDIA0,"",""));
        etNumberAmount.add(new NumberAmountModel(etDIN1,etDIA1,"",""));
        etNumberAmount.add(new NumberAmountModel(etDIN2,etDIA2,"",""));
        etNumberAmount.add(new NumberAmountModel(etDIN3,etDIA3,"",""));
        etNumberAmount.add(new NumberAmountModel(etDIN4,etDIA4,"",""));
        etNumberAmount.add(new NumberAmountModel(etDIN5,etDIA5,"",""));
        etNumberAmount.add(new NumberAmountModel(etDIN6,etDIA6,"",""));
        etNumberAmount.add(new NumberAmountModel(etDIN7,etDIA7,"",""));
        etNumberAmount.add(new NumberAmountModel(etDIN8,etDIA8,"",""));
        etNumberAmount.add(new NumberAmountModel(etDIN9,etDIA9,"",""));


        etNumberAmount.add(new NumberAmountModel(etHRN0,etHRA0,"",""));
        etNumberAmount.add(new NumberAmountModel(etHRN1,etHRA1,"",""));
        etNumberAmount.add(new NumberAmountModel(etHRN2,etHRA2,"",""));
        etNumberAmount.add(new NumberAmountModel(etHRN3,etHRA3,"",""));
        etNumberAmount.add(new NumberAmountModel(etHRN4,etHRA4,"",""));
        etNumberAmount.add(new NumberAmountModel(etHRN5,etHRA5,"",""));
        etNumberAmount.add(new NumberAmountModel(etHRN6,etHRA6,"",""));
        etNumberAmount.add(new NumberAmountModel(etHRN7,etHRA7,"",""));
        etNumberAmount.add(new NumberAmountModel(etHRN8,etHRA8,"",""));
        etNumberAmount.add(new NumberAmountModel(etHRN9,etHRA9,"",""));

    }

    /**
     * Runs after a successful save; each setText fires the watcher for registered fields, so the
     * total and the cached model values are recomputed as the fields clear.
     */
    private void emptyEditText() {
        etTPN0.setText("");
        etTPN1.setText("");
        etTPN2.setText("");
        etTPN3.setText("");
        etTPN4.setText("");
        etTPN5.setText("");
        etTPN6.setText("");
        etTPN7.setText("");
        etTPN8.setText("");
        etTPN9.setText("");
        etDBN0.setText("");
        etDBN1.setText("");
        etDBN2.setText("");
        etDBN3.setText("");
        etDBN4.setText("");
        etDBN5.setText("");
        etDBN6.setText("");
        etDBN7.setText("");
        etDBN8.setText("");
        etDBN9.setText("");


        etTPA0.setText("");
        etTPA1.setText("");
        etTPA2.setText("");
        etTPA3.setText("");
        etTPA4.setText("");
        etTPA5.setText("");
        etTPA6.setText("");
        etTPA7.setText("");
        etTPA8.setText("");
        etTPA9.setText("");
        etDBA0.setText("");
        etDBA1.setText("");
        etDBA2.setText("");
        etDBA3.setText("");
        etDBA4.setText("");
        etDBA5.setText("");
        etDBA6.setText("");
        etDBA7.setText("");
        etDBA8.setText("");
        etDBA9.setText("");


        etDIA0.setText("");
        etDIA1.setText("");
        etDIA2.setText("");
        etDIA3.setText("");
        etDIA4.setText("");
        etDIA5.setText("");
        etDIA6.setText("");
        etDIA7.setText("");
        etDIA8.setText("");
        etDIA9.setText("");
        etHRA0.setText("");
        etHRA1.setText("");
        etHRA2.setText("");
        etHRA3.setText("");
        etHRA4.setText("");
        etHRA5.setText("");
        etHRA6.setText("");
        etHRA7.setText("");
        etHRA8.setText("");
        etHRA9.setText("");

    }

    /**
     * Validates the visible sections in order and builds jsonBiddings from filled rows. It returns
     * false at the first problem after showing one message, and the canSaveBid guard then skips
     * every later section. It reads the model values cached by getTotalAmount, not the views.
     */
    private boolean checkNumberAmount() {
        boolean canSaveBid=true;

        // A fresh array on every call, so a failed earlier attempt leaves no stale bids behind.
        jsonBiddings = new JSONArray();



        // Section 1 has no canSaveBid guard because nothing has been checked before it.
        if(category.contains("1")){
            for(int i=0;i<10;i++){

                // Casts are needed because etNumberAmount is a raw ArrayList.
                String num=((NumberAmountModel)etNumberAmount.get(i)).getNumber();
                String amt=((NumberAmountModel)etNumberAmount.get(i)).getAmount();
                // Checks run in this order: points without a number, a wrong length, a number that
                // databaseNumber rejects, then a number without points. A row with both fields
                // empty matches none of the branches and is skipped.
                if(num.isEmpty() && !amt.isEmpty()){
                    displayMessage.displaySnackBarLong(rlRoot,"Please Enter Number");
                    canSaveBid=false;
                    break;
                } else if(!num.isEmpty() && num.length()!=3){
                    displayMessage.displaySnackBarLong(rlRoot,"Please Enter 3 Digit Number(From 000 To 999)");
                    canSaveBid=false;
                    break;
                } else if(!num.isEmpty() && !databaseNumber.isNumberAvailable(num)){
                    displayMessage.displaySnackBarLong(rlRoot,"Please Enter Correct Teenpatti Number");
                    canSaveBid=false;
                    break;
                }
                else if(!num.isEmpty() && amt.isEmpty()){
                    displayMessage.displaySnackBarLong(rlRoot,"Please Enter Points");
                    canSaveBid=false;
                    break;
                }else if(!num.isEmpty() && !amt.isEmpty()){

                    boolean is_add=true;

                    try {

                        // Merge repeated numbers into a single bid by summing their points
                        for (int p=0;p<jsonBiddings.length();p++){

                            JSONObject jsonObjectBid = jsonBiddings.getJSONObject(p);
                            // Merges only within category "1", so the same number entered in
                            // section 2 stays a separate bid.
                            if(jsonObjectBid.getString("game_category").equals("1") && jsonObjectBid.getString("number").equals(num)){

                                // Example: rows "123"/"10" and "123"/"5" give one object whose
                                // amount is "15". Both strings go through Integer.parseInt here,
                                // while getTotalAmount sums with Double.parseDouble.
                                String new_amount = String.valueOf(Integer.parseInt(jsonObjectBid.getString("amount")) + Integer.parseInt(amt));

                                jsonObjectBid.put("amount", new_amount);

                                is_add=false;
                                break;
                            }
                        }

                        if(is_add){

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("game_category", "1");
                            jsonObject.put("number", num);
                            jsonObject.put("amount", amt);
                            jsonBiddings.put(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Same rules as section 1, except numbers must be two characters long and there is no
        // databaseNumber lookup.
        if(canSaveBid && category.contains("2")){
            for(int i=10;i<20;i++){

                String num=((NumberAmountModel)etNumberAmount.get(i)).getNumber();
                String amt=((NumberAmountModel)etNumberAmount.get(i)).getAmount();
                if(num.isEmpty() && !amt.isEmpty()){
                    displayMessage.displaySnackBarLong(rlRoot,"Please Enter Number");
                    canSaveBid=false;
                    break;
                } else if(!num.isEmpty() && num.length()!=2){
                    displayMessage.displaySnackBarLong(rlRoot,"Please Enter 2 Digit Number(From 00 To 99)");
                    canSaveBid=false;
                    break;
                } else if(!num.isEmpty() && amt.isEmpty()){
                    displayMessage.displaySnackBarLong(rlRoot,"Please Enter Points");
                    canSaveBid=false;
                    break;
                }else if(!num.isEmpty() && !amt.isEmpty()){

                    boolean is_add=true;

                    try {



                        for (int p=0;p<jsonBiddings.length();p++){

                            JSONObject jsonObjectBid = jsonBiddings.getJSONObject(p);
                            if(jsonObjectBid.getString("game_category").equals("2") && jsonObjectBid.getString("number").equals(num)){

                                String new_amount = String.valueOf(Integer.parseInt(jsonObjectBid.getString("amount")) + Integer.parseInt(amt));

                                jsonObjectBid.put("amount", new_amount);

                                is_add=false;
                                break;
                            }
                        }
                        if(is_add){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("game_category", "2");
                            jsonObject.put("number", num);
                            jsonObject.put("amount", amt);
                            jsonBiddings.put(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Sections 3 and 4 are not validated: a row is added only when both fields are filled,
        // other rows are ignored, and repeated numbers stay as separate bids.
        if(canSaveBid && category.contains("3")){
            for(int i=20;i<30;i++){

                String num=((NumberAmountModel)etNumberAmount.get(i)).getNumber();
                String amt=((NumberAmountModel)etNumberAmount.get(i)).getAmount();

                if(!num.isEmpty() && !amt.isEmpty()){

                    try {
                        JSONObject jsonObjectBid = new JSONObject();
                        jsonObjectBid.put("game_category", "3");
                        jsonObjectBid.put("number", num);
                        jsonObjectBid.put("amount", amt);
                        jsonBiddings.put(jsonObjectBid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // Each object carries game_category "4" so the server can tell these rows from section 3
        // rows with the same number.
        if(canSaveBid && category.contains("4")){
            for(int i=30;i<40;i++){

                String num=((NumberAmountModel)etNumberAmount.get(i)).getNumber();
                String amt=((NumberAmountModel)etNumberAmount.get(i)).getAmount();

                if(!num.isEmpty() && !amt.isEmpty()){

                    try {
                        JSONObject jsonObjectBid = new JSONObject();
                        jsonObjectBid.put("game_category", "4");
                        jsonObjectBid.put("number", num);
                        jsonObjectBid.put("amount", amt);
                        jsonBiddings.put(jsonObjectBid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // True also when no row produced a bid; the caller has already required totalAmount above
        // 0.
        return canSaveBid;

    }

    /**
     * Sends the bids validated by checkNumberAmount. playFrom selects which statement id keys are
     * sent. The local balances and the session copy are reduced before the request goes out, and
     * the server reply then only drives messages, clearing the fields or logging out.
     */
    private void saveBidding(final String playFrom) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Game id and times come straight from the launching intent, the same extras shown in the
        // header in onCreate.
        params.put("gameid", getIntent().getStringExtra("gameid"));
        params.put("endtime", getIntent().getStringExtra("endtime"));
        params.put("starttime", getIntent().getStringExtra("starttime"));
        params.put("total_amount", String.valueOf(totalAmount));
        params.put("jsonBidding", jsonBiddings.toString());
        params.put("available_balance", String.valueOf(wallet_balance));
        params.put("available_win", String.valueOf(win_amount));

        // The statement ids are passed as given; "win_wallet" sends one id and amount per source
        // instead of a single statementid.
        if(playFrom.equals("win")){
            params.put("statementid", "15");

        }else if(playFrom.equals("wallet")){
            params.put("statementid", "7");

        }else if(playFrom.equals("win_wallet")){
            // Example from the click handler: win 100 and remain 50 send total_amount_win "100.0"
            // and total_amount_wallet "50.0", because String.valueOf of a double keeps the
            // decimal.
            params.put("statementid_win", "15");
            params.put("total_amount_win", String.valueOf(win_amount));
            params.put("statementid_wallet", "7");
            params.put("total_amount_wallet", String.valueOf(remain_amount));

        }

        // The deduction here does not wait for the server result, so the labels and session show
        // the reduced balance as soon as the request is sent.
        if(playFrom.equals("win")){
            win_amount=win_amount-totalAmount;
            sessionManager.updateUserAmount(String.valueOf(wallet_balance),commission,String.valueOf(win_amount));
            txtWalletBalance.setText(wallet_balance+" Points");
            txtWinAmount.setText(win_amount+" Points");

        }else if(playFrom.equals("wallet")){
            wallet_balance=wallet_balance-totalAmount;
            sessionManager.updateUserAmount(String.valueOf(wallet_balance),commission,String.valueOf(win_amount));
            txtWalletBalance.setText(wallet_balance+" Points");
            txtWinAmount.setText(win_amount+" Points");

        }else if(playFrom.equals("win_wallet")){
            // The mixed case uses up the whole win balance, leaving 0, and the wallet covers
            // remain_amount; with win 100, wallet 80 and total 150 the labels become 0.0 and 30.0
            // Points.
            win_amount=win_amount-win_amount;
            wallet_balance=wallet_balance-remain_amount;
            sessionManager.updateUserAmount(String.valueOf(wallet_balance),commission,String.valueOf(win_amount));
            txtWalletBalance.setText(wallet_balance+" Points");
            txtWinAmount.setText(win_amount+" Points");

        }



        // The listener runs after the request completes; Success parses the reply and maps its
        // result code to a message, while Error shows the error text.
        VolleyApi volleyApi = new VolleyApi(context, "https://app.example/api5/saveBidding/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");

                    // Result codes other than the ones listed fall to the generic message.
                    if (result.equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Time Over!");
                    } else if (result.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user.");
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Insufficient points in your wallet.");
                    } else if (result.equals("-3")) {
                        // This code logs the user out instead of showing a message.
                        sessionManager.logoutUser();
                    } else if (result.equals("1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Successfully Saved Bidding.");
                        // The fields are cleared only on "1", so after any other result the
                        // entered bids stay on screen for another attempt.
                        emptyEditText();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Some issue found. Please try again.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the try block, so a reply that is not valid JSON still closes
                // the dialog, but no message is shown.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * The toolbar's up arrow acts like the back key; the event is still passed to the superclass
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Recomputes on every keystroke in any registered field; the other two watcher callbacks are
     * left empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        getTotalAmount();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Rebuilds totalAmount by looping over the index range of each active section, so hidden
     * sections add nothing. It also copies each row's current number and points text into its
     * model, which is the only place those cached values are refreshed before checkNumberAmount
     * reads them.
     */
    private void getTotalAmount() {

        // Reset first because the sum is rebuilt from every row rather than adjusted by the
        // change.
        totalAmount=0;
        if(category.contains("1")){
            for(int i=0;i<10;i++){

                // Reads the views through the model's own field references, so the index ranges
                // must match the order used in initialSetData.
                String num=((NumberAmountModel)etNumberAmount.get(i)).getEtNumber().getText().toString();
                String amt=((NumberAmountModel)etNumberAmount.get(i)).getEtAmount().getText().toString();
                ((NumberAmountModel)etNumberAmount.get(i)).setNumber(num);
                ((NumberAmountModel)etNumberAmount.get(i)).setAmount(amt);

                // Empty points fields are skipped; any non-empty text is passed to
                // Double.parseDouble as it stands.
                if(!amt.isEmpty()){
                    totalAmount=totalAmount+Double.parseDouble(amt);
                }

            }
        }
        if(category.contains("2")){
            for(int i=10;i<20;i++){

                String num=((NumberAmountModel)etNumberAmount.get(i)).getEtNumber().getText().toString();
                String amt=((NumberAmountModel)etNumberAmount.get(i)).getEtAmount().getText().toString();
                ((NumberAmountModel)etNumberAmount.get(i)).setNumber(num);
                ((NumberAmountModel)etNumberAmount.get(i)).setAmount(amt);

                if(!amt.isEmpty()){
                    totalAmount=totalAmount+Double.parseDouble(amt);
                }
            }
        }


            if(category.contains("3")){
                for(int i=20;i<30;i++){

                    String num=((NumberAmountModel)etNumberAmount.get(i)).getEtNumber().getText().toString();
                    String amt=((NumberAmountModel)etNumberAmount.get(i)).getEtAmount().getText().toString();
                    ((NumberAmountModel)etNumberAmount.get(i)).setNumber(num);
                    ((NumberAmountModel)etNumberAmount.get(i)).setAmount(amt);

                    if(!amt.isEmpty()){
                        totalAmount=totalAmount+Double.parseDouble(amt);
                    }
                }
            }

        if(category.contains("4")){
            for(int i=30;i<40;i++){

                String num=((NumberAmountModel)etNumberAmount.get(i)).getEtNumber().getText().toString();
                String amt=((NumberAmountModel)etNumberAmount.get(i)).getEtAmount().getText().toString();
                ((NumberAmountModel)etNumberAmount.get(i)).setNumber(num);
                ((NumberAmountModel)etNumberAmount.get(i)).setAmount(amt);

                if(!amt.isEmpty()){
                    totalAmount=totalAmount+Double.parseDouble(amt);
                }
            }
        }

        // Shown using Java's double formatting: points of "10" and "2.5" give "12.5 Points", and a
        // single "10" gives "10.0 Points".
        txtTotalAmount.setText(totalAmount+" Points");
    }



    /**
     * Posts an empty parameter map and, on result "1", replaces both cached balances and
     * commission, stores them in the session and refreshes the two labels.
     */
    private void updateBalance() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        VolleyApi volleyApi = new VolleyApi(context, "https://app.example/api5/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The balances are parsed as doubles from string fields, so the same values
                    // feed the comparisons in the save handler.
                    if (jsonObject.getString("result").equals("1")) {

                        wallet_balance = Double.parseDouble(jsonObject.getString("wallet"));
                        commission = jsonObject.getString("commission");
                        win_amount = Double.parseDouble(jsonObject.getString("win_amount"));
                        sessionManager.updateUserAmount(String.valueOf(wallet_balance),commission,String.valueOf(win_amount));
                        txtWalletBalance.setText(wallet_balance+" Points");
                        txtWinAmount.setText(win_amount+" Points");

                    } else {
                        // Any result other than "1" logs the user out instead of showing a
                        // message.
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // As in saveBidding, the dialog is dismissed even when parsing fails, and the
                // earlier balances stay cached in that case.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        volleyApi.getResponse();

    }
}

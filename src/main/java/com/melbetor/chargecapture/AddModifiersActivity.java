/*
 * Lets the user attach up to four modifiers to each CPT already chosen for the current patient.
 * onCreate lists those CPTs from the SinglePatient application object through RefreshCptList.
 * Tapping a row records it in selectedCPT and selectedCPT_ID and opens ShowModifiersList, a dialog
 * that parses the stored modifier JSON into ModifierList rows and pre-checks those already mapped
 * to that CPT id. generateAdapter re-filters the dialog as the user types, and Done writes the
 * checked list into the CPT-id map on SinglePatient and rebuilds the CPT list. An options menu
 * offers logout, which clears preferences and the patient data and restarts at the login screen.
 */
package com.melbetor.chargecapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Adapter.ModifierAddedCPTsRecyclerAdapter;
import com.melbetor.chargecapture.Adapter.ModifierRecyclerAdapter;
import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.Utilities.ModifierList;
import com.melbetor.chargecapture.Utilities.RecyclerViewClickListener;
import com.melbetor.chargecapture.Utilities.RecyclerViewTouchListener;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddModifiersActivity extends AppCompatActivity {

    Activity activity;                                                                             //Current activity class
    Context mContext;                                                                           //Context of current application
    PreferenceHelper helper;                                                                    //SharedPrefferences helper class
    TextView no_records_modifiers;                                                              //Text view to display information
    LinearLayout options_layout;                                                                //Linear layout to display parameters for selecting options like logout
    SinglePatient singlePatient;                                                                //Singleton class to hold the data entered for single patient charge capture
    ModifierAddedCPTsRecyclerAdapter itemAdapter;                                       //Adapter for the CPT list
    ModifierRecyclerAdapter itemAdapterModifier;                                        //Adapter for the modifiers list
    RecyclerView recyclerView;                                                                  //Recycler view to display the selected CPTs
    RecyclerView recyclerViewModifiers;                                                         //Recycler view to display the modifiers list
    String facilityName;                                                                        //To store facility name as string
    /**
     * Key into the CPT-id modifier map; it is set on every CPT row tap before the dialog opens,
     * and both the pre-check lookup and the Done handler read it.
     */
    String selectedCPT_ID;                                                            //To store selected CPT record id
    ArrayList<String> DataSet = new ArrayList<>();                                              //Array list to hold string values
    ArrayList<CPTsList> filteredList = new ArrayList<>();                                          //List of selected CPTs
    /**
     * Placeholder until a row is tapped; the dialog shows its cptHcpcs as the heading.
     */
    CPTsList selectedCPT = new CPTsList(new Bundle());   //To store selected CPT model
    /**
     * Rebuilt from the stored JSON each time the dialog opens, so check flags set on its rows last
     * only for that dialog; generateAdapter always filters from this full list.
     */
    ArrayList<ModifierList> modifierList = new ArrayList<>();                               //All available modifiers
    /**
     * The list the modifier adapter currently shows, so dialog tap positions index into it; its
     * elements are the same objects as in modifierList, so a check made on a filtered view also
     * shows when the filter changes.
     */
    ArrayList<ModifierList> modifierSortList = new ArrayList<>();                           //Modifiers filtered by the search keyword
    /**
     * Replaced by the map on SinglePatient when that map has entries; otherwise this map takes the
     * first entry and is handed to SinglePatient.
     */
    HashMap<String,ArrayList<ModifierList>> MappedModifierList = new HashMap<>();               //Modifiers mapped to each CPT id
    /**
     * Working selection for the open dialog; Done stores this list object in the map and then
     * swaps in a fresh list, so taps in a later dialog do not change the stored one.
     */
    ArrayList<ModifierList> searchedModifierList = new ArrayList<>();                             //Modifiers checked for the selected CPT

    //************************************ Application flow starts from Here, On creation of activity ***********************************//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_modifiers);

        mContext = AddModifiersActivity.this;
        activity = AddModifiersActivity.this;

        //Initializing variables
        singlePatient = (SinglePatient) getApplication();
        helper = new PreferenceHelper();
        facilityName = helper.getSelectedFacilityName(mContext);

        // This preference value is only printed here; nothing else in the activity reads it.
        String IcdCptListDataResponse = helper.getIcdCptListData(mContext);
        System.out.println("IcdCptListDataResponse >> " + IcdCptListDataResponse);

        //Fetching layout identifiers from layout
        LinearLayout back_button = findViewById(R.id.back_button);
        TextView txt_facility_name = findViewById(R.id.facility_name);
        ImageView options = findViewById(R.id.options);
        options_layout = findViewById(R.id.options_layout);
        TextView logout = findViewById(R.id.logout);

        txt_facility_name.setText(facilityName);
        TextView save_charge_capture = findViewById(R.id.save_charge_capture);
        //Recycler view configurations to display the selected CPTs
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Must run after recyclerView has its layout manager, because RefreshCptList sets the
        // adapter on it.
        RefreshCptList(singlePatient);

        // Save only leaves the screen: Done in the modifier dialog has already written each
        // selection into SinglePatient, and this handler stores nothing more.
        save_charge_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /*
         on click listener to open the modifiers list for the tapped CPT
         */
        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(mContext, recyclerView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    // position indexes filteredList, the same list given to the CPT adapter, so
                    // the row and the record line up; a bad index throws and is caught and
                    // printed, and no dialog opens.
                    selectedCPT = filteredList.get(position);
                    selectedCPT_ID = filteredList.get(position).recordId;
                    // Both selected fields must be set first, because ShowModifiersList uses
                    // selectedCPT_ID to pre-check modifiers and uses selectedCPT for its heading.
                    ShowModifiersList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        /*
         * on click listener to show the options layout
         */
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                options_layout.setVisibility(View.VISIBLE);
                // bringToFront makes the menu draw above the sibling views it overlaps.
                options_layout.bringToFront();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the menu first so it is not left open behind the confirmation dialog.
                options_layout.setVisibility(View.GONE);
                LogOutLayout();
            }
        });

        /*
         on click listener for back button to close current activity and move previous activity
         */
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    //*************************************** Function to show logout confirmation dialog ************************************************//
    public void LogOutLayout(){
        try{
            // Create a LayoutInflater instance to inflate the popup View
            LayoutInflater inflater = (LayoutInflater)  activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View Viewlayout = inflater.inflate(R.layout.pop_up_delete_alert_layout_new, null);

            TextView heading = Viewlayout.findViewById(R.id.heading);
            TextView pop_msg = Viewlayout.findViewById(R.id.pop_msg);
            LinearLayout close_pop = Viewlayout.findViewById(R.id.close_pop);
            TextView no = Viewlayout.findViewById(R.id.no);
            TextView yes = Viewlayout.findViewById(R.id.yes);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(Viewlayout);
            final AlertDialog logout_alert = builder.create();
            logout_alert.show();
            // Taps outside the dialog do nothing; it closes only through the close, No or Yes
            // controls.
            logout_alert.setCanceledOnTouchOutside(false);

            pop_msg.setText("Do you want to logout?");

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout_alert.dismiss();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout_alert.dismiss();
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout starts the login screen and finishes this activity; the dialog is
                    // dismissed after that call.
                    Logout();
                    logout_alert.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //********************Function to detect between item view and screen touch event *************************//
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the options menu is visible, a touch outside its bounds hides it and is consumed
        // (returns true), so that tap does not also reach the view underneath. Touches inside the
        // menu, or any touch while it is hidden, pass through normally.
        if (!isLayoutWithinBounds((int) event.getRawX(), (int) event.getRawY())) {
            if (options_layout.getVisibility() == View.VISIBLE) {
                options_layout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * Both the raw touch coordinates and getLocationOnScreen are screen coordinates, so they
     * compare directly. The bounds include their edges: a menu at (600, 100) that is 200 wide and
     * 300 tall accepts x from 600 to 800 and y from 100 to 400.
     */
    boolean isLayoutWithinBounds(int touchX, int touchY) {
        int[] location = new int[2];
        options_layout.getLocationOnScreen(location);
        int layoutX = location[0];
        int layoutY = location[1];

        // Get width and height of layout
        int layoutWidth = options_layout.getWidth();
        int layoutHeight = options_layout.getHeight();

        // Check if the touch point is within the layout bounds
        return touchX >= layoutX && touchX <= layoutX + layoutWidth && touchY >= layoutY && touchY <= layoutY + layoutHeight;
    }

    //*************************************** Function to logout from application ************************************************//
    private void Logout() {
        // clearing shared preferences data
        helper.clearAllData(activity);

        // clearing data from single tone class
        SinglePatient.reset();

        // Redirecting user to login Activity
        Intent i = new Intent(mContext, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Staring Login Activity
        startActivity(i);
        activity.finish();
    }

    /**
     * Takes the list object returned by getSearchedCPTsList as filteredList, so tap positions in
     * onCreate match what the new adapter shows. It runs at startup and again after Done, and each
     * time builds a new adapter with the current patient object.
     */
    public void RefreshCptList(SinglePatient singlePatient){
        filteredList = new ArrayList<>();
        filteredList = singlePatient.getSearchedCPTsList();
        itemAdapter = new ModifierAddedCPTsRecyclerAdapter(activity,filteredList,singlePatient,0);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
    }

    /**********************************************************************************************************************************************************************************************
     *
     *                                                          OVERRIDDEN-FUNCTIONS
     *
     *********************************************************************************************************************************************************************************************/
    /*
         this method is used to change the activity default fonts to the specified font style for whole application
         */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //*************************************** Function to display popup layout to select modifiers for the selected CPT *********************************************************//
    public void ShowModifiersList(){
        try{
            // Create a LayoutInflater instance to inflate the popup View
            LayoutInflater inflater = (LayoutInflater)  activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View Viewlayout = inflater.inflate(R.layout.pop_up_search_modifier_list_new, null);

            TextView icd_mapped_to = Viewlayout.findViewById(R.id.icd_mapped_to);
            final EditText e_search_modifier_input = Viewlayout.findViewById(R.id.e_search_modifier_input);
            LinearLayout close_pop = Viewlayout.findViewById(R.id.close_pop);
            TextView done = Viewlayout.findViewById(R.id.done);
            TextView cancel = Viewlayout.findViewById(R.id.cancel);
            // Kept in fields rather than locals because generateAdapter updates them later from
            // the text watcher.
            no_records_modifiers = Viewlayout.findViewById(R.id.no_records_modifiers);

            recyclerViewModifiers = Viewlayout.findViewById(R.id.recycler_view);
            recyclerViewModifiers.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
            recyclerViewModifiers.setLayoutManager(layoutManager);

            icd_mapped_to.setText(selectedCPT.cptHcpcs);

            JSONArray modifierDataArray = new JSONArray(helper.getModifierList(mContext));
            System.out.println("modifierDataArray > "+modifierDataArray.toString());

            modifierList = new ArrayList<>();
            searchedModifierList = new ArrayList<>();

            if (modifierDataArray.length() > 0) {
                for (int p = 0; p < modifierDataArray.length(); p++) {
                    // creating jsonobject based on index
                    JSONObject jsonObject = modifierDataArray.getJSONObject(p);

                    // getString throws when a key is absent, so one record that lacks any of these
                    // fields aborts the whole dialog.
                    String id = jsonObject.getString("id");
                    String code = jsonObject.getString("code");
                    String modifiersTypeId = jsonObject.getString("modifiersTypeId");
                    String name = jsonObject.getString("name");
                    String description = jsonObject.getString("description");
                    String anesthesiaBaseUnit = jsonObject.getString("anesthesiaBaseUnit");
                    String status = jsonObject.getString("status");
                    String created_by = jsonObject.getString("created_by");
                    String updated_by = jsonObject.getString("updated_by");
                    String created_at = jsonObject.getString("created_at");
                    String updated_at = jsonObject.getString("updated_at");
                    String deleted_at = jsonObject.getString("deleted_at");

                    Bundle modifierData = new Bundle();
                    modifierData.putString("id",id);
                    modifierData.putString("code",code);
                    modifierData.putString("modifiersTypeId",modifiersTypeId);
                    modifierData.putString("name",name);
                    modifierData.putString("description",description);
                    modifierData.putString("anesthesiaBaseUnit",anesthesiaBaseUnit);
                    modifierData.putString("status",status);
                    modifierData.putString("created_by",created_by);
                    modifierData.putString("updated_by",updated_by);
                    modifierData.putString("created_at",created_at);
                    modifierData.putString("updated_at",updated_at);
                    modifierData.putString("deleted_at",deleted_at);
                    // The check state is the string "true" or "false", not a boolean; every row
                    // starts unchecked and is switched on below if it is already mapped.
                    modifierData.putString("isChecked","false");

                    HashMap<String,ArrayList<ModifierList>> MappedList = singlePatient.getModifierMappedCptList();
                    if (MappedList != null) {
                        if (MappedList != null && MappedList.size() > 0 && !MappedList.isEmpty()) {
                            // Looks up the modifiers stored for the tapped CPT; if that CPT has no
                            // entry, nothing is pre-checked.
                            ArrayList<ModifierList> modifierListArray = MappedList.get(selectedCPT_ID);
                            if(modifierListArray != null){
                                for(ModifierList modifier : modifierListArray){
                                    // A stored modifier with the same id marks the new row as
                                    // checked, and the stored object (not the new row) goes into
                                    // the selection. For example, if the CPT's stored list holds
                                    // modifiers with ids "3" and "7", those two rows start checked
                                    // and the selection starts with two entries, leaving room for
                                    // two more.
                                    if(id != null && id.equals(modifier.id)){
                                        modifierData.putString("isChecked","true");
                                        searchedModifierList.add(modifier);
                                    }
                                }
                            }
                        }
                    }

                    modifierList.add(new ModifierList(modifierData));
                }
            }

            // Checking is there are any modifiers to display
            if (modifierList.size() > 0) {
                no_records_modifiers.setVisibility(View.GONE);
                recyclerViewModifiers.setVisibility(View.VISIBLE);
                recyclerViewModifiers.setLayoutManager(new LinearLayoutManager(mContext));
                itemAdapterModifier = new ModifierRecyclerAdapter(mContext,modifierList);
                recyclerViewModifiers.setAdapter(itemAdapterModifier);
                itemAdapterModifier.notifyDataSetChanged();
            } else {
                // If there are no modifiers, displaying the user with appropriate message
                no_records_modifiers.setVisibility(View.VISIBLE);
                recyclerViewModifiers.setVisibility(View.GONE);
            }
            // modifierSortList now refers to the same list object as modifierList, so taps made
            // before any typing index the full list.
            modifierSortList = modifierList;

            recyclerViewModifiers.addOnItemTouchListener(new RecyclerViewTouchListener(mContext, recyclerView, new RecyclerViewClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // The toggle rule: an unchecked row is added only while fewer than four are
                    // selected; a checked row is always removed. With four selected, tapping a
                    // fifth unchecked row adds nothing and shows the limit message, and tapping a
                    // checked row brings the count back to three.
                    if(searchedModifierList != null){
                        if(modifierSortList.get(position).isChecked.equals("false") && searchedModifierList.size() < 4){
                            searchedModifierList.add(modifierSortList.get(position));
                            modifierSortList.get(position).isChecked = "true";
                        }else if(modifierSortList.get(position).isChecked.equals("true")){
                            // remove(Object) drops the first element in the selection that equals
                            // this row.
                            searchedModifierList.remove(modifierSortList.get(position));
                            modifierSortList.get(position).isChecked = "false";
                        }else{
                            ShowToastMsg("You can select only 4 modifiers for a CPT");
                        }
                    }
                }
                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(Viewlayout);
            final AlertDialog modifier_search_alert = builder.create();
            modifier_search_alert.show();
            modifier_search_alert.setCanceledOnTouchOutside(false);

            // Close and Cancel dismiss without touching SinglePatient; the next opening of the
            // dialog resets the selection and rebuilds the rows.
            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifier_search_alert.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifier_search_alert.dismiss();
                }
            });

            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(searchedModifierList != null){
                        HashMap<String,ArrayList<ModifierList>> MappedList = singlePatient.getModifierMappedCptList();
                        // A non-empty map already on SinglePatient is updated in place; otherwise
                        // this activity's own map receives the entry and is then handed to
                        // SinglePatient.
                        if(MappedList != null && MappedList.size() > 0 && !MappedList.isEmpty()){
                            MappedModifierList = MappedList;
                        }
                        // put replaces any earlier list for this CPT, so unchecking everything
                        // stores an empty list under the id rather than removing the key.
                        MappedModifierList.put(selectedCPT_ID,searchedModifierList);
                        singlePatient.setModifierMappedCptList(MappedModifierList);
                        modifier_search_alert.dismiss();
                    }else {
                        modifier_search_alert.dismiss();
                    }
                    RefreshCptList(singlePatient);
                    // A fresh list keeps later taps from changing the list just stored in the map.
                    searchedModifierList = new ArrayList<>();
                }
            });

            e_search_modifier_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    // Every edit re-filters the dialog list from scratch.
                    generateAdapter(editable.toString());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Matches the keyword against "code - name", both lowercased, so the search ignores case. The
     * first pass collects prefix matches and the second collects entries that contain the keyword
     * elsewhere, so prefix hits are listed first and each group keeps its original order. Example:
     * for keyword "25", an entry "25 - x" comes before "125 - y". An empty keyword is a prefix of
     * every entry, so the whole list returns in order.
     */
    public void generateAdapter(String keyword){
        String search_key = keyword.toLowerCase();
        modifierSortList = new ArrayList<>();

        for(int j = 0; j < modifierList.size(); j++){
            String model = (modifierList.get(j).code.toLowerCase())+" - "+ (modifierList.get(j).name.toLowerCase());
            if (model.startsWith(search_key)) {
                modifierSortList.add(modifierList.get(j));
            }
        }

        for(int j = 0; j < modifierList.size(); j++) {
            String model = (modifierList.get(j).code.toLowerCase()) + " - " + (modifierList.get(j).name.toLowerCase());
            if (model.contains(search_key) && !model.startsWith(search_key)) {
                modifierSortList.add(modifierList.get(j));
            }
        }
        if (modifierSortList.size() > 0) {
            no_records_modifiers.setVisibility(View.GONE);
            recyclerViewModifiers.setVisibility(View.VISIBLE);
            recyclerViewModifiers.setLayoutManager(new LinearLayoutManager(mContext));
            // After filtering, dialog taps index this filtered list, and check flags persist
            // because its rows are the objects held in modifierList.
            itemAdapterModifier = new ModifierRecyclerAdapter(mContext,modifierSortList);
            recyclerViewModifiers.setAdapter(itemAdapterModifier);
            itemAdapterModifier.notifyDataSetChanged();
        }else {
            no_records_modifiers.setVisibility(View.VISIBLE);
            recyclerViewModifiers.setVisibility(View.GONE);
        }
    }

    private void showAlertMessage(String message){
        try{
            // Create a LayoutInflater instance to inflate the popup View
            LayoutInflater inflater = (LayoutInflater)  activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View Viewlayout = inflater.inflate(R.layout.layout_submitted_notification_pop_new, null);

            // Instantiating PopupWindow
            final PopupWindow notification_pop_up = new PopupWindow(Viewlayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            //Fetching layout identifiers from layout
            TextView alert_ok = Viewlayout.findViewById(R.id.alert_ok);

            TextView heading = Viewlayout.findViewById(R.id.heading);
            TextView pop_msg = Viewlayout.findViewById(R.id.pop_msg);
            LinearLayout close_pop = Viewlayout.findViewById(R.id.close_pop);

            pop_msg.setText(message);
            heading.setText("Alert");

            alert_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notification_pop_up.dismiss();
                }
            });
            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notification_pop_up.dismiss();
                }
            });
            // Configuring outside tocuh property
            notification_pop_up.setOutsideTouchable(true);
            notification_pop_up.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_blur)));
            notification_pop_up.setAnimationStyle(R.style.Animation);
            // Displaying popup window at center
            notification_pop_up.showAtLocation(Viewlayout, Gravity.CENTER, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a long-duration toast with a custom view, placed at the bottom and raised by a 100
     * offset; the modifier dialog uses it for the four-modifier limit message.
     */
    public void ShowToastMsg(String msg){
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_layout));
        TextView textToShow = (TextView) view.findViewById(R.id.textToShow);
        textToShow.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}

/*
 * Shows the CPT codes held in the application-wide SinglePatient state as a list. It lets the user
 * attach up to four modifiers to one CPT through a searchable dialog, and opens the summary screen
 * only when at least one CPT exists. RefreshCptList binds the list and keeps filteredList pointing
 * at it, so ShowAddModifierInterface can turn an adapter position into the selected CPT before
 * ShowModifiersList opens the dialog. The dialog parses the modifier catalogue from
 * PreferenceHelper, pre-checks entries already stored for that CPT, and on Done writes the
 * selection into the SinglePatient map keyed by the CPT's recordId. generateAdapter and the tap
 * handler share modifierSortList, so taps index the list currently on screen.
 */
package com.melbetor.chargecapture.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Adapter.AddedCPTsRecyclerAdapter;
import com.melbetor.chargecapture.Adapter.ModifierRecyclerAdapter;
import com.melbetor.chargecapture.ChargeCaptureSummaryActivity;
import com.melbetor.chargecapture.R;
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

public class AddedCPTsFragment extends Fragment {

    Context mContext;
    Activity activity;
    /**
     * The application object cast to SinglePatient; it holds the CPT list and the CPT-to-modifier
     * map that this fragment reads and writes.
     */
    SinglePatient singlePatient;
    PreferenceHelper helper;
    ArrayList<String> DataSet = new ArrayList<>();
    String facilityName;

    /**
     * The same list object that RefreshCptList hands to the adapter, so an adapter position
     * indexes straight into it; it is reassigned on each refresh.
     */
    ArrayList<CPTsList> filteredList = new ArrayList<CPTsList>();
    CPTsList selectedCPT = new CPTsList(new Bundle());

    /**
     * The full modifier catalogue, parsed again each time the dialog opens; its items carry the
     * isChecked flags that the tap handler flips.
     */
    ArrayList<ModifierList> modifierList = new ArrayList<>();
    /**
     * The list currently shown in the dialog. It is an alias of modifierList until a search
     * replaces it with a filtered list holding the same item objects, so checks survive filtering.
     */
    ArrayList<ModifierList> modifierSortList = new ArrayList<>();
    /**
     * The modifiers chosen for the selected CPT, capped at four by the tap handler and handed to
     * the map on Done.
     */
    ArrayList<ModifierList> searchedModifierList = new ArrayList<>();
    /**
     * A fallback map that Done uses when SinglePatient has no stored modifier entries; it is then
     * stored as the map.
     */
    HashMap<String,ArrayList<ModifierList>> MappedModifierList = new HashMap<>();

    /**
     * The recordId keys the modifier map, and the cptHcpcs value is shown as the dialog heading.
     */
    String selectedCPT_ID,selectedCPT_HEAD;
    TextView no_records_modifiers;

    RecyclerView recyclerView,recyclerViewModifiers;
    AddedCPTsRecyclerAdapter itemAdapter;
    ModifierRecyclerAdapter itemAdapterModifier;

    public AddedCPTsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_added_cpt, container, false);
        mContext = getContext();
        activity = getActivity();
        // This is assigned before RefreshCptList runs, because that method reads the CPT list from
        // it.
        singlePatient = (SinglePatient)activity.getApplication();
        helper = new PreferenceHelper();

        TextView save_charge_capture = (TextView)v.findViewById(R.id.save_charge_capture);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The layout manager must already be set on recyclerView, because RefreshCptList only
        // attaches the adapter.
        RefreshCptList(singlePatient);

        save_charge_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CPTsList> localList = new ArrayList<>();
                // The list is re-read on each tap, so the check sees CPTs added or removed since
                // the view was built.
                singlePatient = (SinglePatient)activity.getApplication();
                localList = singlePatient.getSearchedCPTsList();
                        // A null or empty list blocks navigation and shows the alert popup
                        // instead.
                        if(localList != null && localList.size() > 0){
                            // goto charge capture summary screen for CPTs and Modifiers
                            startActivity(new Intent(mContext,ChargeCaptureSummaryActivity.class));
                        }else{
                            // show alert to add minimum 1 CPT
                            showSubmittedNotificationMessage();
                        }
            }
        });
        return v;
    }

    /**
     * Builds a new adapter on every call rather than updating the old one, passing this fragment
     * to it. The same list is stored in filteredList, so later position lookups match what is
     * displayed.
     */
    public void RefreshCptList(SinglePatient singlePatient) {
        ArrayList<CPTsList> list = new ArrayList<>();
        list = filteredList = singlePatient.getSearchedCPTsList();
        itemAdapter = new AddedCPTsRecyclerAdapter(mContext, this,list, singlePatient, 0);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a tapped row position to its CPT and remembers that CPT's recordId and code for the
     * dialog. A stale or out-of-range position throws inside the try; the exception is printed and
     * no dialog opens.
     */
    public void ShowAddModifierInterface(int adapterPosition) {
        try {
            selectedCPT = filteredList.get(adapterPosition);
            selectedCPT_ID = filteredList.get(adapterPosition).recordId;
            selectedCPT_HEAD = filteredList.get(adapterPosition).cptHcpcs;
            ShowModifiersList();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Shows a full-screen focusable popup (the fourth constructor argument is true) telling the
     * user to add at least one CPT. Both the OK text and the close area dismiss it.
     */
    private void showSubmittedNotificationMessage() {
        try{
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View notification_layout = inflater.inflate(R.layout.layout_submitted_notification_pop_new,null);
            final PopupWindow notification_pop_up = new PopupWindow(notification_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            TextView alert_ok = (TextView) notification_layout.findViewById(R.id.alert_ok);
            TextView heading = (TextView) notification_layout.findViewById(R.id.heading);
            TextView pop_msg = (TextView) notification_layout.findViewById(R.id.pop_msg);
            LinearLayout close_pop = (LinearLayout) notification_layout.findViewById(R.id.close_pop);
            pop_msg.setText("Please add minimum \"1 CPT\" to proceed further");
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
            notification_pop_up.setOutsideTouchable(true);
            notification_pop_up.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_blur)));
            notification_pop_up.setAnimationStyle(R.style.Animation);
            notification_pop_up.showAtLocation(notification_layout, Gravity.CENTER,0,0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets units on every CPT whose recordId equals the argument, then writes a rebuilt list of
     * the same objects back to SinglePatient in the same order. The local filteredList hides the
     * field, so neither the field nor the adapter is refreshed here. With no match, all units stay
     * as they were, but a new list is still stored.
     */
    public void UpdateCptList(String recordId, String updatedUnits){
        ArrayList<CPTsList> filteredList = new ArrayList<CPTsList>();
        ArrayList<CPTsList> localCptList = new ArrayList<CPTsList>();
        CPTsList cPtObj;
        filteredList = singlePatient.getSearchedCPTsList();
        for(int i=0;i<filteredList.size();i++) {
            cPtObj = filteredList.get(i);
            if(cPtObj.recordId.equals(recordId)){
                cPtObj.units = updatedUnits;
            }
            localCptList.add(cPtObj);
        }
        singlePatient.setSearchedCPTsList(localCptList);
    }

    /**
     * Builds and shows the modifier dialog for the CPT chosen in ShowAddModifierInterface, which
     * must run first to set selectedCPT_ID and selectedCPT_HEAD. Any exception, such as a
     * malformed catalogue string, is caught and printed; if it happens before show(), no dialog
     * appears.
     */
    public void ShowModifiersList(){
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View modifier_search_view = inflater.inflate(R.layout.pop_up_search_modifier_list_new, null);
            TextView icd_mapped_to = (TextView) modifier_search_view.findViewById(R.id.icd_mapped_to);
            EditText e_search_modifier_input = (EditText) modifier_search_view.findViewById(R.id.e_search_modifier_input);
            LinearLayout close_pop = (LinearLayout) modifier_search_view.findViewById(R.id.close_pop);
            TextView done_txt = (TextView)modifier_search_view.findViewById(R.id.done);
            TextView cancel_txt = (TextView)modifier_search_view.findViewById(R.id.cancel);
            no_records_modifiers = (TextView)modifier_search_view.findViewById(R.id.no_records_modifiers);

            recyclerViewModifiers = (RecyclerView) modifier_search_view.findViewById(R.id.recycler_view);
            recyclerViewModifiers.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            recyclerViewModifiers.setLayoutManager(layoutManager);
            icd_mapped_to.setText(selectedCPT_HEAD);

            String jsonResponse = helper.getModifierList(mContext);
            JSONArray modifierDataArray = new JSONArray(jsonResponse);
            System.out.println("modifierDataArray > " + modifierDataArray.toString());
            // Both lists restart on each opening, so selections from an earlier cancelled dialog
            // are dropped.
            modifierList = new ArrayList<>();
            searchedModifierList = new ArrayList<>();

            if(modifierDataArray != null && modifierDataArray.length() > 0){
                for (int i = 0; i < modifierDataArray.length(); i++) {
                    JSONObject jsonObject = modifierDataArray.getJSONObject(i);
                    // getString throws if any of these keys is absent, which ends the whole dialog
                    // setup through the outer catch.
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
                    Bundle modifierBundle = new Bundle();
                    modifierBundle.putString("id", id);
                    modifierBundle.putString("code", code);
                    modifierBundle.putString("modifiersTypeId", modifiersTypeId);
                    modifierBundle.putString("name", name);
                    modifierBundle.putString("description", description);
                    modifierBundle.putString("anesthesiaBaseUnit", anesthesiaBaseUnit);
                    modifierBundle.putString("status", status);
                    modifierBundle.putString("created_by", created_by);
                    modifierBundle.putString("updated_by", updated_by);
                    modifierBundle.putString("created_at", created_at);
                    modifierBundle.putString("updated_at", updated_at);
                    modifierBundle.putString("deleted_at", deleted_at);
                    modifierBundle.putString("isChecked", "false");

                    // Pre-checks catalogue entries already stored for this CPT. The stored object,
                    // not the fresh catalogue item, goes into searchedModifierList, so a modifier
                    // saved earlier starts out selected and counts toward the cap of four.
                    HashMap<String,ArrayList<ModifierList>> modifierMappedCptList = singlePatient.getModifierMappedCptList();
                    if(modifierMappedCptList != null && modifierMappedCptList.size() > 0 && !modifierMappedCptList.isEmpty()) {
                        ArrayList<ModifierList> selectedModList = modifierMappedCptList.get(selectedCPT_ID);
                        if(selectedModList != null &&  selectedModList.size() > 0){
                            for (ModifierList objModifier: selectedModList) {
                                if (id != null && id.equals(objModifier.id)) {
                                    modifierBundle.putString("isChecked", "true");
                                    searchedModifierList.add(objModifier);
                                }
                            }
                        }
                    }
                    modifierList.add(new ModifierList(modifierBundle));
                }
            }

            // An empty catalogue shows the no-records text instead of the list.
            if(modifierList.size() > 0){
                no_records_modifiers.setVisibility(View.GONE);
                recyclerViewModifiers.setVisibility(View.VISIBLE);
                recyclerViewModifiers.setLayoutManager(new LinearLayoutManager(mContext));
                itemAdapterModifier = new ModifierRecyclerAdapter(mContext, modifierList);
                recyclerViewModifiers.setAdapter(itemAdapterModifier);
                itemAdapterModifier.notifyDataSetChanged();
            }else{
                no_records_modifiers.setVisibility(View.VISIBLE);
                recyclerViewModifiers.setVisibility(View.GONE);
            }


            // This is an alias, not a copy: until the user searches, taps index modifierList
            // itself.
            modifierSortList = modifierList;
            recyclerViewModifiers.addOnItemTouchListener(new RecyclerViewTouchListener(mContext, recyclerView, new RecyclerViewClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // There are three cases. An unchecked item with fewer than four chosen is
                    // added; a checked item is removed; an unchecked item with four already chosen
                    // only shows the toast. For example, with four picked, tapping a fifth leaves
                    // the selection at four.
                    if(searchedModifierList != null){
                        if(modifierSortList.get(position).isChecked.equals("false") && searchedModifierList.size() < 4 ){
                            searchedModifierList.add(modifierSortList.get(position));
                            modifierSortList.get(position).isChecked = "true";
                        }else if(modifierSortList.get(position).isChecked.equals("true")){
                            searchedModifierList.remove(modifierSortList.get(position));
                            modifierSortList.get(position).isChecked = "false";
                        }else{
                            // show toast only 4 modifiers can be selected
                            ShowToastMsg("You can select only 4 modifiers for a CPT");
                        }
                    }

                }
                @Override
                public void onLongClick(View view, int position) {
                }
            }));
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(modifier_search_view);
            final AlertDialog modifier_search_alert = builder.create();
            modifier_search_alert.show();
            // Only Close, Cancel and Done dismiss the dialog; Close and Cancel leave the stored
            // map unchanged.
            modifier_search_alert.setCanceledOnTouchOutside(false);
            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifier_search_alert.dismiss();
                }
            });

            cancel_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifier_search_alert.dismiss();
                }
            });

            // Writes the selection, keyed by recordId, into the SinglePatient map when that map
            // has entries, otherwise into MappedModifierList. A CPT with every modifier unchecked
            // therefore stores an empty list. The CPT list is then rebound, and
            // searchedModifierList is replaced so later taps cannot change the list object now
            // held in the map.
            done_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(searchedModifierList != null) {
                        HashMap<String,ArrayList<ModifierList>> modifierMappedCptList = singlePatient.getModifierMappedCptList();
                        if(modifierMappedCptList != null && modifierMappedCptList.size() > 0 &&!modifierMappedCptList.isEmpty()) {
                            MappedModifierList = modifierMappedCptList;
                        }
                        MappedModifierList.put(selectedCPT_ID, searchedModifierList);
                        singlePatient.setModifierMappedCptList(MappedModifierList);
                        modifier_search_alert.dismiss();
                    }else{
                        modifier_search_alert.dismiss();
                    }
                    RefreshCptList(singlePatient);
                    searchedModifierList = new ArrayList<>();
                }
            });

            // Every edit, including clearing the box, refilters through generateAdapter; an empty
            // query matches all items in catalogue order.
            e_search_modifier_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    String searchText = s.toString();
                    generateAdapter(searchText);
                }
            });

            // Widens the shown dialog to the full screen width while its height follows the
            // content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = modifier_search_alert.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds modifierSortList from modifierList in two passes over the lowercased "code - name"
     * text. The first pass takes items whose text starts with the query; the second takes items
     * that only contain it, so no item appears twice. For example, the query "ab" puts "ab - left"
     * before "xy - tab". A new adapter is set each time, and because the tap handler reads
     * modifierSortList, tap positions stay in step with the filtered rows.
     */
    public void generateAdapter(String searchText) {
        String input = searchText.toLowerCase();
        modifierSortList = new ArrayList<>();

        for (int i = 0; i < modifierList.size(); i++) {
            String title = modifierList.get(i).code.toLowerCase() + " - " + modifierList.get(i).name.toLowerCase();
            if (title.startsWith(input)) {
                // matches that start with the search text come first
                modifierSortList.add(modifierList.get(i));
            }
        }

        for (int i = 0; i < modifierList.size(); i++) {
            String title = modifierList.get(i).code.toLowerCase() + " - " + modifierList.get(i).name.toLowerCase();
            if (title.contains(input) && !title.startsWith(input)) {
                // then matches that only contain the search text
                modifierSortList.add(modifierList.get(i));
            }
        }


        // When nothing matches, the no-records text replaces the list.
        if (modifierSortList.size() > 0) {
            no_records_modifiers.setVisibility(View.GONE);
            recyclerViewModifiers.setVisibility(View.VISIBLE);
            recyclerViewModifiers.setLayoutManager(new LinearLayoutManager(mContext));
            itemAdapterModifier = new ModifierRecyclerAdapter(mContext, modifierSortList);
            recyclerViewModifiers.setAdapter(itemAdapterModifier);
            itemAdapterModifier.notifyDataSetChanged();
        }else {
            no_records_modifiers.setVisibility(View.VISIBLE);
            recyclerViewModifiers.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a custom-layout toast near the bottom, raised by 100 pixels, for the long duration.
     * The tap handler uses it to report the four-modifier cap.
     */
    public void ShowToastMsg(String msg){
        LayoutInflater inflater = activity.getLayoutInflater();
        View customToastroot = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_layout));
        TextView textToShow = (TextView)customToastroot.findViewById(R.id.textToShow);
        textToShow.setText(msg);
        Toast customtoast = new Toast(activity.getApplicationContext());
        customtoast.setGravity(Gravity.BOTTOM, 0, 100);
        customtoast.setDuration(Toast.LENGTH_LONG);
        customtoast.setView(customToastroot);
        customtoast.show();
    }

}

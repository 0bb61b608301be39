/*
 * Lets the user search a list of CPT codes and, for a chosen code, pick the ICD codes to link to
 * it. onCreateView parses the ICD/CPT response cached by PreferenceHelper into listCPTs and shows
 * it, and each edit of the search box rebuilds filteredList through generateAdapter. Tapping a row
 * records it as the selected CPT, which ShowICDsList then uses. Its dialog lets the user tick ICDs
 * from the patient's filtered ICD list, and on Done it stores the CPT-to-ICD mapping and the added
 * CPTs on the SinglePatient taken from SearchCptActivity. The add_cpt button hands over to the
 * activity's screen of added CPTs.
 */
package com.melbetor.chargecapture.fragments;

import android.app.Activity;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Adapter.SearchCPTsRecyclerAdapter;
import com.melbetor.chargecapture.Adapter.SearchICDsRecyclerAdapter;
import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.SearchCptActivity;
import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.Utilities.RecyclerViewClickListener;
import com.melbetor.chargecapture.Utilities.RecyclerViewTouchListener;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.helper.PreferenceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCPTsFragment extends Fragment {

    //Constant Variables
    String cptLastModifiedDate,selectedCPT_ID;

    //Context and host activity
    Context mContext;
    Activity activity;

    //Declare Object
    private ArrayList<CPTsList> listCPTs = new ArrayList<CPTsList>();
    ArrayList<ICDsList> icDsLists = new ArrayList<ICDsList>();
    /**
     * The list the current adapter shows. Row positions from the touch listener index into it, so
     * it has to be the same list given to the newest adapter.
     */
    ArrayList<CPTsList> filteredList = new ArrayList<CPTsList>();
    /**
     * CPTs for which Done succeeded, kept without duplicates and handed to the patient.
     */
    ArrayList<CPTsList> addedCptList = new ArrayList<CPTsList>();
    /**
     * ICDs collected during one press of Done; replaced by a fresh list after each press.
     */
    ArrayList<ICDsList> addedIcdList = new ArrayList<ICDsList>();
    /**
     * ICDs ticked in the dialog that is currently open.
     */
    ArrayList<ICDsList> searchedICDList = new ArrayList<ICDsList>();

    //Declare UI Elements
    TextView add_cpt,no_records_cpt;

    //Selected CPT code
    String selectedCPT_HEAD;

    // SinglePatientObject
    SinglePatient singlePatient;
    /**
     * Maps a CPT code (cptHcpcs) to the ICDs chosen for it. On Done it is swapped for the
     * patient's own map when that map has entries, so earlier mappings are kept.
     */
    HashMap<String,ArrayList<ICDsList>> MappedIcdList = new HashMap<String,ArrayList<ICDsList>>();

    // HashMap Variables
    HashMap<String, ArrayList<CPTsList>> MappedCptList = new HashMap<String, ArrayList<CPTsList>>();
    HashMap<String, ArrayList<String>> multiMap = new HashMap<String, ArrayList<String>>();

    //Declare Recycler View & Adapter
    RecyclerView recyclerView;
    SearchCPTsRecyclerAdapter itemAdapter;

    //Declare List Objects
    CPTsList selectedCPT;
    /**
     * Search box whose text drives generateAdapter on every change.
     */
    EditText e_search_icd_input;

    JSONArray cptDatas;
    PreferenceHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search_cpt, container, false);

        // Initialize declared variables
        mContext = getContext();

        activity = getActivity();
        // The host must be a SearchCptActivity; any other host makes this cast throw
        // ClassCastException.
        singlePatient = ((SearchCptActivity) activity).getSinglePatient();
        helper = new PreferenceHelper();
        // The CPT records come from this cached string, not from a request made here; the status
        // check below is read from it too.
        String IcdCptListResponse = helper.getIcdCptListData(mContext);

        System.out.println("IcdCptListDataResponse >> "+IcdCptListResponse);

        // Initialize all UI elements
        add_cpt = (TextView) v.findViewById(R.id.add_cpt);
        no_records_cpt = (TextView) v.findViewById(R.id.no_records_cpt);
        e_search_icd_input = (EditText) v.findViewById(R.id.e_search_icd_input);

        // Initialize Recycler View
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        try {
            JSONObject icdCptListJson = new JSONObject(IcdCptListResponse);

            // success - int - 0 given for success
            int successStatus = icdCptListJson.getInt("status");
            // Checking for SUCCESS
            if (successStatus == 0) {

                // Get arrayObject from json
                JSONArray updateStatusArray = icdCptListJson.getJSONArray("updateStatus");

                // Use first array object
                JSONObject updateStatusObj = updateStatusArray.getJSONObject(0);

                // CPT data object holding the records and their last modified date
                JSONObject cptDatasObj = updateStatusObj.getJSONObject("cptDatas");
                // The records and cptLastModifiedDate come from the same object. A missing key
                // throws and jumps to the catch, leaving listCPTs with whatever rows were added
                // before the error.
                cptDatas = cptDatasObj.getJSONArray("cptDatas");
                cptLastModifiedDate = cptDatasObj.getString("cptLastModifiedDate");

                if (cptDatas != null && cptDatas.length() > 0) {
                    // Looping through all CPT records
                    for (int i = 0; i < cptDatas.length(); i++) {
                        JSONObject c = cptDatas.getJSONObject(i);

                        // Get Json Datas
                        String recordId = c.getString("recordId");
                        String cptHcpcs = c.getString("cptHcpcs");
                        String codeType = c.getString("codeType");
                        String shortDescription = c.getString("shortDescription");
                        String mediumDescription = c.getString("mediumDescription");
                        String longDescription = c.getString("longDescription");
                        String ageLimit = c.getString("ageLimit");
                        String billedAmount = c.getString("billedAmount");
                        String allowedAmount = c.getString("allowedAmount");
                        String posId = c.getString("posId");
                        String typeOfService = c.getString("typeOfService");
                        String updatedAt = c.getString("updatedAt");

                        Bundle bundle = new Bundle();
                        bundle.putString("recordId", recordId);
                        bundle.putString("cptHcpcs", cptHcpcs);
                        bundle.putString("codeType", codeType);
                        bundle.putString("shortDescription", shortDescription);
                        bundle.putString("mediumDescription", mediumDescription);
                        bundle.putString("longDescription", longDescription);
                        bundle.putString("ageLimit", ageLimit);
                        bundle.putString("billedAmount", billedAmount);
                        bundle.putString("allowedAmount", allowedAmount);
                        bundle.putString("posId", posId);
                        bundle.putString("typeOfService", typeOfService);
                        bundle.putString("updatedAt", updatedAt);
                        // Every CPT starts at one unit and not added; these two values are
                        // defaults set here, not read from the response.
                        bundle.putString("units", "1");
                        bundle.putString("isAdded", "false");

                        listCPTs.add(new CPTsList(bundle));
                    }

                    if (listCPTs != null && listCPTs.size() > 0) {

                        no_records_cpt.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        itemAdapter = new SearchCPTsRecyclerAdapter(mContext, this,listCPTs,singlePatient);
                        recyclerView.setAdapter(itemAdapter);
                        itemAdapter.notifyDataSetChanged();

                    } else {
                        no_records_cpt.setText("No Record Found");
                        no_records_cpt.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } else {
                    no_records_cpt.setText("No Record Found");
                    no_records_cpt.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                // A status other than 0 shows this message and hides the list.
                no_records_cpt.setText("No internet connection");
                no_records_cpt.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // A parse error is only logged. The lines below still run, so the list shows whatever
            // rows were parsed before the error.
            e.printStackTrace();
        }

        // Show the full list as the initial filtered list
        filteredList = listCPTs;
        itemAdapter = new SearchCPTsRecyclerAdapter(mContext,this, filteredList,singlePatient);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();

        // Positions index filteredList, which holds the rows of the current adapter, so the
        // recorded row is the one tapped. ShowICDsList labels its dialog with selectedCPT_HEAD and
        // adds selectedCPT on Done.
        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(mContext, recyclerView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, final int position) {
                selectedCPT = filteredList.get(position);
                selectedCPT_ID = filteredList.get(position).recordId;
                selectedCPT_HEAD = filteredList.get(position).cptHcpcs;

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        e_search_icd_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit, deletions included; an empty box matches every CPT.
                generateAdapter(s.toString());
            }
        });

        // Hands over to the host activity to show the CPTs added so far.
        add_cpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchCptActivity) activity).ShowAddedCPTsFragment();
            }
        });
        return v;
    }

    public void Temp() {
        Bundle bundle = new Bundle();
        listCPTs.add(new CPTsList(bundle));
    }

    /**
     * Builds filteredList in two passes over listCPTs. Each row's code and short description are
     * joined with no separator, lower-cased, and compared with the lower-cased input. Rows whose
     * joined text starts with the input come first, then rows that contain it elsewhere, each
     * group in list order. For input "99", code "99213" is taken in the first pass and code
     * "G0099" in the second. Because of the join, "3off" also matches code "99213" with
     * description "Office visit". An empty input starts every string, so all rows come back in
     * their original order.
     */
    public void generateAdapter(String searchContent){

        String listItem;
        String input  = searchContent.toLowerCase();

        filteredList = new ArrayList<>();

        // Matches starting with the input come first
        for(int i=0;i<listCPTs.size();i++){
            listItem = (listCPTs.get(i).cptHcpcs.toLowerCase() + listCPTs.get(i).shortDescription.toLowerCase());

            if (listItem.startsWith(input)) {
                filteredList.add(listCPTs.get(i));
            }
        }

        // Then matches containing the input elsewhere
        for (int p = 0; p < listCPTs.size(); p++) {
            listItem = (listCPTs.get(p).cptHcpcs.toLowerCase() + listCPTs.get(p).shortDescription.toLowerCase());

            // The startsWith test keeps rows from the first pass from being added a second time.
            if (listItem.contains(input) && !listItem.startsWith(input)) {
                filteredList.add(listCPTs.get(p));
            }
        }

        // Each search attaches a new layout manager and a new adapter rather than updating the old
        // adapter.
        if (filteredList != null && filteredList.size() > 0) {

            no_records_cpt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
            itemAdapter = new SearchCPTsRecyclerAdapter(mContext, this,filteredList,singlePatient);
            recyclerView.setAdapter(itemAdapter);

            itemAdapter.notifyDataSetChanged();

        } else {
            // With no match the list is hidden, and the message view keeps whatever text it was
            // last given.
            no_records_cpt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the current filteredList in a new adapter built with the given patient, which after
     * Done holds the added CPTs and the ICD mapping.
     */
    public void RefreshCptList(SinglePatient singlePatient) {
        itemAdapter = new SearchCPTsRecyclerAdapter(mContext, this,filteredList,singlePatient);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a full-width dialog listing the patient's filtered ICDs for the selected CPT. It
     * relies on selectedCPT_HEAD and selectedCPT having been set by a row tap. The dialog's touch
     * listener toggles ICDs in and out of searchedICDList, and Done turns that selection into the
     * CPT's ICD mapping on the patient. Any exception while building the dialog is caught and only
     * logged, so no dialog appears.
     */
    public void ShowICDsList() {

        try {
            closeKeyboard();
            LayoutInflater layoutInflater	=	(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View add_cpts_search = layoutInflater.inflate(R.layout.pop_up_searched_icd_list_new, null);
            TextView icd_mapped_to = (TextView)  add_cpts_search.findViewById(R.id.icd_mapped_to);
            LinearLayout	close_pop	=	(LinearLayout)	add_cpts_search.findViewById(R.id.close_pop);
            TextView done = (TextView)  add_cpts_search.findViewById(R.id.done);
            TextView cancel = (TextView)  add_cpts_search.findViewById(R.id.cancel);
            RecyclerView recyclerView = (RecyclerView) add_cpts_search.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(layoutManager);

            icd_mapped_to.setText(selectedCPT_HEAD);

            // Re-reads the patient from the host so the dialog starts from its current ICD list.
            singlePatient = ((SearchCptActivity) activity).getSinglePatient();
            icDsLists = singlePatient.getFilteredICDsList();
            // A fresh selection list for each dialog, so ticks from a closed dialog are not
            // carried over.
            searchedICDList = new ArrayList<ICDsList>();

            // Clears every tick so each dialog opens with nothing selected.
            for (int z = 0 ; z < icDsLists.size(); z++) {
                icDsLists.get(z).isChecked = "false";
                ICDsList item = icDsLists.get(z);
                icDsLists.set(z,item);
            }

            // Remove duplicate ICDs
            Set<ICDsList> uniqueIcdList = new HashSet<ICDsList>();
            // Duplicates are judged by ICDsList equals and hashCode. Passing through a HashSet
            // also leaves the list in the set's iteration order rather than the original order.
            uniqueIcdList.addAll(icDsLists);
            icDsLists.clear();
            icDsLists.addAll(uniqueIcdList);

            SearchICDsRecyclerAdapter itemAdapter = new SearchICDsRecyclerAdapter(mContext,icDsLists,2,-1);
            recyclerView.setAdapter(itemAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(mContext, recyclerView, new RecyclerViewClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // isChecked is a string. A tap on an unticked row adds it and ticks it; a
                    // second tap removes it and unticks it.
                    if (icDsLists.get(position).isChecked.equals("false")) {
                        searchedICDList.add(icDsLists.get(position));
                        icDsLists.get(position).isChecked = "true";
                    } else {
                        searchedICDList.remove(icDsLists.get(position));
                        icDsLists.get(position).isChecked = "false";
                    }
                    closeKeyboard();

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            final AlertDialog.Builder searchcpts	=	new AlertDialog.Builder(mContext);
            searchcpts.setView(add_cpts_search);
            final AlertDialog add_cpts_search_alert	=	searchcpts.create();
            add_cpts_search_alert.show();

            // Touches outside do not dismiss the dialog; close_pop and cancel dismiss it without
            // saving anything.
            add_cpts_search_alert.setCanceledOnTouchOutside(false);
            close_pop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    add_cpts_search_alert.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    add_cpts_search_alert.dismiss();
                }
            });

            done.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Copies the ticked ICDs of this dialog into addedIcdList.
                    for (int i = 0; i < searchedICDList.size(); i++) {
                        if (searchedICDList.get(i).isChecked.equals("true")) {
                            addedIcdList.add(searchedICDList.get(i));
                        }
                    }

                    if (addedIcdList != null && addedIcdList.size() > 0) {
                        HashMap<String,ArrayList<ICDsList>> tempMappedIcdList = singlePatient.getIcdMappedCptList();
                        // The patient's map replaces the field only when it has entries, so
                        // mappings saved earlier for other CPTs are kept.
                        if (tempMappedIcdList != null && tempMappedIcdList.size() > 0 && !tempMappedIcdList.isEmpty()) {
                            MappedIcdList = tempMappedIcdList;
                        }

                        // Saving again for the same code replaces its earlier ICD list rather than
                        // merging: choosing two ICDs for a code and later one other ICD leaves
                        // only that one mapped.
                        MappedIcdList.put(selectedCPT_HEAD,addedIcdList);

                        // addedCptList is passed through a HashSet after each add, so pressing
                        // Done twice for one CPT keeps one entry. Its order then follows the set,
                        // not the order of selection.
                        addedCptList.add(selectedCPT);
                        Set<CPTsList> uniqueCptList = new HashSet<CPTsList>();
                        uniqueCptList.addAll(addedCptList);
                        addedCptList.clear();
                        addedCptList.addAll(uniqueCptList);

                        singlePatient.setSearchedCPTsList(addedCptList);
                        singlePatient.setIcdMappedCptList(MappedIcdList);

                        // Rebuilds the visible list with the updated patient before the dialog
                        // closes.
                        RefreshCptList(singlePatient);

                        add_cpts_search_alert.dismiss();
                    } else {
                        // With nothing ticked the dialog stays open and only the toast is shown.
                        ShowToastMsg("Please select at least 1 ICD to proceed further");
                    }
                    // A new list is made after each press because the map now holds the old one,
                    // and adding to that list later would change the stored mapping.
                    addedIcdList = new ArrayList<ICDsList>();
                }
            });
            // Stretches the dialog to the full screen width and sizes its height to its content,
            // keeping the window's other attributes.
            WindowManager.LayoutParams layoutparams	=	new	WindowManager.LayoutParams();
            Window window	=	add_cpts_search_alert.getWindow();
            layoutparams.copyFrom(window.getAttributes());
            layoutparams.width	=	WindowManager.LayoutParams.MATCH_PARENT;
            layoutparams.height	=	WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutparams);
        }	catch	(Exception e)	{
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus in the host activity. With no focused
     * view it does nothing, and any failure is only logged.
     */
    private void closeKeyboard() {
        try {
            //Hide KeyBoard
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mContext.getResources().getAssets().open("cpt_icd_response.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Shows msg in a long-duration custom toast at the bottom of the screen, raised by 100 pixels.
     * Called when Done is pressed with no ICD ticked.
     */
    public void ShowToastMsg(String msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) activity.findViewById(R.id.custom_toast_layout));
        TextView custom_toast_message = (TextView) layout.findViewById(R.id.textToShow);
        custom_toast_message.setText(msg);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}

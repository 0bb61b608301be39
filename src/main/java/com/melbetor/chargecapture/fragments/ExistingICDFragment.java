/*
 * This fragment shows a patient's ICD codes in two recycler views. Both views take one sectioned
 * list: entries whose isAdded is "false" come first, then entries whose isAdded is "true", and
 * existingIcdLimit marks the boundary between them. A tap on either view toggles an entry's
 * isChecked and isAdded flags, enforces a cap of 12 selected codes, writes the result back to the
 * SinglePatient taken from the host SearchIcdActivity, and rebuilds both adapters through
 * UpdateExistingIcdList. The add_cpt button rebuilds the selected list from the isChecked flags
 * and opens SearchCptActivity only when at least one code is selected. Each tap reads its lists
 * from SinglePatient afresh, so that object carries the state between taps.
 */
package com.melbetor.chargecapture.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Adapter.SearchICDsRecyclerAdapterAdded;
import com.melbetor.chargecapture.Adapter.SearchICDsRecyclerAdapterExisting;
import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.SearchCptActivity;
import com.melbetor.chargecapture.SearchIcdActivity;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.Utilities.RecyclerViewClickListener;
import com.melbetor.chargecapture.Utilities.RecyclerViewTouchListener;
import com.melbetor.chargecapture.db.SinglePatient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExistingICDFragment extends Fragment {
RecyclerView recyclerView, recyclerViewAdded;
    SearchICDsRecyclerAdapterExisting itemAdapter;
    SearchICDsRecyclerAdapterAdded itemAdapterAdded;
    Activity activity;
    Context mContext;
    /**
     * Reassigned from singlePatient.getSearchedICDsList() at the start of each tap, so this
     * initial empty list only matters before the first tap.
     */
    ArrayList<ICDsList> addedIcdList = new ArrayList<>();
    SinglePatient singlePatient;
    TextView add_cpt,no_records_existing_icd, no_records_existing_icd_added;

    /**
     * The codes that count as selected. SetFilterICDList replaces this field with a new list, and
     * it is re-read from singlePatient before each check of the 12-code cap.
     */
    ArrayList<ICDsList> fiteredICDList=new ArrayList<>();
    ArrayList<ICDsList> icDsLists = new ArrayList<>();

    /**
     * Set by getSectionedList to the size of the isAdded "false" section, and passed as the
     * boundary argument to both adapters. It holds -1 until the first sectioning.
     */
    int existingIcdLimit  = -1;
    /**
     * Set by getSectionedList to the size of the isAdded "true" section. RefreshIcdList reads it
     * to decide whether the second view shows its placeholder.
     */
    int addedIcdLimit  = -1;

    public ExistingICDFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_existing_icd, container, false);

        mContext = getContext();
        activity = getActivity();
        // getContext() returns the host activity, so this cast requires the fragment to be hosted
        // by SearchIcdActivity. Any other host throws ClassCastException while the view is being
        // created.
        singlePatient = ((SearchIcdActivity)mContext).getSinglePatient();
        fiteredICDList = singlePatient.getFilteredICDsList();
        add_cpt = view.findViewById(R.id.add_cpt);
        no_records_existing_icd = view.findViewById(R.id.no_records_existing_icd);
        no_records_existing_icd_added = view.findViewById(R.id.no_records_existing_icd_added);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        recyclerViewAdded = view.findViewById(R.id.recycler_view_added);
        recyclerViewAdded.setHasFixedSize(true);
        recyclerViewAdded.setLayoutManager(new LinearLayoutManager(mContext));

        // First render, using mode 0, so UpdateExistingIcdList skips its merge with the filtered
        // list and simply sections whatever searched list the patient already holds.
        UpdateExistingIcdList(0,singlePatient);

        add_cpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filtered list is rebuilt from the current isChecked flags before its size is
                // tested, so the check sees every checked entry, including those not added through
                // a tap.
                SetFilterICDList();
                fiteredICDList= singlePatient.getFilteredICDsList();
                if (fiteredICDList.size()>0){
                    startActivity(new Intent(getActivity(), SearchCptActivity.class));
                }
                else {
                    ShowToastMsg("Please select at least 1 ICD to proceed further");
                }

            }
        });

        icDsLists = singlePatient.getSearchedICDsList();

        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(mContext,
                recyclerView, new RecyclerViewClickListener() {

            @Override
            public void onClick(View view, final int position) {
                // Everything below runs inside one try block. An exception, such as an index past
                // the end of the patient's list, is printed and the rest of the tap is dropped;
                // flag changes made before the throw stay in place.
                try {
                    icDsLists = singlePatient.getSearchedICDsList();
                    addedIcdList = singlePatient.getSearchedICDsList();
                    fiteredICDList=singlePatient.getFilteredICDsList();
                    // The cap of 12 is measured on the filtered list. With 11 selected, tapping an
                    // unchecked code checks it and brings the count to 12. Once 12 are selected,
                    // control falls to the else branch, where only unchecking is allowed.
                    if (fiteredICDList!=null && fiteredICDList.size()<12){
                        // isChecked is a string. Only the exact value "false" leads to checking;
                        // any other value leads to the uncheck branch.
                        if (icDsLists.get(position).isChecked.equals("false")){
                            icDsLists.get(position).isChecked = "true";
                            icDsLists.get(position).isAdded = "true";
                            addedIcdList.get(position).isChecked = "true";
                            addedIcdList.get(position).isAdded = "true";
                            // Counts entries in addedIcdList whose icdId equals the tapped entry's
                            // icdId.
                            int matchCount=0;
                            if (addedIcdList!=null && addedIcdList.size()>0) {
                                for (int i = 0; i < addedIcdList.size(); i++) {
                                    // Every entry with the same icdId is flagged, and it is also
                                    // placed at the tapped position. matchCount counts the
                                    // matches, and the entry is appended only when none match.
                                    if (icDsLists.get(position).icdId.equals(addedIcdList.get(i).icdId)) {
                                        addedIcdList.get(i).isChecked = "true";
                                        addedIcdList.get(i).isAdded = "true";
                                        icDsLists.set(position, addedIcdList.get(i));
                                        matchCount=matchCount+1;
                                    }
                                }
                            }
                            if (matchCount == 0) {
                                addedIcdList.add(icDsLists.get(position));
                            }
                            // SetFilterICDList at the end of this handler replaces the filtered
                            // list, so the list written by this append is rebuilt from the flags
                            // before the tap finishes.
                            fiteredICDList.add(icDsLists.get(position));
                            // Stores the updated list on the patient, so the next read of
                            // getSearchedICDsList() includes the newly checked entry.
                            singlePatient.setSearchedICDsList(addedIcdList);
                        }
                        else {
                            // The tapped entry is captured before its flags are reset and before
                            // it may be removed, so its icdId is still available for the
                            // filtered-list scan below.
                            ICDsList icDsList = icDsLists.get(position);
                            icDsLists.get(position).isChecked = "false";
                            icDsLists.get(position).isAdded = "false";
                            addedIcdList.get(position).isChecked = "false";
                            addedIcdList.get(position).isAdded = "false";
                            // Entries built from the patient's stored details carry isExisting
                            // "yes" and stay in the list when unchecked. Any other entry is taken
                            // out with ArrayList.remove(Object), which matches through equals().
                            if (!addedIcdList.get(position).isExisting.equals("yes")){
                                addedIcdList.remove(icDsLists.get(position));
                            }
                            // Re-sections and re-renders at once, so the unchecked entry moves to
                            // the first view's section before the filtered list is trimmed.
                            UpdateExistingIcdList(0,singlePatient);

                            // Removes only the first filtered entry whose icdId matches the
                            // captured entry; the break stops the scan after one removal.
                            for (int i=0; i<fiteredICDList.size(); i++){
                                if(icDsList.icdId.equals(fiteredICDList.get(i).icdId)){
                                    fiteredICDList.remove(i);
                                    break;
                                }
                            }

                            singlePatient.setSearchedICDsList(addedIcdList);
                        }
                        // Renders after either branch, so the views reflect the flags set just
                        // above.
                        UpdateExistingIcdList(0,singlePatient);
                    }
                    else {
                        // At the cap, a tap on a checked code still unchecks it, so the user can
                        // free a slot. A tap on an unchecked code only shows the limit toast.
                        if (icDsLists.get(position).isChecked.equals("true")){
                            ICDsList icDsList = icDsLists.get(position);
                            icDsLists.get(position).isChecked = "false";
                            icDsLists.get(position).isAdded = "false";
                            addedIcdList.get(position).isChecked = "false";
                            addedIcdList.get(position).isAdded = "false";
                            if (!addedIcdList.get(position).isExisting.equals("yes")){
                                addedIcdList.remove(icDsLists.get(position));
                            }
                            UpdateExistingIcdList(0,singlePatient);

                            // This scan has no break, so it keeps going after a removal. Note that
                            // remove(i) shifts the following element down to index i.
                            for (int i=0; i<fiteredICDList.size(); i++){
                                if(icDsList.icdId.equals(fiteredICDList.get(i).icdId)){
                                    fiteredICDList.remove(i);
                                }
                            }
                            singlePatient.setSearchedICDsList(addedIcdList);
                        }
                        else {
                            ShowToastMsg("You can select only 12 ICD");
                        }
                    }
                    // Rebuilding the filtered list from isChecked flags after every tap keeps it
                    // equal to the set of checked entries, whichever branch ran above.
                    SetFilterICDList();
                    UpdateExistingIcdList(0,singlePatient);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The second view gets the same toggling logic. Here too, position is used directly as an
        // index into the patient's full searched list, the same way the first view's handler uses
        // it.
        recyclerViewAdded.addOnItemTouchListener(new RecyclerViewTouchListener(mContext,
                recyclerViewAdded, new RecyclerViewClickListener() {

            @Override
            public void onClick(View view, final int position) {
                try {
                    icDsLists = singlePatient.getSearchedICDsList();
                    addedIcdList = singlePatient.getSearchedICDsList();
                    fiteredICDList=singlePatient.getFilteredICDsList();
                    // The same cap of 12 applies as in the first view's handler, measured on the
                    // patient's filtered list.
                    if (fiteredICDList!=null && fiteredICDList.size()<12){
                        if (icDsLists.get(position).isChecked.equals("false")){
                            icDsLists.get(position).isChecked = "true";
                            icDsLists.get(position).isAdded = "true";
                            addedIcdList.get(position).isChecked = "true";
                            addedIcdList.get(position).isAdded = "true";
                            int matchCount=0;
                            if (addedIcdList!=null && addedIcdList.size()>0) {
                                for (int i = 0; i < addedIcdList.size(); i++) {
                                    // Every entry with the tapped icdId is flagged and placed at
                                    // the tapped position, and matchCount decides whether the
                                    // entry is appended.
                                    if (icDsLists.get(position).icdId.equals(addedIcdList.get(i).icdId)) {
                                        addedIcdList.get(i).isChecked = "true";
                                        addedIcdList.get(i).isAdded = "true";
                                        icDsLists.set(position, addedIcdList.get(i));
                                        matchCount=matchCount+1;
                                    }
                                }
                            }
                            if (matchCount == 0) {
                                addedIcdList.add(icDsLists.get(position));
                            }
                            fiteredICDList.add(icDsLists.get(position));
                            singlePatient.setSearchedICDsList(addedIcdList);
                        }
                        else {
                            // Captured before the flags are reset, so its icdId can locate the
                            // matching filtered entry afterwards.
                            ICDsList icDsList = icDsLists.get(position);
                            icDsLists.get(position).isChecked = "false";
                            icDsLists.get(position).isAdded = "false";
                            addedIcdList.get(position).isChecked = "false";
                            addedIcdList.get(position).isAdded = "false";
                            // Entries with isExisting "yes" are kept when unchecked; others are
                            // removed via remove(Object).
                            if (!addedIcdList.get(position).isExisting.equals("yes")){
                                addedIcdList.remove(icDsLists.get(position));
                            }
                            UpdateExistingIcdList(0,singlePatient);

                            for (int i=0; i<fiteredICDList.size(); i++){
                                if(icDsList.icdId.equals(fiteredICDList.get(i).icdId)){
                                    fiteredICDList.remove(i);
                                    break;
                                }
                            }

                            singlePatient.setSearchedICDsList(addedIcdList);
                        }
                        UpdateExistingIcdList(0,singlePatient);
                    }
                    else {
                        if (icDsLists.get(position).isChecked.equals("true")){
                            ICDsList icDsList = icDsLists.get(position);
                            icDsLists.get(position).isChecked = "false";
                            icDsLists.get(position).isAdded = "false";
                            addedIcdList.get(position).isChecked = "false";
                            addedIcdList.get(position).isAdded = "false";
                            if (!addedIcdList.get(position).isExisting.equals("yes")){
                                addedIcdList.remove(icDsLists.get(position));
                            }
                            UpdateExistingIcdList(0,singlePatient);

                            // This scan has no break and continues past removals, unlike the scan
                            // in the branch under the cap.
                            for (int i=0; i<fiteredICDList.size(); i++){
                                if(icDsList.icdId.equals(fiteredICDList.get(i).icdId)){
                                    fiteredICDList.remove(i);
                                }
                            }
                            singlePatient.setSearchedICDsList(addedIcdList);
                        }
                        else {
                            ShowToastMsg("You can select only 12 ICD");
                        }
                    }
                    // The filtered list is rebuilt from isChecked flags, then both views are
                    // rendered again.
                    SetFilterICDList();
                    UpdateExistingIcdList(0,singlePatient);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        return view;
    }

    /**
     * Builds a new list holding every searched entry whose isChecked is "true", in list order, and
     * stores it on the patient. A null or empty searched list yields an empty filtered list, which
     * makes the add_cpt check show its toast.
     */
    private void SetFilterICDList(){
        fiteredICDList =new ArrayList<>();
        ArrayList<ICDsList> icDsLists = singlePatient.getSearchedICDsList();
        if(icDsLists!=null && icDsLists.size()>0){
            for (int i=0; i<icDsLists.size(); i++){
                // Only isChecked decides membership. An entry with isChecked "true" and isAdded
                // "false" is counted here and toward the cap of 12.
                if (icDsLists.get(i).isChecked.equals("true")){
                    fiteredICDList.add(icDsLists.get(i));
                }
            }
        }
        singlePatient.setFilteredICDsList(fiteredICDList);
    }

    /**
     * Performs a stable two-pass partition. Example: entries A, B, C, D with isAdded true, false,
     * true, false give B, D, A, C, with existingIcdLimit 2 and addedIcdLimit 2. An entry whose
     * isAdded is neither string is left out, and a null isAdded throws.
     */
    private ArrayList<ICDsList> getSectionedList(ArrayList<ICDsList> icdsList){
        ArrayList<ICDsList> sectionICDsList = new ArrayList<>();
        for (int i=0; i<icdsList.size(); i++){
            ICDsList mICDsList = icdsList.get(i);
            if (mICDsList.isAdded.equals("false")){
                sectionICDsList.add(mICDsList);
            }
        }
        // Taken between the two passes, so it equals the number of entries in the "false" section,
        // which is also the index where the "true" section starts.
        existingIcdLimit = sectionICDsList.size();
        for (int i=0; i<icdsList.size(); i++){
            ICDsList mICDsList = icdsList.get(i);
            if (mICDsList.isAdded.equals("true")){
                sectionICDsList.add(mICDsList);
            }
        }
        // Computed by subtraction; with 5 entries in total and 2 in the first section, this gives
        // 3.
        addedIcdLimit = sectionICDsList.size() - existingIcdLimit;
        return sectionICDsList;
    }




    /**
     * Shows a centred full-screen popup with the heading "Alert" and the given message; both the
     * OK text and the close area dismiss it. Any failure while inflating or showing the popup is
     * printed and ignored.
     */
    private void showNotificationMessage(String msg){

        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            layout = inflater.inflate(R.layout.layout_submitted_notification_pop_new, null, false);
            // MATCH_PARENT in both directions makes the popup cover the screen, and the final true
            // makes it focusable, so it takes key input such as back.
            final PopupWindow notification_pop_up = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            TextView alert_ok =  layout.findViewById(R.id.alert_ok);
            TextView heading =  layout.findViewById(R.id.heading);
            TextView pop_msg =  layout.findViewById(R.id.pop_msg);
            LinearLayout close_pop =  layout.findViewById(R.id.close_pop);

            pop_msg.setText(msg);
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
            // A background drawable is set along with setOutsideTouchable, because on older
            // Android versions a PopupWindow dismisses on outside touches only when it has a
            // background.
            notification_pop_up.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_blur)));
            notification_pop_up.setAnimationStyle(R.style.Animation);
            notification_pop_up.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the patient details JSON at patientDatails[0].icd_codes and turns each code into an
     * ICDsList through a Bundle. The results replace the patient's searched list, and both views
     * are then rendered or replaced by placeholders. A missing key makes getString or getJSONArray
     * throw JSONException; the catch prints it, and nothing is stored.
     */
    private void CheckExistingIcdList(){
        try {
            ArrayList<ICDsList> icDsLists = new ArrayList<>();
            String patient = singlePatient.getPatientDetailsData();

            JSONObject jsonobject = new JSONObject(patient);
            // org.json's getJSONArray throws when a key is missing instead of returning null, so
            // the guard below effectively only tests the length.
            JSONArray icd_existing_code = jsonobject.getJSONArray("patientDatails").getJSONObject(0).getJSONArray("icd_codes");
            if (icd_existing_code!=null && icd_existing_code.length()>0){
                for (int i= 0; i< icd_existing_code.length(); i++){
                    JSONObject icdCodeJson = icd_existing_code.getJSONObject(i);
                    String icd_recordId = icdCodeJson.getString("recordId");
                    String icd_id = icdCodeJson.getString("icdId");
                    String icd_type = icdCodeJson.getString("icdType");
                    String header = icdCodeJson.getString("header");
                    String shortDescription = icdCodeJson.getString("shortDescription");
                    String mediumDescription = icdCodeJson.getString("mediumDescription");
                    String longDescription = icdCodeJson.getString("longDescription");
                    String statementDescription = icdCodeJson.getString("statementDescription");
                    String sex = icdCodeJson.getString("sex");
                    String effectiveDate = icdCodeJson.getString("effectiveDate");
                    String inactiveDate = icdCodeJson.getString("inactiveDate");
                    String updatedAt = icdCodeJson.getString("updatedAt");

                    Bundle bundle = new Bundle();
                    bundle.putString("recordId",icd_recordId);
                    bundle.putString("icdId",icd_id);
                    bundle.putString("icdType",icd_type);
                    bundle.putString("header",header);
                    bundle.putString("shortDescription",shortDescription);
                    bundle.putString("mediumDescription",mediumDescription);
                    bundle.putString("longDescription",longDescription);
                    bundle.putString("statementDescription",statementDescription);
                    bundle.putString("sex",sex);
                    bundle.putString("effectiveDate",effectiveDate);
                    bundle.putString("inactiveDate",inactiveDate);
                    bundle.putString("updatedAt",updatedAt);
                    // Loaded codes start checked, marked as existing, and not added. They
                    // therefore count toward the filtered list and the cap, and they stay in the
                    // list when unchecked.
                    bundle.putString("isChecked","true");
                    bundle.putString("isExisting","yes");
                    bundle.putString("isAdded","false");
                    icDsLists.add(new ICDsList(bundle));

                }
                // Stored on the patient before rendering, so later taps index into this same list.
                singlePatient.setSearchedICDsList(icDsLists);
                if (icDsLists!=null && icDsLists.size()>0){
                    no_records_existing_icd.setVisibility(View.GONE);
                    no_records_existing_icd_added.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerViewAdded.setVisibility(View.VISIBLE);
                    // Every loaded entry has isAdded "false", so the whole list falls in the first
                    // section: existingIcdLimit equals the number of codes, and the added section
                    // is empty.
                    ArrayList<ICDsList> sectionICDsList = getSectionedList(icDsLists);
                    itemAdapter = new SearchICDsRecyclerAdapterExisting(mContext, sectionICDsList,0,existingIcdLimit);
                    itemAdapterAdded = new SearchICDsRecyclerAdapterAdded(mContext, sectionICDsList,0,existingIcdLimit);
                    recyclerView.setAdapter(itemAdapter);
                    recyclerViewAdded.setAdapter(itemAdapterAdded);
                }
                else {
                    no_records_existing_icd.setText("No Records Found");
                    no_records_existing_icd_added.setText("No Records Found");
                    no_records_existing_icd.setVisibility(View.VISIBLE);
                    no_records_existing_icd_added.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    recyclerViewAdded.setVisibility(View.GONE);
                }
            }
            else {
                no_records_existing_icd.setText("No Records Found");
                no_records_existing_icd_added.setText("No Records Found");
                no_records_existing_icd.setVisibility(View.VISIBLE);
                no_records_existing_icd_added.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                recyclerViewAdded.setVisibility(View.GONE);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the patient's searched list into a new field list, sections it, stores it back on the
     * patient, and installs new adapters on both views. Only mode 3 marks filtered codes as
     * checked and added first; every call in this fragment passes 0.
     */
    public void UpdateExistingIcdList(int mode, SinglePatient singlePatient){
        icDsLists =new ArrayList<>();
        ArrayList<ICDsList> globalICDList=singlePatient.getSearchedICDsList();
        if(globalICDList!=null && globalICDList.size()>0){
            icDsLists.addAll(globalICDList);
        }

        // Mode 3 compares every searched entry with every filtered entry by icdId. Each match gets
        // isChecked and isAdded set to "true", which moves it into the second section when the
        // list is sectioned below.
        if (mode==3){
            if (fiteredICDList!=null && fiteredICDList.size()>0){
                for (int i=0; i<icDsLists.size(); i++){
                    for (int j=0; j<fiteredICDList.size(); j++){
                        if (icDsLists.get(i).icdId.equals(fiteredICDList.get(j).icdId)){
                            icDsLists.get(i).isChecked = "true";
                            icDsLists.get(i).isAdded = "true";
                            icDsLists.set(i ,icDsLists.get(i));
                        }
                    }
                }
            }
        }

        // The list was created just above, so only its size matters here. An empty patient list
        // shows "No Records Found" in both views.
        if(icDsLists!=null && icDsLists.size()>0){
            ArrayList<ICDsList> sectionICDsList = getSectionedList(icDsLists);
            icDsLists=sectionICDsList;
            // The sectioned list is written back to the field singlePatient, not to the parameter
            // of the same name, so both must refer to the same patient.
            this.singlePatient.setSearchedICDsList(icDsLists);
            // New adapters are built on every render rather than reused. Both receive the same
            // whole list with the same start index 0 and boundary existingIcdLimit.
            itemAdapter = new SearchICDsRecyclerAdapterExisting(mContext, icDsLists,0,existingIcdLimit);
            itemAdapterAdded = new SearchICDsRecyclerAdapterAdded(mContext, icDsLists,0,existingIcdLimit);
            recyclerView.setAdapter(itemAdapter);
            recyclerViewAdded.setAdapter(itemAdapterAdded);
            itemAdapter.notifyDataSetChanged();
            itemAdapterAdded.notifyDataSetChanged();
            no_records_existing_icd.setVisibility(View.GONE);
            no_records_existing_icd_added.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerViewAdded.setVisibility(View.VISIBLE);
        }
        else {
            // Both placeholders are shown and both views hidden, because the patient's searched
            // list holds no entries.
            no_records_existing_icd.setText("No Records Found");
            no_records_existing_icd_added.setText("No Records Found");
            no_records_existing_icd.setVisibility(View.VISIBLE);
            no_records_existing_icd_added.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerViewAdded.setVisibility(View.GONE);
        }
    }

    /**
     * Sections the given patient's searched list, stores it back, and installs new adapters. Each
     * view is hidden separately when its section is empty; this method never sets a view back to
     * visible. A null searched list throws, because getSectionedList calls size() on it.
     */
    public void RefreshIcdList(SinglePatient singlePatient){
        ArrayList<ICDsList> ICDList = singlePatient.getSearchedICDsList();
        ArrayList<ICDsList> sectionICDsList = getSectionedList(ICDList);
        singlePatient.setSearchedICDsList(sectionICDsList);
        itemAdapter = new SearchICDsRecyclerAdapterExisting(mContext, sectionICDsList,0,existingIcdLimit);
        itemAdapterAdded = new SearchICDsRecyclerAdapterAdded(mContext, sectionICDsList,0,existingIcdLimit);
        recyclerView.setAdapter(itemAdapter);
        recyclerViewAdded.setAdapter(itemAdapterAdded);
        itemAdapter.notifyDataSetChanged();
        itemAdapterAdded.notifyDataSetChanged();
        // existingIcdLimit is 0 when no entry has isAdded "false", so the first view has nothing
        // to show.
        if (existingIcdLimit==0){
            recyclerView.setVisibility(View.GONE);
            no_records_existing_icd.setText("No Records Found");
            no_records_existing_icd.setVisibility(View.VISIBLE);
        }
        // addedIcdLimit is 0 when no entry has isAdded "true", for example right after codes have
        // been loaded from the patient details.
        if (addedIcdLimit==0){
            recyclerViewAdded.setVisibility(View.GONE);
            no_records_existing_icd_added.setText("No Records Found");
            no_records_existing_icd_added.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a long-duration custom toast that uses the custom_toast layout with the message in
     * textToShow. It needs activity, which is set in onCreateView, so a call made before the view
     * is created throws.
     */
    public void ShowToastMsg(String Message) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View customToastroot = layoutInflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.custom_toast_layout));
        TextView textToShow = (TextView) customToastroot
                .findViewById(R.id.textToShow);
        textToShow.setText(Message);
        Toast toastCustom = new Toast(activity.getApplicationContext());
        // Anchored at the bottom of the screen and raised 100 pixels, so it sits above the bottom
        // edge rather than on it.
        toastCustom.setGravity(Gravity.BOTTOM, 0, 100);
        toastCustom.setDuration(Toast.LENGTH_LONG);
        toastCustom.setView(customToastroot);
        toastCustom.show();
    }
}

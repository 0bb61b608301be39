/*
 * Lets the user search ICD codes on a remote service and pick up to 12 of them for the patient
 * held by the hosting SearchIcdActivity, before moving on to CPT search. A search from the
 * keyboard or the search button needs at least three characters and a live network.
 * GetIcdListAsyncTask then posts the query in the background and, back on the UI thread, turns the
 * JSON reply into ICDsList items shown in the RecyclerView. UpdateICDList swaps in the patient's
 * own ICDsList objects for matching codes, so earlier choices show as checked. Taps toggle
 * isChecked/isAdded and keep two lists on SinglePatient in step: the searched list of codes the
 * user has touched, and the filtered list of checked codes. The add button rebuilds the filtered
 * list and opens SearchCptActivity only when at least one code is checked.
 */
package com.melbetor.chargecapture.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Adapter.SearchICDsRecyclerAdapter;
import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.SearchCptActivity;
import com.melbetor.chargecapture.SearchIcdActivity;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.Utilities.MyCustomProgressDialog;
import com.melbetor.chargecapture.Utilities.RecyclerViewClickListener;
import com.melbetor.chargecapture.Utilities.RecyclerViewTouchListener;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.dataRequests.provider.IcdRequestData;
import com.melbetor.chargecapture.service.request.ServiceRequestPOSTImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps no state of its own across recreation; selections live on the SinglePatient
 * object taken from the host activity and are re-read from it on each tap.
 */
public class SearchICDsFragment extends Fragment {

    /**
     * Latest search results parsed from the server reply; rebuilt from scratch on every successful
     * status-0 search.
     */
    private ArrayList<ICDsList> listICDs = new ArrayList<>();
    /**
     * The list that tap positions index into; it is assigned the same object as listICDs, so it
     * matches what the adapter was given.
     */
    ArrayList<ICDsList> filteredList = new ArrayList<>();
    /**
     * Working copy of the patient's searched list: every code the user has selected, plus entries
     * marked isExisting "yes" that stay even when unchecked.
     */
    ArrayList<ICDsList> addedIcdList = new ArrayList<>();
    /**
     * Working copy of the patient's checked codes, capped at 12 by the tap handler.
     */
    ArrayList<ICDsList> fiteredICDList = new ArrayList<>();

    Context mContext;

    RecyclerView recyclerView;
    SearchICDsRecyclerAdapter itemAdapter;
    /**
     * Raw "icdDatas" array from the last status-0 reply.
     */
    JSONArray icdDatas;
    String statusMessage, icdListResponse, icdLastModifiedDate;
    /**
     * Written by the background task so onPostExecute can choose between the no-connection and
     * request-failed toasts.
     */
    Boolean connected = false;

    TextView add_cpt, no_records_icd;
    EditText e_search_icd_input;

    SinglePatient singlePatient;
    PreferenceHelper helper;

    /**
     * Shared between the text watcher, both search triggers and the background task, which sends
     * it as the search string.
     */
    String searchQuery;
    Activity activity;

    public SearchICDsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_icd, container, false);
        mContext = getContext();
        activity = getActivity();
        // The host must be a SearchIcdActivity; any other host makes this cast throw when the view
        // is created.
        singlePatient = ((SearchIcdActivity) mContext).getSinglePatient();
        helper = new PreferenceHelper();

        String IcdCptListDataResponse = helper.getIcdCptListData(mContext);
        System.out.println("IcdCptListDataResponse >> " + IcdCptListDataResponse);

        add_cpt = (TextView) rootView.findViewById(R.id.add_cpt);
        no_records_icd = (TextView) rootView.findViewById(R.id.no_records_icd);
        e_search_icd_input = (EditText) rootView.findViewById(R.id.e_search_icd_input);
        TextView search_icd = (TextView) rootView.findViewById(R.id.search_icd);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Item size changes don't resize the RecyclerView, so the layout can skip re-measuring it
        // when the adapter changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Seeds the local copy; the tap handler re-reads it from the patient anyway before each
        // change.
        addedIcdList = singlePatient.getSearchedICDsList();

        e_search_icd_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // Fires on a hardware search key event or the IME "done" action; any other editor
                // action does nothing here. The text is used untrimmed, unlike the search button
                // path.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Log.i("ContentValues", "Enter pressed");

                    closeKeyboard();

                    searchQuery = e_search_icd_input
                            .getText().toString();

                    SearchICD();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        // Both names now point at one list object, so a later filteredList.set also changes what
        // listICDs holds.
        filteredList = listICDs;


        // RecyclerViewTouchListener turns touches into item clicks with the adapter position,
        // which is used directly as an index into filteredList.
        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(mContext, recyclerView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, final int position) {

                try {
                    // Both patient lists are re-read on every tap, so changes made by
                    // SetFilterICDList or UpdateICDList are picked up before toggling.
                    addedIcdList = singlePatient.getSearchedICDsList();
                    fiteredICDList = singlePatient.getFilteredICDsList();


                    // At most 12 ICDs can be selected; once full, items can only be deselected
                    if (fiteredICDList != null && fiteredICDList.size() < 12) {
                        // Below the cap, a tap toggles the item: unchecked items are selected,
                        // checked ones are deselected. For example, with 11 codes checked a 12th
                        // can still be selected; after that, only deselecting works.
                        if (filteredList.get(position).isChecked.equals("false")) {

                            int existingCount = 0;
                            // If the code is already in the searched list, that stored object is
                            // marked and put into the displayed list in place of the search
                            // result, so both lists share one object for the code.
                            if (filteredList != null && filteredList.size() > 0 && addedIcdList != null && addedIcdList.size() > 0) {
                                for (int i = 0; i < addedIcdList.size(); i++) {
                                    if (filteredList.get(position).icdId.equals(addedIcdList.get(i).icdId)) {
                                        addedIcdList.get(i).isChecked = "true";
                                        addedIcdList.get(i).isAdded = "true";
                                        filteredList.set(position, addedIcdList.get(i));
                                        existingCount++;
                                    }
                                }
                            }
                            // When a match was swapped in just above, these flags land on the
                            // patient's stored object; otherwise they land on the fresh search
                            // result.
                            filteredList.get(position).isChecked = "true";
                            filteredList.get(position).isAdded = "true";
                            // Only codes not already in the searched list are appended, so
                            // selecting a code that was once selected and then unchecked does not
                            // create a second entry.
                            if (existingCount == 0) {
                                addedIcdList.add(filteredList.get(position));
                            }
                            fiteredICDList.add(filteredList.get(position));
                            // Writes both lists back so the patient object holds the new selection
                            // for the CPT screen and later searches.
                            singlePatient.setSearchedICDsList(addedIcdList);
                            singlePatient.setFilteredICDsList(fiteredICDList);

                        } else {

                            // Deselect path under the cap; clears the flags on the displayed item
                            // before updating the patient's lists.
                            filteredList.get(position).isChecked = "false";
                            filteredList.get(position).isAdded = "false";


                            if (addedIcdList != null && addedIcdList.size() > 0) {
                                for (int i = 0; i < addedIcdList.size(); i++) {
                                    if (filteredList.get(position).icdId.equals(addedIcdList.get(i).icdId)) {
                                        // Entries marked isExisting "yes" stay in the searched
                                        // list with cleared flags. Entries created from search
                                        // results (isExisting "no") are dropped from it.
                                        if (addedIcdList.get(i).isExisting.equals("yes")) {
                                            addedIcdList.get(i).isChecked = "false";
                                            addedIcdList.get(i).isAdded = "false";
                                            addedIcdList.set(i, addedIcdList.get(i));
                                        } else {
                                            addedIcdList.remove(i);
                                        }

                                    }
                                }
                            }

                            // The code is also removed from the checked list, which lowers the
                            // count checked against the cap.
                            for (int i = 0; i < fiteredICDList.size(); i++) {
                                if (filteredList.get(position).icdId.equals(fiteredICDList.get(i).icdId)) {
                                    fiteredICDList.remove(i);

                                }
                            }
                            singlePatient.setSearchedICDsList(addedIcdList);
                            singlePatient.setFilteredICDsList(fiteredICDList);
                        }


                    } else {
                        // At the cap, only an already checked item can be tapped; it is deselected
                        // the same way as below the cap.
                        if (filteredList.get(position).isChecked.equals("true")) {
                            filteredList.get(position).isChecked = "false";
                            filteredList.get(position).isAdded = "false";


                            if (addedIcdList != null && addedIcdList.size() > 0) {
                                for (int i = 0; i < addedIcdList.size(); i++) {
                                    if (filteredList.get(position).icdId.equals(addedIcdList.get(i).icdId)) {
                                        if (addedIcdList.get(i).isExisting.equals("yes")) {
                                            addedIcdList.get(i).isChecked = "false";
                                            addedIcdList.get(i).isAdded = "false";
                                            addedIcdList.set(i, addedIcdList.get(i));
                                        } else {
                                            addedIcdList.remove(i);
                                        }

                                    }
                                }
                            }

                            for (int i = 0; i < fiteredICDList.size(); i++) {
                                if (filteredList.get(position).icdId.equals(fiteredICDList.get(i).icdId)) {
                                    fiteredICDList.remove(i);

                                }
                            }
                            singlePatient.setSearchedICDsList(addedIcdList);
                            singlePatient.setFilteredICDsList(fiteredICDList);

                            // Rebuilds the checked list from searched entries whose isChecked is
                            // "true", replacing the list just stored above.
                            SetFilterICDList();
                        } else {
                            // Tapping an unchecked item while 12 codes are already checked changes
                            // nothing and only shows this message.
                            ShowToastMsg("You can select only 12 ICD");
                        }


                    }
                } catch (Exception e) {
                    // Any failure inside the toggle, such as an index outside filteredList or a
                    // null patient list, is only logged. Changes made before the failure stay as
                    // they are.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        add_cpt.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // The checked list is rebuilt first so only entries
                                           // still marked "true" in the searched list count toward
                                           // the at-least-one rule.
                                           SetFilterICDList();
                                           fiteredICDList = singlePatient.getFilteredICDsList();

                                           if (fiteredICDList.size() > 0) {
                                               startActivity(new Intent(getActivity(), SearchCptActivity.class));
                                           } else {
                                               ShowToastMsg("Please select at least 1 ICD to proceed further");
                                           }
                                       }
                                   }
        );

        // Only afterTextChanged acts: it keeps searchQuery equal to the raw field text as the user
        // types.
        e_search_icd_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                searchQuery = s.toString();
            }
        });


        search_icd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button path trims the text, so surrounding spaces don't count toward the
                // three-character minimum here.
                searchQuery = e_search_icd_input.getText().toString().trim();
                SearchICD();

                closeKeyboard();
            }
        });


        return rootView;
    }

    private void SearchICD() {
        // A query shorter than three characters, or null before anything was typed, shows an error
        // on the field and sends no request. For example, "E1" is refused and "E11" is searched.
        if (searchQuery != null && searchQuery.length() >= 3) {
            e_search_icd_input.setError(null);
            generateIcdAdapter();
        } else {
            e_search_icd_input.setError("Minimum 3 character required");
        }
    }

    /**
     * Hides the soft keyboard for whichever view currently has focus; if nothing has focus there
     * is nothing to hide, and any exception is ignored.
     */
    public void closeKeyboard() {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Connectivity is checked here on the UI thread to show a toast at once. The task checks it
     * again in the background.
     */
    private void generateIcdAdapter() {


        if (isInternetConnection()) {
            GetIcdListAsyncTask generateAdapterRequest = new GetIcdListAsyncTask();
            generateAdapterRequest.execute();
        } else {
            ShowToastMsg("no internet connection");
        }
    }

    /**
     * Shows a full-screen popup with the given message under an "Alert" heading; both the OK text
     * and the close area dismiss it.
     */
    private void showNotificationMessage(String message) {
        try {

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.layout_submitted_notification_pop_new, null);
            // The trailing true makes the popup focusable, so it receives touches and key presses
            // while shown.
            final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

            TextView alert_ok, heading, pop_msg;
            LinearLayout close_pop;

            alert_ok = (TextView) popupView.findViewById(R.id.alert_ok);
            heading = (TextView) popupView.findViewById(R.id.heading);
            pop_msg = (TextView) popupView.findViewById(R.id.pop_msg);
            close_pop = (LinearLayout) popupView.findViewById(R.id.close_pop);

            pop_msg.setText(message);
            heading.setText("Alert");

            alert_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                }
            });

            close_pop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                }
            });

            // With outside touches enabled and a background drawable set, touching outside the
            // popup content dismisses it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.background_blur)));
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters listICDs locally against the lowercased icdId followed directly by the lowercased
     * shortDescription, with no separator. For example, icdId "A00" with description "Cholera"
     * gives "a00cholera", so "a00c" and even "0ch" match.
     */
    public void generateAdapter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        filteredList = new ArrayList<>();

        // Prefix matches first, then the remaining matches that contain the text
        for (int j = 0; j < listICDs.size(); j++) {
            // First pass collects entries whose key starts with the text.
            if ((listICDs.get(j).icdId.toLowerCase()
                    + listICDs.get(j).shortDescription.toLowerCase()).startsWith(charText)) {
                filteredList.add(listICDs.get(j));
            }
        }
        // Second pass adds entries that contain the text but don't start with it. Each entry
        // therefore appears at most once, after all prefix matches.
        for (int j = 0; j < listICDs.size(); j++) {
            String searchPat = listICDs.get(j).icdId
                    .toLowerCase()
                    + listICDs.get(j).shortDescription
                    .toLowerCase();
            if (searchPat.contains(charText)) {
                if (!searchPat.startsWith(charText)) {
                    filteredList.add(listICDs.get(j));
                }
            }
        }

        // A new adapter is built on the new list each time, and filteredList is reassigned above,
        // so tap positions index the list now shown.
        if (filteredList != null && filteredList.size() > 0) {
            no_records_icd.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            itemAdapter = new SearchICDsRecyclerAdapter(mContext, filteredList, 1, -1);
            recyclerView.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        } else {
            no_records_icd.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces each search result with the patient's stored object for the same icdId, so codes
     * selected earlier show their saved flags and later taps change the patient's own objects. The
     * singlePatient parameter hides the field of the same name.
     */
    public void UpdateICDList(int type, SinglePatient singlePatient) {

        if (listICDs != null && listICDs.size() > 0) {

            int x = 0;
            // set replaces an element without changing the list's size, so it can run inside this
            // enhanced for loop over the same ArrayList.
            for (ICDsList icdsitem : listICDs) {

                // The searched list is fetched again for every result. If it has more than one
                // entry with the same icdId, the last one wins.
                addedIcdList = singlePatient.getSearchedICDsList();
                for (ICDsList addedicdsitem : addedIcdList) {
                    if (addedicdsitem.icdId.equals(icdsitem.icdId)) {
                        listICDs.set(x, addedicdsitem);
                    }
                }
                x++;
            }

            // Type 3 then forces every result's flags from the checked list: a result is checked
            // exactly when its icdId is in that list. If the checked list is empty or null, the
            // flags are left as the swap above set them.
            if (type == 3) {

                fiteredICDList = singlePatient.getFilteredICDsList();


                if (fiteredICDList != null && fiteredICDList.size() > 0) {

                    for (int i = 0; i < listICDs.size(); i++) {

                        listICDs.get(i).isChecked = "false";
                        listICDs.get(i).isAdded = "false";
                        listICDs.set(i, listICDs.get(i));

                        for (int j = 0; j < fiteredICDList.size(); j++) {
                            if (listICDs.get(i).icdId.equals(fiteredICDList.get(j).icdId)) {
                                listICDs.get(i).isChecked = "true";
                                listICDs.get(i).isAdded = "true";
                                listICDs.set(i, listICDs.get(i));
                            }
                        }
                    }

                }

            }
            // The adapter is rebuilt on listICDs whatever the type. With no results the list is
            // hidden, and the no-records text is left as it was.
            recyclerView.setVisibility(View.VISIBLE);
            itemAdapter = new SearchICDsRecyclerAdapter(mContext, listICDs, 1, -1);
            recyclerView.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Derives the checked list from the searched list: only entries whose isChecked is "true" are
     * kept, in searched-list order. The patient always receives a new list here, empty when
     * nothing is checked.
     */
    private void SetFilterICDList() {
        fiteredICDList = new ArrayList<>();
        ArrayList<ICDsList> searchedIcdList = new ArrayList<>();

        searchedIcdList = singlePatient.getSearchedICDsList();
        if (searchedIcdList != null && searchedIcdList.size() > 0) {
            for (int i = 0; i < searchedIcdList.size(); i++) {

                if (searchedIcdList.get(i).isChecked.equals("true")) {
                    fiteredICDList.add(searchedIcdList.get(i));
                }
            }
        }
        singlePatient.setFilteredICDsList(fiteredICDList);
    }


    /**
     * Reads the bundled asset "cpt_icd_response.json" into a String decoded as UTF-8. Returns null
     * if opening or reading throws.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mContext.getResources().getAssets().open("cpt_icd_response.json");
            // The buffer is sized from available(), and the whole asset is read with one read
            // call.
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

    public boolean isInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        // Check if wifi or mobile network is available or not. If any of them is
        // available or connected then it will return true, otherwise false;
        if (isConnected) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Runs one search request: the dialog is shown before the work, the network call and the
     * status check run off the UI thread, and the result is applied to the views in onPostExecute
     * on the UI thread.
     */
    private class GetIcdListAsyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * True for a parsed reply with status 0 or 1; false for any other status, an empty reply,
         * a JSON error or no network.
         */
        boolean isSuccess;
        /**
         * Server status from the reply: 0 carries ICD data and 1 carries only a message to
         * display.
         */
        int icdCptRequestStatus;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = MyCustomProgressDialog.ctor(mContext, "Loading...");
            progressDialog.show();
        }

        /**
         * Parses the reply only far enough to read the status and message. The full list is parsed
         * again in onPostExecute, where the views can be touched.
         */
        @Override
        protected Void doInBackground(Void... params) {

            // Connectivity can change between the UI-thread check and this point, so it is checked
            // again before the request.
            if (isInternetConnection()) {
                connected = true;
                IcdRequestData icdRequestData = new IcdRequestData();
                icdRequestData.setSSTR(searchQuery);
                System.out.println("icdList Request >>> " + icdRequestData.constructRequestData());

                String IcdListUrl = "https://pms.chargeservice.example/chargeCapture/app/searchIcdDatas";
                System.out.println("icdList Request URL >>> " + IcdListUrl);

                // Sends the current searchQuery; a search started while this task is running
                // changes the shared field.
                icdListResponse = new ServiceRequestPOSTImpl().requestService(IcdListUrl, icdRequestData.constructRequestData());
                System.out.println("icdList Response >>> " + icdListResponse);

                // A null or empty reply counts as a failed request with a connection, which leads
                // to the request-failed toast.
                if (icdListResponse != null && icdListResponse.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(icdListResponse);
                        icdCptRequestStatus = jsonObject.getInt("status");
                        // Status 0 and status 1 both count as success; onPostExecute tells them
                        // apart by icdCptRequestStatus.
                        if (icdCptRequestStatus == 0) {
                            statusMessage = jsonObject.getString("statusMessage");

                            isSuccess = true;
                        } else if (icdCptRequestStatus == 1) {
                            statusMessage = jsonObject.getString("statusMessage");
                            isSuccess = true;
                        } else {
                            // Any other status, such as 2, sets no message and ends in the
                            // request-failed toast.
                            isSuccess = false;
                        }

                    } catch (JSONException e) {
                        // A reply that isn't valid JSON, or lacks "status", also ends in the
                        // request-failed toast.
                        isSuccess = false;
                        System.out.println("JSONException" + e.getMessage());
                        e.printStackTrace();

                    }

                } else {
                    isSuccess = false;
                    connected = true;
                }
            } else {
                // Without a network no request is made, and onPostExecute shows the no-connection
                // toast.
                isSuccess = false;
                connected = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // The dialog is dismissed before any branch, so it closes on failure too.
            progressDialog.dismiss();

            if (isSuccess) {
                if (icdCptRequestStatus == 0) {
                    System.out.println("Icd Cpt List Data Response >> " + icdListResponse);
                    // Earlier results are discarded; filteredList is pointed at the new list so
                    // tap positions index it.
                    listICDs = new ArrayList<>();

                    filteredList = listICDs;
                    try {
                        JSONObject jsonObject = new JSONObject(icdListResponse);

                        icdDatas = jsonObject.getJSONArray("icdDatas");

                        if (icdDatas != null && icdDatas.length() > 0) {
                            for (int i = 0; i < icdDatas.length(); i++) {
                                JSONObject temp = icdDatas.getJSONObject(i);

                                // getString throws JSONException when a key is missing. That skips
                                // the rest of the loop and the adapter setup, but items parsed
                                // before it stay in listICDs.
                                String recordId = temp.getString("recordId");
                                String icdId = temp.getString("icdId");
                                String icdType = temp.getString("icdType");
                                String header = temp.getString("header");
                                String shortDescription = temp.getString("shortDescription");
                                String mediumDescription = temp.getString("mediumDescription");
                                String longDescription = temp.getString("longDescription");
                                String statementDescription = temp.getString("statementDescription");
                                String sex = temp.getString("sex");
                                String effectiveDate = temp.getString("effectiveDate");
                                String inactiveDate = temp.getString("inactiveDate");
                                String updatedAt = temp.getString("updatedAt");


                                // Each record is copied into a Bundle under the same keys as the
                                // reply, and ICDsList is built from it.
                                Bundle icdBundle = new Bundle();
                                icdBundle.putString("recordId", recordId);
                                icdBundle.putString("icdId", icdId);
                                icdBundle.putString("icdType", icdType);

                                icdBundle.putString("header", header);
                                icdBundle.putString("shortDescription", shortDescription);
                                icdBundle.putString("mediumDescription", mediumDescription);

                                icdBundle.putString("longDescription", longDescription);
                                icdBundle.putString("statementDescription", statementDescription);
                                icdBundle.putString("sex", sex);

                                icdBundle.putString("effectiveDate", effectiveDate);
                                icdBundle.putString("inactiveDate", inactiveDate);
                                icdBundle.putString("updatedAt", updatedAt);

                                // New results start unchecked and not existing. Deselecting such
                                // an entry later removes it from the searched list instead of only
                                // clearing its flags.
                                icdBundle.putString("isChecked", "false");
                                icdBundle.putString("isExisting", "no");
                                icdBundle.putString("isAdded", "false");


                                listICDs.add(new ICDsList(icdBundle));
                            }
                            // Decides what is shown from the parsed count; the else branch is only
                            // reached when "icdDatas" is missing, null or empty.
                            if (listICDs != null && listICDs.size() > 0) {
                                no_records_icd.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                itemAdapter = new SearchICDsRecyclerAdapter(mContext, listICDs, 1, -1);
                                recyclerView.setAdapter(itemAdapter);
                                itemAdapter.notifyDataSetChanged();
                            } else {
                                no_records_icd.setText("No Record Found");
                                no_records_icd.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } else {
                            no_records_icd.setText("No Record Found");
                            no_records_icd.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Points filteredList at listICDs again, so taps index the same list that
                    // UpdateICDList passes to its adapter.
                    filteredList = listICDs;

                    // Runs even after a JSON error: it swaps in the patient's stored objects for
                    // codes picked before, then rebuilds the adapter on whatever was parsed. Type
                    // 0 skips the checked-list reset.
                    UpdateICDList(0, singlePatient);
                } else if (icdCptRequestStatus == 1) {
                    // Status 1 shows the server's statusMessage in place of the list.
                    no_records_icd.setText(statusMessage);
                    no_records_icd.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

            } else {
                // The connected flag set in doInBackground chooses the message: no network versus
                // a request that failed or returned an unknown status.
                if (!connected)
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                else
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));

            }
        }


    }

    /**
     * Shows a long toast with a custom layout carrying the given text.
     */
    public void ShowToastMsg(String Msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The root is looked up in the activity's view tree by custom_toast_layout; the inflated
        // view is not attached to it.
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.custom_toast_layout));

        TextView text = (TextView) layout.findViewById(R.id.textToShow);
        text.setText(Msg);

        Toast toast = new Toast(activity.getApplicationContext());
        // Placed at the bottom of the screen, lifted by 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }
}

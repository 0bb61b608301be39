/*
 * Shows a patient's notes in a vertical list. When the view is built, the patient is taken from
 * the host activity, and RefreshNotesList fills the list from two sources: first the notes parsed
 * out of the patient's stored details JSON, then the notes kept locally on the same patient
 * object. RefreshNotesList is public and takes the patient as an argument, so the host can call it
 * again. It can only do so after onCreateView has set up the RecyclerView and the context.
 */
package com.melbetor.chargecapture.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Adapter.NotesRecyclerAdapter;
import com.melbetor.chargecapture.PatientProfileActivity;
import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.NotesList;
import com.melbetor.chargecapture.db.SinglePatient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotesFragment extends Fragment {

    //Declare UI Elements
    TextView add_documents;

    //Context and host activity
    Context mContext;
    /**
     * Host activity, kept so ShowToastMsg can inflate the toast layout and build the Toast from
     * it.
     */
    Activity activity;

    //Constant Variables
    String selectedNotes_Title;

    // SinglePatientObject
    SinglePatient singlePatient;

    //Declare Recycler View & Adapter
    RecyclerView recyclerView;
    NotesRecyclerAdapter itemAdapter;

    //Declare List Objects
    NotesList selectedNotes;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_notes, container, false);

        // Initialize declared variables
        mContext = getContext();

        activity = getActivity();
        // The host must be a PatientProfileActivity; any other host makes this cast throw
        // ClassCastException.
        singlePatient = ((PatientProfileActivity) activity).getPatient();

        // Initialize Recycler View
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Must come after the layout manager is set, because RefreshNotesList attaches its adapter
        // to this RecyclerView.
        RefreshNotesList(singlePatient);

        return v;
    }

    /**
     * Expects an object whose "patientDatails" array holds, at index 0, an object with a "notes"
     * array. Each note must carry every key read below, because getString throws JSONException for
     * a missing key. Exceptions are caught, so a bad third note leaves the first two in the list
     * and skips the rest, and a details string that fails to parse leaves only the local notes.
     */
    public void RefreshNotesList(SinglePatient singlePatient) {

        ArrayList<NotesList> tempList = new ArrayList<NotesList>();

        try {
            String patientDetails = singlePatient.getPatientDetailsData();

            JSONObject jsonObjectPatInfo = new JSONObject(patientDetails);
            JSONArray jsonArrayPatInfo = jsonObjectPatInfo.getJSONArray("patientDatails");

            JSONObject jsonObjectPatDetailsInfo = jsonArrayPatInfo.getJSONObject(0);
            JSONArray jsonArrayNotesDatas = jsonObjectPatDetailsInfo.getJSONArray("notes");

            // Looping through all notes
            for (int i = 0; i < jsonArrayNotesDatas.length(); i++) {

                JSONObject c = jsonArrayNotesDatas.getJSONObject(i);
                String id = c.getString("id");
                String title = c.getString("title");
                String content = c.getString("content");
                String follow_up_content = c.getString("follow_up_content");
                String notes_type = c.getString("notes_type");
                String patient_notes_type = c.getString("patient_notes_type");
                String claim_id = c.getString("claim_id");
                String notes_type_id = c.getString("notes_type_id");
                String created_by = c.getString("created_by");
                String updated_by = c.getString("updated_by");
                String created_at = c.getString("created_at");
                String updated_at = c.getString("updated_at");
                String deleted_at = c.getString("deleted_at");
                String date  = c.getString("date");
                String claim_number  = c.getString("claim_number");
                String date_of_service  = c.getString("date_of_service");
                String denial_date  = c.getString("denial_date");
                String denial_check_no  = c.getString("denial_check_no");
                String denial_billed_to  = c.getString("denial_billed_to");
                String denial_description  = c.getString("denial_description");

                Bundle bundle = new Bundle();
                bundle.putString("note_id", id);
                bundle.putString("title", title);
                bundle.putString("content", content);
                bundle.putString("follow_up_content", follow_up_content);
                bundle.putString("notes_type", notes_type);
                bundle.putString("patient_notes_type", patient_notes_type);
                bundle.putString("claim_id", claim_id);
                bundle.putString("notes_type_id", notes_type_id);
                bundle.putString("created_by", created_by);
                bundle.putString("updated_by", updated_by);
                bundle.putString("created_at", created_at);
                bundle.putString("updated_at", updated_at);
                bundle.putString("deleted_at", deleted_at);
                // Each note built from the details JSON is marked "existing"; local notes are
                // appended as they are and are not given this value here.
                bundle.putString("action", "existing");
                bundle.putString("date", date);
                bundle.putString("claim_number", claim_number);
                bundle.putString("date_of_service", date_of_service);
                bundle.putString("denial_date", denial_date);
                bundle.putString("denial_check_no", denial_check_no);
                bundle.putString("denial_billed_to", denial_billed_to);
                bundle.putString("denial_description", denial_description);

                tempList.add(new NotesList(bundle));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Local notes go after the parsed ones: with 3 parsed and 2 local notes the adapter gets 5
        // items, and the local ones sit at positions 3 and 4.
        ArrayList<NotesList> localListNotes = singlePatient.getLocalNotesList();
        if (localListNotes != null && localListNotes.size()> 0) {
            tempList.addAll(localListNotes);
        }

        // With no notes at all no adapter is set, so the list keeps whatever adapter it already
        // had, and none on first load.
        if (tempList.size() > 0) {
            // The local list is handed to the adapter on its own as well as inside tempList.
            itemAdapter = new NotesRecyclerAdapter(mContext,tempList,singlePatient,localListNotes,1);
            recyclerView.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        }
    }

    public void UpdateNotesList(SinglePatient singlePatient) {

    }

    /**
     * Shows msg in a long-duration toast built from the custom_toast layout, at the bottom of the
     * screen raised by 100 pixels. It reads activity, so it can only run after onCreateView has
     * set that field.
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

/*
 * Lists a patient's documents by merging those parsed from the stored patient-details JSON with
 * documents kept locally in SinglePatient, server ones first. onCreateView sets up the
 * RecyclerView and then calls RefreshDocumentsList, which attaches the adapter. Each parsed
 * document is tagged with action "existing", and the adapter also receives the local list on its
 * own. The add button only shows a toast.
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

import com.melbetor.chargecapture.Adapter.DocumentsRecyclerAdapter;
import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.DocumentList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.helper.PreferenceHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentsFragment extends Fragment {

    public DocumentsFragment() {
    }

    Context mContext;
    Activity activity;
    TextView add_documents;
    PreferenceHelper helper;
    RecyclerView recyclerView;
    DocumentsRecyclerAdapter itemAdapter;
    /**
     * The application object cast to SinglePatient; it supplies both the patient-details JSON
     * string and the local document list.
     */
    SinglePatient singlePatient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_documents, container, false);
        mContext = getContext();
        activity = getActivity();
        helper = new PreferenceHelper();
        singlePatient = (SinglePatient)activity.getApplication();

        add_documents = (TextView)v.findViewById(R.id.add_documents);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Tapping add shows a toast through ShowToastMsg and changes no data.
        add_documents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowToastMsg("Page Under Construction");
            }
        });

        // This runs after the layout manager is set, so the adapter it attaches can lay out rows.
        RefreshDocumentsList(singlePatient);

        return v;
    }

    /**
     * Reads patientDatails[0].documentData from the patient-details JSON, turns each entry into a
     * DocumentList and then appends local documents. Parsing failures are caught and printed; rows
     * built before the failing entry are kept, and local documents are still appended. For
     * example, two server entries and one local document give three rows, with the local one last.
     */
    public void RefreshDocumentsList(SinglePatient singlePatient){
        ArrayList<DocumentList> docsListServerData = new ArrayList<DocumentList>();
        ArrayList<DocumentList> localDocumentsList = new ArrayList<DocumentList>();
        String jsonResponse;

        // get patient Details saved Data
        try {
            jsonResponse = singlePatient.getPatientDetailsData();
            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray patientDatails = jsonObject.getJSONArray("patientDatails");
            // Only the first patient entry is read; an empty patientDatails array throws, so no
            // server rows are built.
            JSONObject patDetailsObject = patientDatails.getJSONObject(0);
            JSONArray documentDataArray = patDetailsObject.getJSONArray("documentData");

            if(documentDataArray != null && documentDataArray.length() > 0){
                for (int i=0; i < documentDataArray.length(); i++) {
                    JSONObject docJsonObject = documentDataArray.getJSONObject(i);
                    // getString throws when a key is missing, which ends the loop at that entry
                    // through the catch below.
                    String id = docJsonObject.getString("id");
                    String practice_id = docJsonObject.getString("practice_id");
                    String type_id = docJsonObject.getString("type_id");
                    String document_type = docJsonObject.getString("document_type");
                    String document_sub_type = docJsonObject.getString("document_sub_type");
                    String clinical_note = docJsonObject.getString("clinical_note");
                    String main_type_id = docJsonObject.getString("main_type_id");
                    String temp_type_id = docJsonObject.getString("temp_type_id");
                    String claim_id = docJsonObject.getString("claim_id");
                    String facility_id = docJsonObject.getString("facility_id");
                    String provider_id = docJsonObject.getString("provider_id");
                    String dos = docJsonObject.getString("dos");
                    String upload_type = docJsonObject.getString("upload_type");
                    String document_path = docJsonObject.getString("document_path");
                    String document_extension = docJsonObject.getString("document_extension");
                    String document_domain = docJsonObject.getString("document_domain");
                    String title = docJsonObject.getString("title");
                    String description = docJsonObject.getString("description");
                    String category = docJsonObject.getString("category");
                    String document_categories_id = docJsonObject.getString("document_categories_id");
                    String filename = docJsonObject.getString("filename");
                    String filesize = docJsonObject.getString("filesize");
                    String user_email = docJsonObject.getString("user_email");
                    String mime = docJsonObject.getString("mime");
                    String original_filename = docJsonObject.getString("original_filename");
                    String created_at = docJsonObject.getString("created_at");
                    String updated_at = docJsonObject.getString("updated_at");
                    String created_by = docJsonObject.getString("created_by");
                    String updated_by = docJsonObject.getString("updated_by");
                    String deleted_at = docJsonObject.getString("deleted_at");
                    Bundle docBundle = new Bundle();
                    docBundle.putString("id", id);
                    // This value marks rows that came from the server JSON; it is set here and not
                    // read from the JSON.
                    docBundle.putString("action", "existing");
                    docBundle.putString("practice_id", practice_id);
                    docBundle.putString("type_id", type_id);
                    docBundle.putString("document_type", document_type);
                    docBundle.putString("document_sub_type", document_sub_type);
                    docBundle.putString("clinical_note", clinical_note);
                    docBundle.putString("main_type_id", main_type_id);
                    docBundle.putString("temp_type_id", temp_type_id);
                    docBundle.putString("claim_id", claim_id);
                    docBundle.putString("facility_id", facility_id);
                    docBundle.putString("provider_id", provider_id);
                    docBundle.putString("dos", dos);
                    docBundle.putString("upload_type", upload_type);
                    docBundle.putString("document_path", document_path);
                    docBundle.putString("document_extension", document_extension);
                    docBundle.putString("document_domain", document_domain);
                    docBundle.putString("title", title);
                    docBundle.putString("description", description);
                    docBundle.putString("category", category);
                    docBundle.putString("document_categories_id", document_categories_id);
                    docBundle.putString("filename", filename);
                    docBundle.putString("filesize", filesize);
                    docBundle.putString("user_email", user_email);
                    docBundle.putString("mime", mime);
                    docBundle.putString("original_filename", original_filename);
                    docBundle.putString("created_at", created_at);
                    docBundle.putString("updated_at", updated_at);
                    docBundle.putString("created_by", created_by);
                    docBundle.putString("updated_by", updated_by);
                    docBundle.putString("deleted_at", deleted_at);

                    docsListServerData.add(new DocumentList(docBundle));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // get local documents list
        localDocumentsList = singlePatient.getLocalDocumentsList();
        // A null or empty local list leaves only the server rows.
        if(localDocumentsList != null && localDocumentsList.size() > 0){
            // add local document list to server data if found
            docsListServerData.addAll(localDocumentsList);
        }

        // With no rows, no adapter is set, so any previously set adapter stays and keeps its old
        // rows.
        if(docsListServerData.size() > 0){
        // The adapter receives the merged list and the local list separately.
        itemAdapter = new DocumentsRecyclerAdapter(activity, docsListServerData,singlePatient, localDocumentsList,1);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
        }

    }

    public void UpdateDocumentList(SinglePatient singlePatient){

    }

    /**
     * Shows a custom-layout toast near the bottom, raised by 100 pixels, for the long duration;
     * here it answers the add button.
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

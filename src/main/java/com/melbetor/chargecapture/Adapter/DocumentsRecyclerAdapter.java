/*
 * Shows a patient's documents as a list with one row per DocumentList entry, showing the title and
 * the extension. Tapping a row joins domain, path and filename into a path and opens it. Non-image
 * entries whose action is "new" open in AndroidPdfViewer when the extension is pdf, or show a
 * snackbar otherwise. Every other entry goes to DocumentViewerActivity. When type is 1, rows with
 * action "new" show a delete icon; confirming its dialog calls removeAt, which updates
 * documentList, localDocsList and singlePatient together.
 */
package com.melbetor.chargecapture.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetor.chargecapture.DocumentViewerActivity;
import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.AndroidPdfViewer;
import com.melbetor.chargecapture.Utilities.DocumentList;
import com.melbetor.chargecapture.db.SinglePatient;

import java.util.ArrayList;
import java.util.List;

public class DocumentsRecyclerAdapter extends RecyclerView.Adapter<DocumentsRecyclerAdapter.DocumentsViewHolder> {
    private Activity context;
    String checkStatusList;
    List<String> checkedList;
    /**
     * Only the value 1 lets rows whose action is "new" show the delete icon.
     */
    int type;
    /**
     * Rows shown by the adapter. The constructor replaces this initial list with the caller's list
     * object, so removals in removeAt change the caller's list as well.
     */
    ArrayList<DocumentList> documentList = new ArrayList<>();
    /**
     * Searched by removeAt for entries equal to the removed row and then passed to singlePatient.
     * Like documentList, it is the caller's list object.
     */
    ArrayList<DocumentList> localDocsList = new ArrayList<>();

    SinglePatient singlePatient;

    /**
     * The lists arrive as raw ArrayLists, so their elements are only cast to DocumentList when
     * onBindViewHolder and removeAt read them.
     */
    public DocumentsRecyclerAdapter(Activity context, ArrayList documentList,SinglePatient singlePatient,ArrayList localDocsList,int type) {
        this.context = context;
        this.documentList = documentList;
        this.localDocsList = localDocsList;
        this.singlePatient = singlePatient;
        this.type = type;
    }

    @Override
    public DocumentsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_documents, viewGroup, false);
        return new DocumentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DocumentsRecyclerAdapter.DocumentsViewHolder holder, final int position) {
        try {
            final DocumentList documentObj = documentList.get(position);
            String strId = documentObj.id;
            String strPracticeId = documentObj.practice_id;
            String strTypeId = documentObj.type_id;
            String strDocumentType = documentObj.document_type;
            String strDocumentSubType = documentObj.document_sub_type;
            String strClinicalNote = documentObj.clinical_note;
            String strMainTypeId = documentObj.main_type_id;
            String strTempTypeId = documentObj.temp_type_id;
            String strClaimId = documentObj.claim_id;
            String strFacilityId = documentObj.facility_id;
            String strProviderId = documentObj.provider_id;
            String strDos = documentObj.dos;
            String strUploadType = documentObj.upload_type;
            String strDocumentPath = documentObj.document_path;
            String strDocumentExtension = documentObj.document_extension;
            String strDocumentDomain = documentObj.document_domain;
            String strTitle = documentObj.title;
            String strDescription = documentObj.description;
            String strCategory = documentObj.category;
            String strDocumentsCategoriesId = documentObj.document_categories_id;
            String strFilename = documentObj.filename;
            String strFilesize = documentObj.filesize;
            String strUserEmail = documentObj.user_email;
            String strMime = documentObj.mime;
            String strOriginalFilename = documentObj.original_filename;
            String strCreatedAt = documentObj.created_at;
            String strUpdatedAt = documentObj.updated_at;
            String strCreatedBy = documentObj.created_by;
            String strUpdatedBy = documentObj.updated_by;
            String strDeletedAt = documentObj.deleted_at;

            // The slash is added only between domain and path, so the path supplies its own
            // trailing separator: domain "d", path "p/" and filename "f.pdf" give "d/p/f.pdf".
            final String docPath = strDocumentDomain + "/" +strDocumentPath+strFilename;

            String fileType="";
            // A mime containing "image", or an extension of jpeg, png, jpg or gif in any letter
            // case, gives "image". Otherwise the raw extension is used unchanged, so "PDF" stays
            // "PDF".
            if(strMime.contains("image") || strDocumentExtension.toLowerCase().equals("jpeg") || strDocumentExtension.toLowerCase().equals("png") || strDocumentExtension.toLowerCase().equals("jpg") || strDocumentExtension.toLowerCase().equals("gif")){
                fileType = "image";
            }else {
                fileType = strDocumentExtension;
            }

            // Copied into a final local so the click listener below can capture it.
            final String docType = fileType;

            holder.document_name.setText(strTitle);
            holder.file_type.setText(strDocumentExtension);


            holder.documents_recycler_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only "new" non-image entries take this branch, and among them only a pdf
                    // extension has a viewer. Images and entries with any other action go to
                    // DocumentViewerActivity with the same three extras.
                    if(documentObj.action.equals("new") && !docType.equals("image")){
                        if(strDocumentExtension.toLowerCase().equals("pdf")){
                            Intent intent = new Intent(context, AndroidPdfViewer.class);
                            intent.putExtra("docType",docType);
                            intent.putExtra("docPath",docPath);
                            intent.putExtra("action",documentObj.action);
                            context.startActivity(intent);
                        }else {
                            // The snackbar stays for 10000 ms unless OK dismisses it. Its text,
                            // button and background colors are set after show() by looking up the
                            // standard snackbar child views.
                            final Snackbar snackbar = Snackbar.make(context.findViewById(android.R.id.content), "Preview Not Available", 10000);
                            snackbar.setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    snackbar.dismiss();
                                }
                            }).show();
                            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                            Button button = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
                            textView.setTextColor(ContextCompat.getColor(context,R.color.white));
                            button.setTextColor(ContextCompat.getColor(context,R.color.black));
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context,R.color.amber));
                        }
                    }else{
                        Intent intent = new Intent(context, DocumentViewerActivity.class);
                        intent.putExtra("docType",docType);
                        intent.putExtra("docPath",docPath);
                        intent.putExtra("action",documentObj.action);
                        context.startActivity(intent);
                    }
                }
            });

            // The last row hides its separator line and shows separator_view, and other rows do
            // the reverse. Both branches set both views because row views are recycled.
            if(position == (documentList.size()-1)){
                holder.separator_line.setVisibility(View.GONE);
                holder.separator_view.setVisibility(View.VISIBLE);
            }else{
                holder.separator_line.setVisibility(View.VISIBLE);
                holder.separator_view.setVisibility(View.GONE);
            }

            // The delete icon appears only for "new" entries when type is 1. In every other case
            // separator_view is also hidden, which overrides the last-row choice made above.
            if(documentList.get(position).action.equals("new") && type==1) {
                holder.delete_document.setVisibility(View.VISIBLE);
            }else{
                holder.delete_document.setVisibility(View.GONE);
                holder.separator_view.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return documentList.size();
    }

    /**
     * Holds the row views and handles taps on the delete icon. As an inner class it reaches the
     * adapter's context and removeAt.
     */
    class DocumentsViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
        LinearLayout documents_recycler_item;
        TextView document_name,file_type;
        View separator_line,separator_view;
        ImageView delete_document;

        DocumentsViewHolder(View itemView) {
            super(itemView);

            documents_recycler_item =  itemView.findViewById(R.id.documents_recycler_item);
            document_name =  itemView.findViewById(R.id.document_name);
            file_type =  itemView.findViewById(R.id.file_type);
            separator_line =  itemView.findViewById(R.id.separator_line);
            separator_view =  itemView.findViewById(R.id.separator_view);
            delete_document =  itemView.findViewById(R.id.delete_document);

            // Set once per holder. The row to delete is looked up at click time through
            // getPosition, so a recycled holder removes the row it currently shows.
            delete_document.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Builds a confirmation dialog from a custom layout: the close area and No only
            // dismiss it, while Yes removes the row and then dismisses it.
            if (view.equals(delete_document)){
                try{
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.pop_up_delete_alert_layout_new, null);
                    LinearLayout close_pop = (LinearLayout) layout.findViewById(R.id.close_pop);
                    final TextView no = (TextView) layout.findViewById(R.id.no);
                    final TextView yes = (TextView) layout.findViewById(R.id.yes);
                    final TextView pop_msg = (TextView) layout.findViewById(R.id.pop_msg);

                    pop_msg.setText("Remove selected Document?");

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(layout);
                    final AlertDialog delete_alert = builder.create();
                    delete_alert.show();
                    // Taps outside the dialog do not close it, so the dialog's own controls are
                    // the way a choice is made.
                    delete_alert.setCanceledOnTouchOutside(false);

                    close_pop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete_alert.dismiss();
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete_alert.dismiss();
                        }
                    });

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeAt(getPosition());
                            delete_alert.dismiss();
                        }
                    });

                    // Copies the current window attributes and widens the dialog to full width,
                    // with its height following its content.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = delete_alert.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Slides a view up 100 px while fading it in over 300 ms, delayed by 100 ms per position. For
     * example, position 3 starts after 300 ms.
     */
    private void setAnimation(View viewToAnimate, int position) {
        viewToAnimate.animate().cancel();
        viewToAnimate.setTranslationY(100);
        viewToAnimate.setAlpha(0.f);
        viewToAnimate.animate().alpha(1.f).translationY(0).setDuration(300).setStartDelay(position * 100);
    }

    /**
     * Removes entries equal to the row from localDocsList, passing the list to singlePatient after
     * each match. It then removes the row from documentList and notifies the view.
     */
    public void removeAt(int position) {

        for (int i = 0; i < localDocsList.size(); i++) {
            if (localDocsList.get(i).equals(documentList.get(position))) {
                localDocsList.remove(i);
                singlePatient.setLocalDocumentsList(localDocsList);
            }
        }

        documentList.remove(position);
        notifyItemRemoved(position);
        // Rebinds rows from position onward so that position-based choices, such as which row is
        // last, are redone. Removing row 2 of 5 leaves 4 rows and rebinds starting at index 2.
        notifyItemRangeChanged(position, documentList.size());

    }

}

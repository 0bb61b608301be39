/*
 * Binds patient records to RecyclerView rows and opens a patient profile when a row is tapped.
 * onCreateViewHolder inflates the row layout, and PatientViewHolder looks up its views once.
 * onBindViewHolder then reformats the birth date and record date for display, hides an empty
 * account or date field, and attaches the click listener. The list passed to the constructor is
 * kept by reference, and getItemCount reads its size on each call, so the row count follows that
 * list.
 */
package com.melbetor.chargecapture.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetor.chargecapture.PatientProfileActivity;
import com.melbetor.chargecapture.PatientSearchActivity;
import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.PatientsList;

import java.util.ArrayList;
import java.util.List;

public class PatientsRecyclerAdapter extends RecyclerView.Adapter<PatientsRecyclerAdapter.PatientViewHolder> {
    private Context context;
    private ArrayList<PatientsList> filteredList;
    /**
     * Scratch arrays shared by every bind call; they hold the split parts of the row being bound
     * only until that bind finishes.
     */
    String[] seperatedDob, appointment_date_time, seperatedAppointmentDate;
    List<String> checkedList;
    String checkStatusList;

    public PatientsRecyclerAdapter(Context context, ArrayList<PatientsList> filteredList) {
        this.context = context;
        this.filteredList = filteredList;
    }

    @NonNull
    @Override
    public PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.recycler_item_patient, parent, false);
        return new PatientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PatientViewHolder holder, int position) {
        holder.patient_name.setText(filteredList.get(position).patientName);
        String dobString = filteredList.get(position).dob;
        // A null or empty birth date skips the split, so the raw value is displayed as is; a null
        // value is concatenated as the text "null".
        if (dobString != null && dobString.length() > 0) {
            seperatedDob = dobString.split("-");
        } else {
            seperatedDob = null;
        }
        // yyyy-MM-dd -> MM/dd/yyyy
        if (seperatedDob != null && seperatedDob.length > 0) {
            // Reorders the parts to month/day/year, so a value shaped aaaa-bb-cc becomes
            // bb/cc/aaaa.
            dobString = seperatedDob[1] + "/" + seperatedDob[2] + "/" + seperatedDob[0];
        }
        holder.dob_gender.setText(dobString + " - " + filteredList.get(position).gender);
        if (filteredList.get(position).account_no != null && filteredList.get(position).account_no.length() > 0) {
            holder.acc_no.setText("Acc No : " + filteredList.get(position).account_no);
            holder.acc_no.setVisibility(View.VISIBLE);
        } else {
            holder.acc_no.setVisibility(View.GONE);
        }
        // Only values longer than ten characters are shown, and the first ten are treated as the
        // date part, so a date-only string of exactly ten characters hides the field.
        if (filteredList.get(position).created_at != null && filteredList.get(position).created_at.length() > 10) {
            appointment_date_time = filteredList.get(position).created_at.substring(0,10).split("-");
            String dateString = "";
            if (appointment_date_time != null && appointment_date_time.length > 0) {
                dateString = appointment_date_time[1] + "/" + appointment_date_time[2] + "/" + appointment_date_time[0];
            }
            holder.appointment_date_time.setText(dateString);
            holder.appointment_date_time.setVisibility(View.VISIBLE);
        } else {
            holder.appointment_date_time.setVisibility(View.GONE);
        }
        // The bottom spacer is shown only under the last row, and is set back to GONE otherwise
        // because holders are reused and may have shown it for an earlier row.
        if (position == (filteredList.size() - 1)) {
            holder.bottom_view.setVisibility(View.VISIBLE);
        } else {
            holder.bottom_view.setVisibility(View.GONE);
        }
        // Copied into a final local so the anonymous listener sends the reformatted month/day/year
        // birth date rather than the stored form.
        final String finalDobString = dobString;
        holder.patient_recycler_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide the keyboard
                ((PatientSearchActivity) context).closeKeyboard();

                // The context must be a PatientSearchActivity, because the cast above throws
                // otherwise. The profile screen is started with patientType EXISTING and the row's
                // identity fields, while ssn, mrn and profileImage are sent as empty strings.
                Intent intent = new Intent(context, PatientProfileActivity.class);
                intent.putExtra("patientType", "EXISTING");
                intent.putExtra("patientId", filteredList.get(position).patient_id);
                intent.putExtra("firstName", filteredList.get(position).firstName);
                intent.putExtra("lastName", filteredList.get(position).lastName);
                intent.putExtra("middleName", filteredList.get(position).middleName);
                intent.putExtra("patientName", filteredList.get(position).patientName);
                intent.putExtra("dob", finalDobString);
                intent.putExtra("gender", filteredList.get(position).gender);
                intent.putExtra("ssn", "");
                intent.putExtra("mrn", "");
                intent.putExtra("profileImage", "");
                intent.putExtra("accNo", filteredList.get(position).account_no);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Moves the view 100 pixels down and makes it transparent, then animates it back over 300 ms
     * with a start delay of 100 ms per position, so position 3 waits 300 ms. cancel() first stops
     * any animation still running on a reused view.
     */
    private void setAnimation(View viewToAnimate, int position) {
        viewToAnimate.animate().cancel();
        viewToAnimate.setTranslationY(100.0f);
        viewToAnimate.setAlpha(0);
        viewToAnimate.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(300)
                .setStartDelay(position * 100);
    }

    /**
     * Caches the row's child views so binding avoids repeated findViewById calls; the root is cast
     * to LinearLayout so it can take the click listener.
     */
    class PatientViewHolder extends RecyclerView.ViewHolder {
        TextView patient_name, dob_gender, acc_no, appointment_date_time;
        View bottom_view;
        LinearLayout patient_recycler_item;
        PatientViewHolder(View itemView) {
            super(itemView);
            patient_recycler_item = (LinearLayout) itemView.findViewById(R.id.patient_recycler_item);
            patient_name = itemView.findViewById(R.id.patient_name);
            dob_gender = itemView.findViewById(R.id.dob_gender);
            acc_no = itemView.findViewById(R.id.acc_no);
            appointment_date_time = itemView.findViewById(R.id.appointment_date_time);
            bottom_view = itemView.findViewById(R.id.bottom_view);
        }
    }
}

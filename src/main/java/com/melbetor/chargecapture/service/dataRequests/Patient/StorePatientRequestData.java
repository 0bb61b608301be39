/*
 * Assembles the JSON body for inserting a patient charge, nested under patientData: demographics,
 * converted dates, notes, the filtered ICD list, and each searched CPT with its mapped ICDs and
 * modifiers. The patient is read from the ChargeCaptureSummaryActivity passed through setContext.
 * Session ids (authentication, device, user, facility, practice, provider) come from
 * PreferenceHelper. So setContext must be called with that activity before constructRequestData,
 * which returns the whole body as a string.
 */
package com.melbetor.chargecapture.service.dataRequests.Patient;

import android.content.Context;

import com.melbetor.chargecapture.ChargeCaptureSummaryActivity;
import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.Utilities.ModifierList;
import com.melbetor.chargecapture.Utilities.NotesList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePatientRequestData extends AbstractRequestData implements RequestData {

    private Context context;
    SinglePatient singlePatient;

    PreferenceHelper helper;
    /**
     * Scratch holder reused by all three date conversions; each split replaces the initial
     * three-slot array with the parts of the current date.
     */
    String seperatedDos[] = new String[3];

    @Override
    public String constructRequestData() {
        // A fresh PreferenceHelper is created on every call, and all its lookups use the stored
        // context.
        helper = new PreferenceHelper();

        JSONObject dataObject = new JSONObject();
        JSONObject rootObject = new JSONObject();

        // documentsJsonArray is never filled, so documentsList is always sent as an empty array.
        JSONArray documentsJsonArray = new JSONArray();
        JSONArray notesJsonArray = new JSONArray();
        JSONArray icdsJsonArray = new JSONArray();
        JSONArray cptsJsonArray = new JSONArray();

        // The patient is always taken from the activity here, replacing any object given through
        // setPatientObject. A context of any other type causes a ClassCastException.
        singlePatient = ((ChargeCaptureSummaryActivity) context).getSinglePatient();

        try {

            ArrayList<NotesList> notesLists = singlePatient.getLocalNotesList();

            System.out.println("NotesList >> " + notesLists);

            // A null or empty notes list yields an empty NotesList array rather than an error.
            if (notesLists != null && notesLists.size() > 0) {

                for (int i = 0; i < notesLists.size(); i++) {
                    JSONObject notesJsonObject = new JSONObject();
                    NotesList notesList = notesLists.get(i);

                    notesJsonObject.put("id", notesList.notes_id);
                    notesJsonObject.put("title", notesList.notes_title);
                    notesJsonObject.put("content", notesList.notes_content);
                    notesJsonObject.put("follow_up_content", notesList.follow_up_content);

                    notesJsonObject.put("notesType", notesList.notes_type);
                    notesJsonObject.put("patient_notes_type", notesList.patient_notes_type);
                    notesJsonObject.put("claim_id", notesList.claim_id);
                    notesJsonObject.put("notes_type_id", notesList.notes_type_id);

                    // created_by is the logged-in user from preferences, while updated_by and the
                    // timestamps come from the note itself.
                    notesJsonObject.put("created_by", helper.getUserID(context));
                    notesJsonObject.put("updated_by", notesList.updated_by);
                    notesJsonObject.put("created_at", notesList.created_at);
                    notesJsonObject.put("updated_at", notesList.updated_at);
                    notesJsonObject.put("deleted_at", notesList.deleted_at);
                    notesJsonObject.put("action", notesList.action);

                    notesJsonArray.put(notesJsonObject);
                }
            }

            ArrayList<ICDsList> icDsLists = singlePatient.getFilteredICDsList();

            // AddedIcds lists only the ids from the filtered ICD list, in its order. That same
            // order defines the locations reported for each CPT below.
            if (icDsLists != null && icDsLists.size() > 0) {
                for (int i = 0; i < icDsLists.size(); i++) {
                    JSONObject icdsJsonObject = new JSONObject();
                    ICDsList icDsList = icDsLists.get(i);
                    icdsJsonObject.put("id", icDsList.icdId);
                    icdsJsonArray.put(icdsJsonObject);
                }
            }

            // Only CPTs in the searched list are sent, each identified by its cptHcpcs code
            // together with its unit count.
            ArrayList<CPTsList> addedCptsList = singlePatient.getSearchedCPTsList();

            if (addedCptsList != null && addedCptsList.size() > 0) {

                for (int i = 0; i < addedCptsList.size(); i++) {
                    JSONObject cptJsonObject = new JSONObject();

                    CPTsList cptsList = addedCptsList.get(i);

                    cptJsonObject.put("id", cptsList.cptHcpcs);
                    cptJsonObject.put("units", cptsList.units);

                    // The ICD mapping is keyed by the CPT code. Every searched CPT needs an entry
                    // here, since the loop below reads the list's size.
                    ArrayList<ICDsList> mappedICDsList = singlePatient.getIcdMappedCptList().get(cptsList.cptHcpcs);
                    JSONArray mappedIcdsJsonArray = new JSONArray();
                    // Each mapped ICD is reported with its 1-based position in the filtered ICD list
                    for (int icdsCount = 0; icdsCount < mappedICDsList.size(); icdsCount++) {
                        ICDsList icDsList = mappedICDsList.get(icdsCount);
                        if (icDsLists != null && icDsLists.size() > 0) {
                            for (int j = 0; j < icDsLists.size(); j++) {
                                JSONObject icdsJsonObject = new JSONObject();
                                ICDsList childIcDsList = icDsLists.get(j);
                                // Example: with filtered ICDs [A, B, C] and a CPT mapped to [C,
                                // A], icds becomes [{code C, location 3}, {code A, location 1}]. A
                                // mapped ICD absent from the filtered list is dropped, and a
                                // duplicate in that list yields one entry per match.
                                if (icDsList.icdId.equals(childIcDsList.icdId)) {
                                    icdsJsonObject.put("code", childIcDsList.icdId);
                                    icdsJsonObject.put("location", j+1);
                                    mappedIcdsJsonArray.put(icdsJsonObject);
                                }

                            }
                        }
                    }
                    cptJsonObject.put("icds", mappedIcdsJsonArray);
                    // All four modifier slots are first set empty, so modifier1 to modifier4 are
                    // present even when a CPT has no modifiers.
                    cptJsonObject.put("modifier1", "");
                    cptJsonObject.put("modifier2", "");
                    cptJsonObject.put("modifier3", "");
                    cptJsonObject.put("modifier4", "");

                    HashMap<String, ArrayList<ModifierList>> modifierMap = singlePatient.getModifierMappedCptList();

                    if (modifierMap != null && (modifierMap.size() > 0 && !modifierMap.isEmpty())) {

                        // Unlike the ICD mapping, modifiers are looked up by the CPT's recordId,
                        // not its code.
                        ArrayList<ModifierList> modifierLists = modifierMap.get(cptsList.recordId);

                        int indexing = 0;

                        if (modifierLists != null) {
                            Iterator<ModifierList> itr = modifierLists.iterator();

                            while (itr.hasNext()) {
                                ModifierList modifier = itr.next();

                                // Modifiers fill the slots in list order. Two modifiers set
                                // modifier1 and modifier2 and leave 3 and 4 empty; a fifth would
                                // add a modifier5 key.
                                cptJsonObject.put("modifier" + (++indexing), modifier.code);
                            }
                        }
                    }

                    cptsJsonArray.put(cptJsonObject);

                }
            }



            dataObject.put("authenticationId", helper.getAuthenticationId(context));
            dataObject.put("deviceId", helper.getDeviceId(context));
            dataObject.put("userId", helper.getUserID(context));
            dataObject.put("facilityId", helper.getSelectedFacilityId(context));
            dataObject.put("practiceId", helper.getPracticeId(context));
            dataObject.put("providerId", helper.getProviderID(context));

            // Only patients typed EXISTING send their stored id; new or untyped patients are sent
            // with patientId "0".
            if(singlePatient.getPatientType()!=null && singlePatient.getPatientType().equals("EXISTING"))
                dataObject.put("patientId",singlePatient.getPatientId());
            else
                dataObject.put("patientId","0");

            dataObject.put("patientType",singlePatient.getPatientType());
            dataObject.put("firstName",singlePatient.getFirstName());
            dataObject.put("lastName",singlePatient.getLastName());
            dataObject.put("middleName",singlePatient.getMiddleName());
            dataObject.put("patientName", singlePatient.getName());

            // Dates arrive as MM/dd/yyyy and are sent as yyyy-MM-dd; missing ones default to today
            String dobValue = singlePatient.getDOB();
            // The DOB is converted only when longer than five characters. Example: 03/15/1980
            // splits into 03, 15, 1980 and becomes 1980-03-15. Here a malformed value is caught
            // and logged, leaving the original string in dobValue.
            if(dobValue !=null && dobValue.length()>5){
                try {
                    seperatedDos = dobValue.split("/");
                    dobValue = (seperatedDos[2]) + "-" + seperatedDos[0] + "-" + (seperatedDos[1]);
                }catch (Exception e){e.printStackTrace();}
            }else{
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                dobValue = df.format(c.getTime());
            }
            dataObject.put("dob", dobValue);

            dataObject.put("gender", singlePatient.getGender());
            dataObject.put("ssn", singlePatient.getSSN());
            dataObject.put("mrn", singlePatient.getMRN());
            dataObject.put("accNo", singlePatient.getAccNo());
            dataObject.put("address1", singlePatient.getAddress1());
            dataObject.put("address2", singlePatient.getAddress2());
            dataObject.put("city", singlePatient.getCity());
            dataObject.put("state", singlePatient.getState());
            dataObject.put("zip5", singlePatient.getZip5());
            dataObject.put("zip4", singlePatient.getZip4());

            String admitDateStr = singlePatient.getAdmitDate();

            System.out.println("admitDate > "+admitDateStr);

            // The admit date conversion has no inner try. A value over five characters without
            // three slash-separated parts throws ArrayIndexOutOfBoundsException, which the
            // JSONException handler does not catch, so it leaves the method.
            if(admitDateStr!=null && admitDateStr.length()>5) {
                seperatedDos = admitDateStr.split("/");
                admitDateStr = (seperatedDos[2]) + "-" + seperatedDos[0] + "-" + (seperatedDos[1]);
            }else{
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                admitDateStr = df.format(c.getTime());
            }

            dataObject.put("admitDate",admitDateStr );

            String dosValue = singlePatient.getDOS();
            // DOS is converted whenever it is non-empty, a looser check than the other two dates,
            // and an index error here likewise escapes the method.
            if(dosValue!=null && dosValue.length()>0) {
                seperatedDos = dosValue.split("/");
                dosValue = (seperatedDos[2]) + "-" + seperatedDos[0] + "-" + (seperatedDos[1]);
            }else{
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                dosValue = df.format(c.getTime());
            }
            dataObject.put("dos", dosValue);

            dataObject.put("referringProvider", singlePatient.getReferringProvider());
            dataObject.put("referringProviderId", singlePatient.getReferingProviderId());

            // selfPay, Insurance and responsibility are passed through exactly as the patient
            // object returns them.
            dataObject.put("selfPay", singlePatient.getIsSelfPay());
            dataObject.put("Insurance", singlePatient.getInsuranceCategory());

            dataObject.put("responsibility", singlePatient.getResponsibility());

            dataObject.put("documentsList", documentsJsonArray);
            dataObject.put("NotesList", notesJsonArray);
            dataObject.put("AddedIcds", icdsJsonArray);
            dataObject.put("AddedCpts", cptsJsonArray);

            // actionType is always insert for this request.
            dataObject.put("actionType", "insert");

            rootObject.put("patientData", dataObject);

        } catch (JSONException e) {
            // A JSONException is only printed. Because patientData is attached to the root last,
            // any failure before that returns "{}".
            e.printStackTrace();
        }

        return rootObject.toString();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPatientObject(SinglePatient singlePatient) {
        this.singlePatient = singlePatient;
    }

    public SinglePatient getPatientObject() {
        return singlePatient;
    }

    public Context getContext() {
        return context;
    }
}

/*
 * Builds a whole charge straight into the SinglePatient application object, then opens the summary
 * screen and either checks what it shows or submits it. After a submit, the patient list is
 * launched from the summary's next intent. The patient is then reopened until the reloaded details
 * show the stored note, document, codes or photo. The seed charge uses patient 3. The new-patient
 * case starts from id 0 and expects an assigned id back. The rejected case switches to patient 2
 * with a referring provider the server refuses.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.Utilities.DocumentList;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.Utilities.ModifierList;
import com.melbetor.chargecapture.Utilities.NotesList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.helper.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

/**
 * The charge summary and its submit, against the stand-in server. The charge is set up as the
 * profile, ICD and CPT screens leave it in SinglePatient.
 */
public class ChargeCaptureSummaryActivityTest extends AppTestBase {

    /** A 3 x 2 PNG, base64 as the new-patient screen keeps a photo. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==";
    /**
     * Computed once, when the class loads, in the default locale and time zone; it serves as the
     * date of service and as the new patient's admit date.
     */
    private static final String TODAY = new SimpleDateFormat("MM/dd/yyyy").format(new Date());

    /**
     * Reads and writes the app's preferences: the provider id, the selected facility, and the code
     * and modifier lists saved at login.
     */
    private final PreferenceHelper prefs = new PreferenceHelper();
    /**
     * The application object holding the charge. Each test sets it before use, since icdCodes,
     * openPatient and the setup helpers all read it.
     */
    private SinglePatient patient;

    /** Storage access granted earlier (documents are picked from storage), so login asks nothing. */
    @Test
    public void summaryShowsPatientVisitCodesNotesAndDocuments() throws Exception {
        // chargeForSeedPatient logs in first, so the code lists it reads from preferences are
        // already downloaded.
        File scan = chargeForSeedPatient();
        ChargeCaptureSummaryActivity summary = openSummary();

        // Expected texts include the leading spaces or label the summary puts before each value.
        assertEquals("  Wilson, James", text(summary, R.id.patient_name));
        assertEquals("WJ", text(summary, R.id.patient_initial));
        assertTrue(summary.findViewById(R.id.patient_initial).isShown());
        assertEquals("Admit Date : 05/02/2024", text(summary, R.id.admit_date));
        // The date of service is today because startPatient sets DOS to TODAY.
        assertEquals("DOS : " + TODAY, text(summary, R.id.dos_date));
        assertEquals("  P-Emily Carter MD", text(summary, R.id.referring_provider));
        assertEquals("  Insured", text(summary, R.id.responsibility));

        // The CPT row joins its mapped ICDs and modifiers with a comma and a space, in the order
        // addCodes added them.
        View cpt = row(summary, R.id.recycler_view_cpts, 0);
        assertEquals("99223 - Initial hospital care, high complexity", text(cpt, R.id.cpt_details));
        assertEquals("E11.9, J18.9", text(cpt, R.id.icds));
        assertEquals("AI, GC", text(cpt, R.id.modifiers));
        // The units come from the "units" value that addCodes put into the CPT bundle.
        assertEquals("2", text(cpt, R.id.unit_tx));
        assertEquals("Seen on rounds, improving.", text(row(summary, R.id.recycler_view_notes, 0), R.id.notes_content));

        View document = row(summary, R.id.recycler_view_documents, 0);
        assertEquals("Ward scan", text(document, R.id.document_name));
        // Tapping the document row opens the viewer for a local image, using the path the document
        // was given.
        document.findViewById(R.id.documents_recycler_item).performClick();
        Intent viewer = nextStarted(summary, DocumentViewerActivity.class);
        assertEquals("image", viewer.getStringExtra("docType"));
        // The expected path is the stored document_path with a slash put in front.
        assertEquals("/" + scan.getPath(), viewer.getStringExtra("docPath"));
        assertEquals("new", viewer.getStringExtra("action"));
    }

    @Test
    public void submitForSeedPatientStoresClaimNoteAndDocumentThenListAndProfileShowThem() throws Exception {
        File scan = chargeForSeedPatient();
        ChargeCaptureSummaryActivity summary = openSummary();
        // Submitting the charge must end with the Information popup; waitForPopup polls until it
        // is showing.
        summary.findViewById(R.id.submit_charge).performClick();
        View popup = waitForPopup();
        assertEquals("Information", text(popup, R.id.heading));

        // OK on the popup starts the patient list, which openList then checks and launches.
        popup.findViewById(R.id.alert_ok).performClick();
        PatientSearchActivity list = openList(summary);
        // The document can reach the server after the popup, so the patient is reopened until at
        // least one document shows.
        openPatient(list, "Wilson, James", () -> patient.getDocumentList().length() > 0);

        // Newest first: the note and the document of the claim just submitted.
        JSONObject note = patient.getNotesList().getJSONObject(0);
        assertEquals("Seen on rounds, improving.", note.getString("content"));
        // The note carries the claim number that the summary got back, which must not be
        // CLM000001, so it belongs to the claim this submit made.
        assertEquals(summary.claim_number, note.getString("claim_number"));
        assertTrue(!summary.claim_number.equals("CLM000001"));
        // J18.9 is added fresh in this charge (isExisting "no"), so finding it in the reloaded
        // ICDs shows that the claim's codes were stored.
        assertTrue(icdCodes().contains("J18.9"));
        JSONObject document = patient.getDocumentList().getJSONObject(0);
        assertEquals("Ward scan", document.getString("title"));
        assertEquals("Lab Results", document.getString("category"));
        assertEquals("Chest film", document.getString("clinical_note"));
        assertEquals("scan.png", document.getString("original_filename"));
        // filesize is the byte count of the PNG written by chargeForSeedPatient, compared as a
        // string.
        assertEquals(String.valueOf(scan.length()), document.getString("filesize"));
        // The note and the document share one claim_id, so both were linked to the same claim.
        assertEquals(note.getString("claim_id"), document.getString("claim_id"));
    }

    @Test
    public void submitForNewPatientWithPhotoCreatesThePatientAndStoresThePhoto() throws Exception {
        logInSeedUser();
        // No facility list is opened here, so the selected facility is written straight to
        // preferences.
        chooseFacility();
        patient = (SinglePatient) RuntimeEnvironment.getApplication();
        // As the new-patient entry and profile screens leave it: the photo is the base64 image,
        // there is no image URL yet, the admit date is today.
        startPatient("NEW", "0", "Ada", "Quill", "", "Quill, Ada", "03/04/1990", "");
        // As a new patient, the photo exists only as base64 with no URL, so the summary must show
        // it from the image itself.
        patient.setProfileImage(PNG);
        patient.setProfileImageUrl("");
        patient.setAdmitDate(TODAY);
        // Self pay is chosen here, unlike the seed charge, and it is checked again after the
        // reload.
        patient.setIsSelfPay("Yes");
        patient.setResponsibility("Self Pay");
        addCodes();
        ChargeCaptureSummaryActivity summary = openSummary();
        ImageView photo = summary.findViewById(R.id.patient_image);
        assertTrue(photo.isShown());
        // The bitmap is decoded from the base64 PNG, so its width is the image's 3 pixels.
        assertEquals(3, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        summary.findViewById(R.id.submit_charge).performClick();
        View popup = waitForPopup();
        // After the submit, SinglePatient holds the id the server returned in place of 0; the
        // check only asks that it be above 6.
        String newId = patient.getPatientId();
        assertTrue(Integer.parseInt(newId) > 6);

        // This time the popup is closed with close_pop, which must also start the patient list.
        popup.findViewById(R.id.close_pop).performClick();
        PatientSearchActivity list = openList(summary);
        // The photo reaches the server after the submit, so the patient is reopened until a
        // profile image URL is set.
        openPatient(list, "Quill, Ada", () -> patient.getProfileImageUrl().length() > 0);
        assertEquals(newId, patient.getPatientId());
        assertEquals("03/04/1990", patient.getDOB());
        assertEquals("Yes", patient.getIsSelfPay());
        assertTrue(icdCodes().contains("E11.9"));
        // The photo's URL must lie under the new patient's id.
        assertTrue(patient.getProfileImageUrl().startsWith("https://charges.example/files/photos/" + newId + "/"));
    }

    @Test
    public void rejectedSubmitShowsTheServerMessageAndUploadsNothing() throws Exception {
        // Builds the seed charge, then switches the patient and provider so that the server
        // refuses the submit.
        chargeForSeedPatient();
        // Patient 2, with a referring provider the server does not know for this practice.
        patient.setPatientId("2");
        patient.setName("Garcia, Linda");
        patient.setReferringProvider("P-Owen Fisher DO");
        patient.setReferingProviderId(4);
        ChargeCaptureSummaryActivity summary = openSummary();
        summary.findViewById(R.id.submit_charge).performClick();
        // The refusal text from the server is shown as a toast; waitForToast polls until it is the
        // latest toast.
        waitForToast("Unknown referring provider");
        // Idling once more lets through any popup or activity start that would follow the reply;
        // none may appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(latestPopup());
        assertNull(shadowOf(summary).getNextStartedActivity());

        // Opens patient 2's profile directly, with only the extras it needs, to read what the
        // server holds for that patient.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PatientProfileActivity.class)
                .putExtra("patientType", "EXISTING").putExtra("patientId", "2")
                .putExtra("firstName", "Linda").putExtra("lastName", "Garcia").putExtra("patientName", "Garcia, Linda");
        launch(PatientProfileActivity.class, open);
        waitUntil("patient details", () -> patient.getPatientDetailsData().length() > 0);
        // Empty lists show that no note or document of the refused charge reached the server.
        assertEquals(0, patient.getDocumentList().length());
        assertEquals(0, patient.getNotesList().length());
    }

    // ------------------------------------------------------------------ the charge

    /** Seed patient 3 (no other test charges it) as the profile leaves it, with a note, a picked image document and codes. */
    private File chargeForSeedPatient() throws Exception {
        // Logging in downloads the CPT data and modifiers that addCodes later reads from
        // preferences.
        logInSeedUser();
        chooseFacility();
        patient = (SinglePatient) RuntimeEnvironment.getApplication();
        startPatient("EXISTING", "3", "James", "Wilson", "", "Wilson, James", "11/03/1972", "ACC1003");
        // These fields are the ones the profile screen fills once its details load; the summary
        // reads them directly.
        patient.setAdmitDate("05/02/2024");
        patient.setReferringProvider("P-Emily Carter MD");
        // The provider name and its id are set together, and the rejected test changes both.
        patient.setReferingProviderId(1);
        patient.setIsSelfPay("No");
        patient.setInsuranceCategory("Insured");
        patient.setResponsibility("Insured");

        // Every note field other than title, content, creator and action is put as an empty
        // string.
        Bundle note = new Bundle();
        for (String key : new String[]{"note_id", "follow_up_content", "notes_type", "patient_notes_type", "claim_id", "notes_type_id",
                "updated_by", "created_at", "updated_at", "deleted_at", "date", "claim_number", "date_of_service", "denial_date",
                "denial_check_no", "denial_billed_to", "denial_description"}) {
            note.putString(key, "");
        }
        note.putString("title", "Rounds");
        note.putString("content", "Seen on rounds, improving.");
        // The creator is the logged-in provider id from preferences, turned into a string.
        note.putString("created_by", prefs.getProviderID(RuntimeEnvironment.getApplication()) + "");
        note.putString("action", "new");
        patient.getLocalNotesList().add(new NotesList(note));

        // Writes the PNG's bytes to a real file, so the document has content to send and a size to
        // compare later.
        File scan = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scan.png");
        Files.write(scan.toPath(), Base64.getDecoder().decode(PNG));
        Bundle document = new Bundle();
        for (String key : new String[]{"practice_id", "document_sub_type", "main_type_id", "temp_type_id", "claim_id", "facility_id",
                "provider_id", "dos", "upload_type", "document_domain", "description", "filename", "filesize", "user_email", "mime",
                "created_at", "updated_at", "created_by", "updated_by", "deleted_at"}) {
            document.putString(key, "");
        }
        // The current time is appended, so each run gives the document a different id.
        document.putString("id", "3F2A9C0D11E84B7FA0C5D2E6B7A81234" + System.currentTimeMillis());
        document.putString("action", "new");
        document.putString("title", "Ward scan");
        document.putString("category", "Lab Results");
        document.putString("clinical_note", "Chest film");
        document.putString("document_categories_id", "2");
        document.putString("type_id", "lab_results");
        document.putString("document_type", "Lab Results");
        // The summary's document row hands this path to the viewer.
        document.putString("document_path", scan.getPath());
        document.putString("original_filename", "scan.png");
        document.putString("document_extension", "png");
        patient.getLocalDocumentsList().add(new DocumentList(document));

        addCodes();
        return scan;
    }

    /** The selected facility, as the facility list stores it. */
    private void chooseFacility() {
        // The id and the name are both written, as the facility list would store them.
        prefs.setSelectedFacilityId(RuntimeEnvironment.getApplication(), "1");
        prefs.setSelectedFacilityName(RuntimeEnvironment.getApplication(), "Mercy General Hospital");
    }

    /** The patient fields and empty lists PatientProfileActivity sets when it opens a patient. */
    private void startPatient(String type, String id, String first, String last, String middle, String name, String dob, String accNo) {
        patient.setPatientType(type);
        patient.setPatientId(id);
        patient.setFirstName(first);
        patient.setLastName(last);
        patient.setMiddleName(middle);
        patient.setName(name);
        patient.setDOB(dob);
        // Gender follows the type: Female for NEW and Male for anything else.
        patient.setGender(type.equals("NEW") ? "Female" : "Male");
        patient.setAccNo(accNo);
        patient.setDOS(TODAY);
        // Fresh empty local lists, so only the note and document added afterwards belong to the
        // charge.
        patient.setLocalNotesList(new ArrayList<NotesList>());
        patient.setLocalDocumentsList(new ArrayList<DocumentList>());
        patient.setIsSubmitted("");
    }

    /**
     * ICDs E11.9 (from the patient's earlier claim) and J18.9 (searched) ticked, CPT 99223 with
     * both ICDs, 2 units and modifiers AI and GC, as the ICD and CPT screens leave them.
     */
    private void addCodes() throws Exception {
        // Both ICDs are ticked. E11.9 is marked as existing, with isAdded false; J18.9 is marked
        // as new, with isAdded true.
        ArrayList<ICDsList> icds = new ArrayList<>();
        icds.add(icd("4", "E11.9", "Type 2 diabetes mellitus without complications", "yes"));
        icds.add(icd("10", "J18.9", "Pneumonia, unspecified organism", "no"));
        patient.setSearchedICDsList(icds);
        // The filtered list gets its own ArrayList, so adding to or removing from one list leaves
        // the other as it is.
        patient.setFilteredICDsList(new ArrayList<>(icds));
        patient.setICDFlag("yes");

        // The CPT data saved at login nests the array as updateStatus, then the first entry, then
        // cptDatas, then cptDatas; 99223 is found there by cptHcpcs.
        JSONArray cpts = new JSONObject(prefs.getIcdCptListData(RuntimeEnvironment.getApplication()))
                .getJSONArray("updateStatus").getJSONObject(0).getJSONObject("cptDatas").getJSONArray("cptDatas");
        Bundle cptBundle = bundleOf(find(cpts, "cptHcpcs", "99223"));
        // units and isAdded are added here because they are not part of the downloaded CPT data.
        cptBundle.putString("units", "2");
        cptBundle.putString("isAdded", "false");
        CPTsList cpt = new CPTsList(cptBundle);
        patient.setSearchedCPTsList(new ArrayList<>(java.util.Collections.singletonList(cpt)));
        HashMap<String, ArrayList<ICDsList>> icdMap = new HashMap<>();
        // The ICD map is keyed by CPT code, while the modifier map below is keyed by the CPT's
        // recordId.
        icdMap.put(cpt.cptHcpcs, new ArrayList<>(icds));
        patient.setIcdMappedCptList(icdMap);

        // The modifier list is a JSON array saved at login; AI and GC are copied from it and
        // marked as checked.
        JSONArray modifiers = new JSONArray(prefs.getModifierList(RuntimeEnvironment.getApplication()));
        ArrayList<ModifierList> chosen = new ArrayList<>();
        for (String code : new String[]{"AI", "GC"}) {
            Bundle modifier = bundleOf(find(modifiers, "code", code));
            modifier.putString("isChecked", "true");
            chosen.add(new ModifierList(modifier));
        }
        HashMap<String, ArrayList<ModifierList>> modifierMap = new HashMap<>();
        modifierMap.put(cpt.recordId, chosen);
        patient.setModifierMappedCptList(modifierMap);
    }

    private static ICDsList icd(String recordId, String code, String description, String existing) {
        // Every descriptive field is empty. isAdded is the opposite of existing, so "yes" gives
        // "false" and "no" gives "true".
        Bundle bundle = new Bundle();
        for (String key : new String[]{"icdType", "header", "mediumDescription", "longDescription", "statementDescription", "sex",
                "effectiveDate", "inactiveDate", "updatedAt"}) {
            bundle.putString(key, "");
        }
        bundle.putString("recordId", recordId);
        bundle.putString("icdId", code);
        bundle.putString("shortDescription", description);
        bundle.putString("isChecked", "true");
        bundle.putString("isExisting", existing);
        bundle.putString("isAdded", existing.equals("yes") ? "false" : "true");
        return new ICDsList(bundle);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        // Returns the first object whose string under key equals value; an AssertionError reports
        // when the app data lacks it.
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        throw new AssertionError(key + " " + value + " not in app data");
    }

    private static Bundle bundleOf(JSONObject object) throws Exception {
        Bundle bundle = new Bundle();
        // Copies each key as the string getString gives, so numbers arrive in the bundle as their
        // text.
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, object.getString(key));
        }
        return bundle;
    }

    // ------------------------------------------------------------------ screens

    /** The summary, as the Added CPT's tab starts it (no extras). */
    private static ChargeCaptureSummaryActivity openSummary() {
        return launch(ChargeCaptureSummaryActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChargeCaptureSummaryActivity.class));
    }

    private static View waitForPopup() {
        // The one-element array lets the lambda hand back the popup it found. latestPopup is null
        // until a popup has been shown, hence the null check before isShowing.
        final PopupWindow[] popup = new PopupWindow[1];
        // The message is built once, so it names the toast that was latest when the wait began.
        waitUntil("submitted popup (latest toast: " + latestToast() + ")",
                () -> (popup[0] = latestPopup()) != null && popup[0].isShowing());
        return popup[0].getContentView();
    }

    /** The patient list the popup returns to; it refreshes from the server. */
    private static PatientSearchActivity openList(Activity summary) {
        // The summary must ask for the list with isSubmit "Yes" and with exactly the clear-top and
        // single-top flags.
        Intent intent = nextStarted(summary, PatientSearchActivity.class);
        assertEquals("Yes", intent.getStringExtra("isSubmit"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        PatientSearchActivity list = launch(PatientSearchActivity.class, intent);
        // The list's latest dialog closing marks the end of its refresh.
        waitUntil("patient list refresh", () -> !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /**
     * Waits until the refreshed list shows the patient and opens it; PatientProfileActivity loads
     * the details (getPatientDetails) into SinglePatient. Uploads finish on their own after the
     * submit, so the patient is opened again until the details show what is expected.
     */
    private void openPatient(PatientSearchActivity list, String name, BooleanSupplier expected) throws Exception {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        EditText search = list.findViewById(R.id.e_search_patient_input);
        final View[] found = new View[1];
        // The name is typed again on every poll, so a refresh that lands later is filtered too;
        // the first row must show exactly this name.
        waitUntil(name + " in the patient list", () -> {
            search.setText(name);
            shadowOf(Looper.getMainLooper()).idle();
            found[0] = rows.getChildCount() > 0 ? rows.getChildAt(0) : null;
            return found[0] != null && name.equals(text(found[0], R.id.patient_name));
        });
        // Each attempt taps the row, launches the profile it started and waits for the details.
        // After attempts 1 to 9, it sleeps half a second, so up to 4.5 seconds of sleep are added
        // to the waits.
        for (int attempt = 1; ; attempt++) {
            found[0].findViewById(R.id.patient_recycler_item).performClick();
            launch(PatientProfileActivity.class, nextStarted(list, PatientProfileActivity.class));
            waitUntil("patient details", () -> patient.getPatientDetailsData().length() > 0);
            if (expected.getAsBoolean()) {
                return;
            }
            // On attempt 10, this fails and shows the details that were loaded last.
            assertTrue("details of " + name + ": " + patient.getPatientDetailsData(), attempt < 10);
            Thread.sleep(500);
        }
    }

    private String icdCodes() {
        // Builds the reloaded ICD codes with a space after each, as in "E11.9 J18.9 ", for
        // contains checks.
        StringBuilder codes = new StringBuilder();
        for (ICDsList icd : patient.getSearchedICDsList()) {
            codes.append(icd.icdId).append(' ');
        }
        return codes.toString();
    }

    private static View row(Activity activity, int list, int position) {
        // After idling, the list's attached child at this position is its row while all rows fit
        // on screen.
        RecyclerView rows = activity.findViewById(list);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.getChildAt(position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Checks the patient profile screen and its three ViewPager tabs (patient, documents, notes)
 * against the server the base class logs in to, opening it with the same extras the patient list
 * or the new-patient form would pass. State the screen builds up lives on the Application object,
 * cast to SinglePatient by patient(), so tests read responsibility, dates, ICDs, notes and
 * documents there as well as in the views. Helpers below switch tabs, lay lists out, answer
 * pickers and confirmations, and put documents on the server; PdfiumStandIn replaces the native
 * PDF reader so AndroidPdfViewer can open the test PDF.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.melbetor.chargecapture.DocumentUpload.apiInterface;
import com.melbetor.chargecapture.Utilities.AndroidPdfViewer;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.fragments.DocumentsFragment;
import com.melbetor.chargecapture.fragments.NotesFragment;
import com.melbetor.chargecapture.fragments.PatientProfileFragment;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

/**
 * The patient profile (tabs Patient / Documents / Notes) against the stand-in server, opened with
 * the extras the patient list or the new-patient form gives.
 */
@Config(shadows = PatientProfileActivityTest.PdfiumStandIn.class)
public class PatientProfileActivityTest extends AppTestBase {

    /** A two-page PDF (pdfium is not in Robolectric; PdfiumStandIn counts the pages of the file). */
    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 300]>>endobj\n"
            + "4 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 300]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    /**
     * Login asks for the storage permission; from the second test in a JVM on, Robolectric records
     * that request as a started activity ahead of the passcode screen that logInSeedUser waits for.
     */
    @Test
    public void existingPatientShowsTheServerDetailsOnItsTabs() {
        logInSeedUser();
        PatientProfileActivity profile = openExistingPatient("1", "Robert", "Miller", "06/12/1948");
        View patient = fragment(profile, PatientProfileFragment.class).getView();

        assertEquals("Miller, Robert", text(patient, R.id.patient_name));
        assertEquals("06/12/1948 - Male", text(patient, R.id.dob_gender));
        assertEquals("Acc No : ACC1001", text(patient, R.id.acc_no));
        assertNotNull(patient.findViewById(R.id.patient_profile_pic).getBackground()); // no photo on the server: the avatar
        assertEquals("05/02/2024", text(patient, R.id.admit_date));
        // The date of service defaults to today, so the expected text is formatted from the
        // current clock in the same MM/dd/yyyy pattern.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime()), text(patient, R.id.dos_date));
        assertEquals("P-Emily Carter MD", text(patient, R.id.referring_provider));
        assertEquals("Insured", patient(profile).getResponsibility());
        // Each ICD becomes its id plus isExisting, and the list is sorted, so the check does not
        // depend on the order the app stores them in.
        List<String> icds = new ArrayList<>();
        patient(profile).getSearchedICDsList().forEach(icd -> icds.add(icd.icdId + " " + icd.isExisting));
        icds.sort(null);
        assertEquals("[E11.9 yes, I10 yes]", icds.toString());

        // Notes are on page 2 and documents on page 1; the one server note is row 0.
        RecyclerView notes = showTab(profile, 2, NotesFragment.class);
        assertEquals(1, notes.getAdapter().getItemCount());
        assertEquals("Admitted for glycemic control; BP elevated.", text(notes.getChildAt(0), R.id.notes_content));
        RecyclerView documents = showTab(profile, 1, DocumentsFragment.class);
        assertNull(documents.getAdapter()); // the seed patient has no documents

        // A self-pay patient with no earlier charge (no other test charges this one) starts as Self Pay.
        assertEquals("Self Pay", patient(openExistingPatient("5", "Michael", "Anderson", "04/07/1983")).getResponsibility());
    }

    @Test
    public void patientIdFromTheListIsKeptWhenTheDetailsFail() {
        logInSeedUser();
        // Launched without openExistingPatient, whose wait for details would never end for an id
        // that matches no patient.
        PatientProfileActivity profile = launch(PatientProfileActivity.class, existingPatient("99", "Gone", "Patient", "01/01/1950"));
        waitForToast("Patient not found");
        assertEquals("99", patient(profile).getPatientId()); // sent with the charge
    }

    @Test
    public void datePickersKeepDosWithinAdmitDateAndToday() throws Exception {
        logInSeedUser();
        PatientProfileActivity profile = openExistingPatient("1", "Robert", "Miller", "06/12/1948");
        View patient = fragment(profile, PatientProfileFragment.class).getView();
        // now is taken before the pickers open; their max dates are compared with it to within one
        // minute (60000 ms), so a slow run does not fail.
        long now = System.currentTimeMillis();

        patient.findViewById(R.id.dos_date).performClick();
        DatePickerDialog dos = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DOS picker cannot go before the admit date, parsed here with Locale.ENGLISH into
        // milliseconds to compare with the picker's min date.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse("05/02/2024").getTime(), dos.getDatePicker().getMinDate());
        assertTrue(Math.abs(dos.getDatePicker().getMaxDate() - now) < 60000);
        // pickDate takes a one-based month; the DOS it stores and shows has no leading zero on the
        // month, unlike the default DOS text.
        pickDate(dos, 2024, 5, 10);
        assertEquals("5/10/2024", text(patient, R.id.dos_date));
        assertEquals("5/10/2024", patient(profile).getDOS());

        patient.findViewById(R.id.admit_date).performClick();
        DatePickerDialog admit = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(Math.abs(admit.getDatePicker().getMaxDate() - now) < 60000);
        // Moving the admit date after the chosen DOS clears DOS in both the view and the app
        // state.
        pickDate(admit, 2024, 5, 20);
        assertEquals("5/20/2024", patient(profile).getAdmitDate());
        assertEquals("", text(patient, R.id.dos_date)); // DOS before the new admit date is cleared
        assertEquals("", patient(profile).getDOS());

        // With DOS empty, add ICD is refused with a toast and a field error, and no screen starts.
        patient.findViewById(R.id.add_icd).performClick();
        waitForToast("DOS can't be empty");
        assertEquals("DOS can't be empty", ((TextView) patient.findViewById(R.id.dos_date)).getError().toString());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void referringProviderComesFromTheStoredList() {
        logInSeedUser();
        PatientProfileActivity profile = openNewPatient();
        AutoCompleteTextView provider = fragment(profile, PatientProfileFragment.class).getView().findViewById(R.id.referring_provider);
        // The first suggestion comes from the provider list stored at login.
        assertEquals("P-Emily Carter MD", provider.getAdapter().getItem(0));

        provider.setText("Dr Nobody");
        // Any text not in the list sets Invalid Provider as soon as the text is set, with no
        // button press.
        assertEquals("Invalid Provider", provider.getError().toString());
        provider.setText("N-Rajesh Patel NP");
        assertNull(provider.getError());
        // A listed name clears the error and stores both its id (2 here) and its name.
        assertEquals(2, patient(profile).getReferingProviderId());
        assertEquals("N-Rajesh Patel NP", patient(profile).getReferringProvider());

        // Without a stored list no name is valid.
        new PreferenceHelper().setPatientListData(profile, "");
        // With the stored patient list data emptied, a newly opened profile has no valid provider
        // names, so even a listed name is refused.
        AutoCompleteTextView noList = fragment(openNewPatient(), PatientProfileFragment.class).getView().findViewById(R.id.referring_provider);
        noList.setText("N-Rajesh Patel NP");
        assertEquals("Invalid Provider", noList.getError().toString());
    }

    @Test
    public void icdScreenOpensOnceProviderAndResponsibilityAreValid() {
        logInSeedUser();
        PatientProfileActivity profile = openNewPatient();
        View patient = fragment(profile, PatientProfileFragment.class).getView();
        ((TextView) patient.findViewById(R.id.referring_provider)).setText("Dr Nobody");

        // The provider is checked before the responsibility: no alert yet.
        patient.findViewById(R.id.add_icd).performClick();
        // An invalid provider stops add ICD silently, with no popup and no started screen, so the
        // responsibility check is not reached.
        assertNull(latestPopup());
        assertNull(shadowOf(profile).getNextStartedActivity());

        ((TextView) patient.findViewById(R.id.referring_provider)).setText("");
        // An empty provider passes, so with responsibility set to none, add ICD shows the alert
        // popup instead.
        patient.findViewById(R.id.responsibility_none).performClick();
        patient.findViewById(R.id.add_icd).performClick();
        PopupWindow alert = latestPopup();
        assertEquals("Alert", text(alert.getContentView(), R.id.heading));
        assertEquals("Please select responsibility to proceed further", text(alert.getContentView(), R.id.pop_msg));
        assertNull(shadowOf(profile).getNextStartedActivity());
        alert.getContentView().findViewById(R.id.alert_ok).performClick();

        patient.findViewById(R.id.responsibility_self_pay).performClick();
        // Self pay and insured each set their own field in the app state; with insured chosen and
        // an empty provider, add ICD starts SearchIcdActivity.
        assertEquals("Yes", patient(profile).getIsSelfPay());
        patient.findViewById(R.id.responsibility_insured).performClick();
        assertEquals("Insured", patient(profile).getInsuranceCategory());
        patient.findViewById(R.id.add_icd).performClick();
        nextStarted(profile, SearchIcdActivity.class);
    }

    @Test
    public void noteIsAddedAndRemovedOnTheNotesTab() {
        logInSeedUser();
        PatientProfileActivity profile = openExistingPatient("1", "Robert", "Miller", "06/12/1948");
        RecyclerView notes = showTab(profile, 2, NotesFragment.class);

        profile.findViewById(R.id.FloatAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving an empty note flags both fields and keeps the dialog open.
        dialog.findViewById(R.id.save_note).performClick();
        assertEquals("Title cannot be empty", ((TextView) dialog.findViewById(R.id.notes_title)).getError().toString());
        assertEquals("Note cannot be empty", ((TextView) dialog.findViewById(R.id.notes_content)).getError().toString());
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.notes_title)).setText("Follow-up");
        ((TextView) dialog.findViewById(R.id.notes_content)).setText("Glucose 140 this morning.");
        dialog.findViewById(R.id.save_note).performClick();
        assertFalse(dialog.isShowing());
        // layOut measures the list again so the new row has a child view to read.
        notes = layOut(notes);
        assertEquals(2, notes.getAdapter().getItemCount());
        // The new note is the second row, after the server note, and the app keeps it in its local
        // notes list with action "new".
        assertEquals("Glucose 140 this morning.", text(notes.getChildAt(1), R.id.notes_content));
        assertEquals("new", patient(profile).getLocalNotesList().get(0).action);

        // Deleting the local note asks for confirmation, then removes it from both the adapter and
        // the local list, leaving the server note.
        notes.getChildAt(1).findViewById(R.id.delete_note).performClick();
        confirm("Remove selected notes?");
        assertEquals(1, notes.getAdapter().getItemCount());
        assertTrue(patient(profile).getLocalNotesList().isEmpty());
    }

    @Test
    public void pdfDocumentIsAddedOpenedAndRemovedOnTheDocumentsTab() throws Exception {
        logInSeedUser();
        // The popup's category spinner is filled from the stored document categories, so the test
        // waits until they are stored after login.
        waitForDocumentCategories();
        PatientProfileActivity profile = openExistingPatient("1", "Robert", "Miller", "06/12/1948");
        RecyclerView documents = showTab(profile, 1, DocumentsFragment.class);

        profile.findViewById(R.id.FloatAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        Spinner category = dialog.findViewById(R.id.category_dd);
        // Four categories plus the placeholder item at position 0.
        assertEquals(5, category.getAdapter().getCount());
        assertEquals("-- Select Category* --", category.getAdapter().getItem(0));

        // Saving with no title and no category gives the title error and a category snackbar; the
        // missing document is reported only once a category is chosen.
        dialog.findViewById(R.id.save_document).performClick();
        assertEquals("Title Cannot be Empty", ((TextView) dialog.findViewById(R.id.documents_title)).getError().toString());
        waitForSnackbar(root, "Please Select Document Category");
        category.setSelection(2); // "Consent Form" (sorted by the server)
        // Idling lets the spinner's selection callback run before the next save.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.save_document).performClick();
        waitForSnackbar(root, "Please Select Document");

        // A file with an .exe name is refused, and the file name field stays empty.
        pickFile(profile, dialog, file("report.exe", "x".getBytes()));
        waitForSnackbar(root, "File Type Not Allowed");
        assertEquals("", text(root, R.id.file_name));
        File big = new File(Environment.getExternalStorageDirectory(), "scan.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength makes a 34 MB file (34 × 1024 × 1024 bytes) without writing content; the
            // message gives the size in whole megabytes, 34, against the 32 MB limit.
            f.setLength(34L * 1024 * 1024);
        }
        pickFile(profile, dialog, big);
        waitForSnackbar(root, "Selected File Size is 34. File Size Should Not Exceed 32 MB");
        assertEquals("", text(root, R.id.file_name));

        File pdf = file("discharge.pdf", PDF.getBytes("US-ASCII"));
        pickFile(profile, dialog, pdf);
        // An accepted file shows a toast with its full path, and the popup shows its bare name.
        waitForToast("Picked file: " + pdf.getAbsolutePath());
        assertEquals("File : discharge.pdf", text(root, R.id.file_name));
        ((TextView) dialog.findViewById(R.id.documents_title)).setText("Discharge summary");
        ((TextView) dialog.findViewById(R.id.document_notes)).setText("From the hospital");
        dialog.findViewById(R.id.save_document).performClick();
        assertFalse(dialog.isShowing());

        // A second dialog starts without the first one's file.
        profile.findViewById(R.id.FloatAdd).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((TextView) second.findViewById(R.id.documents_title)).setText("Referral");
        ((Spinner) second.findViewById(R.id.category_dd)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.save_document).performClick();
        // Its save is refused for the missing file, then the dialog is cancelled, so only one
        // document is added.
        waitForSnackbar(second.getWindow().getDecorView(), "Please Select Document");
        second.findViewById(R.id.cancel).performClick();

        documents = layOut(documents);
        assertEquals(1, documents.getAdapter().getItemCount());
        View row = documents.getChildAt(0);
        assertEquals("Discharge summary", text(row, R.id.document_name));
        assertEquals("pdf", text(row, R.id.file_type));
        // Category position 2 is stored as its type id, consent_form.
        assertEquals("consent_form", patient(profile).getLocalDocumentsList().get(0).type_id);

        row.findViewById(R.id.documents_recycler_item).performClick();
        Intent open = nextStarted(profile, AndroidPdfViewer.class);
        // The viewer gets the local path with an extra leading slash.
        assertEquals("/" + pdf.getAbsolutePath(), open.getStringExtra("docPath"));
        AndroidPdfViewer viewer = launch(AndroidPdfViewer.class, open);
        // The page count comes from PdfiumStandIn, which finds two page objects in PDF; each page
        // gets its own ImageView with a bitmap, though nothing is drawn on it.
        assertEquals("2 Pages", text(viewer.getWindow().getDecorView(), R.id.page_count));
        LinearLayout pages = viewer.findViewById(R.id.pdf_pages);
        assertEquals(2, pages.getChildCount());
        assertNotNull(((ImageView) pages.getChildAt(0)).getDrawable());

        row.findViewById(R.id.delete_document).performClick();
        // Confirming removes the document from the list and from the app's local documents.
        confirm("Remove selected Document?");
        assertEquals(0, documents.getAdapter().getItemCount());
        assertTrue(patient(profile).getLocalDocumentsList().isEmpty());
    }

    @Test
    public void documentsOpenInTheViewerForTheirType() throws Exception {
        // Both documents are put on the server for patient 2 before login, so the profile loads
        // them with its details.
        uploadToServer("2", "labs.pdf", PDF.getBytes("US-ASCII"), "application/pdf");
        uploadToServer("2", "xray.png", PNG, "image/png");
        logInSeedUser();
        waitForDocumentCategories();
        PatientProfileActivity profile = openExistingPatient("2", "Linda", "Garcia", "02/28/1955");
        RecyclerView documents = layOut(showTab(profile, 1, DocumentsFragment.class));
        assertEquals(2, documents.getAdapter().getItemCount());

        // Server image (newest first): DocumentViewerActivity loads it from its URL.
        assertEquals("xray.png", text(documents.getChildAt(0), R.id.document_name));
        documents.getChildAt(0).findViewById(R.id.documents_recycler_item).performClick();
        Intent image = nextStarted(profile, DocumentViewerActivity.class);
        assertEquals("image", image.getStringExtra("docType"));
        // A server document is opened by a URL that includes the patient id, not by a local path.
        assertTrue(image.getStringExtra("docPath").startsWith("https://charges.example/files/documents/2/"));
        DocumentViewerActivity imageViewer = launch(DocumentViewerActivity.class, image);
        ImageView shown = imageViewer.findViewById(R.id.image_view_doc);
        // The server image is checked by waiting until the ImageView has a drawable.
        waitUntil("server image", () -> shown.getDrawable() != null);

        // Server PDF: the web view's document viewer.
        documents.getChildAt(1).findViewById(R.id.documents_recycler_item).performClick();
        Intent pdf = nextStarted(profile, DocumentViewerActivity.class);
        // Built with a controller rather than launch so the test can pause, stop and destroy it
        // below.
        ActivityController<DocumentViewerActivity> webViewer = Robolectric.buildActivity(DocumentViewerActivity.class, pdf).setup();
        // A server PDF is shown in the WebView through an embedded online viewer, given the
        // document URL encoded as a query parameter.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(pdf.getStringExtra("docPath")),
                shadowOf((WebView) webViewer.get().findViewById(R.id.webView)).getLastLoadedUrl());
        // Back before the loading dialog's 4 s are up closes it with the screen.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        webViewer.get().onBackPressed();
        webViewer.pause().stop().destroy();
        // Destroying the screen closes the loading dialog it still had open.
        assertFalse(loading.isShowing());

        // Local image: added on this tab, opened from the file.
        profile.findViewById(R.id.FloatAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.documents_title)).setText("Wound photo");
        ((Spinner) dialog.findViewById(R.id.category_dd)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        File png = file("wound.png", PNG);
        pickFile(profile, dialog, png);
        dialog.findViewById(R.id.save_document).performClick();
        documents = layOut(documents);
        // The local image is the third row, after the two server documents.
        documents.getChildAt(2).findViewById(R.id.documents_recycler_item).performClick();
        Intent local = nextStarted(profile, DocumentViewerActivity.class);
        assertEquals("image", local.getStringExtra("docType"));
        // Local files are passed by path, again with a leading slash, and the viewer loads the
        // image from that file.
        assertEquals("/" + png.getAbsolutePath(), local.getStringExtra("docPath"));
        DocumentViewerActivity localViewer = launch(DocumentViewerActivity.class, local);
        ImageView localShown = localViewer.findViewById(R.id.image_view_doc);
        waitUntil("local image", () -> localShown.getDrawable() != null);
    }

    // ------------------------------------------------------------------ steps

    /** Opens the profile for a row of the patient list, and waits for the details. */
    private static PatientProfileActivity openExistingPatient(String id, String first, String last, String dob) {
        // Waits until the details reply is stored in the app state, so assertions see the server's
        // data and not only the intent's.
        PatientProfileActivity profile = launch(PatientProfileActivity.class, existingPatient(id, first, last, dob));
        waitUntil("patient details", () -> patient(profile).getPatientDetailsData().length() > 0);
        return profile;
    }

    /** The extras PatientsRecyclerAdapter puts for a row. */
    private static Intent existingPatient(String id, String first, String last, String dob) {
        // Gender is fixed at Male, and ssn, mrn, photo and account number are empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientProfileActivity.class);
        intent.putExtra("patientType", "EXISTING");
        intent.putExtra("patientId", id);
        intent.putExtra("firstName", first);
        intent.putExtra("lastName", last);
        intent.putExtra("middleName", "");
        intent.putExtra("patientName", last + ", " + first);
        intent.putExtra("dob", dob);
        intent.putExtra("gender", "Male");
        intent.putExtra("ssn", "");
        intent.putExtra("mrn", "");
        intent.putExtra("profileImage", "");
        intent.putExtra("accNo", "");
        return intent;
    }

    /** Opens the profile with the extras a new-patient form gives. */
    private static PatientProfileActivity openNewPatient() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientProfileActivity.class);
        // No patientId is put, unlike existingPatient.
        intent.putExtra("patientType", "NEW");
        intent.putExtra("firstName", "Ann");
        intent.putExtra("lastName", "Lee");
        intent.putExtra("patientName", "Lee, Ann");
        intent.putExtra("dob", "03/04/1970");
        intent.putExtra("gender", "Female");
        return launch(PatientProfileActivity.class, intent);
    }

    private static SinglePatient patient(Activity activity) {
        // The screens keep shared patient state on the Application object, so it is cast to
        // SinglePatient.
        return (SinglePatient) activity.getApplication();
    }

    private static <T extends Fragment> T fragment(PatientProfileActivity profile, Class<T> type) {
        // Returns the first attached fragment of the type; a tab not yet created fails the test.
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Selects the tab's page as a swipe would, and returns the page's list. */
    private static RecyclerView showTab(PatientProfileActivity profile, int page, Class<? extends Fragment> type) {
        ((ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Idling lets the ViewPager create and attach the page's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return layOut(fragment(profile, type).getView().findViewById(R.id.recycler_view));
    }

    private static RecyclerView layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 480 by 1600 size lays out the rows, so getChildAt finds the ones the tests
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pickDate(DatePickerDialog dialog, int year, int month, int day) {
        // DatePicker months are zero-based, so the one-based month is reduced by one.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the date callback's work is done before the caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers Yes in the app's delete confirmation. */
    private static void confirm(String message) {
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The message is checked before Yes, so a different confirmation fails the test.
        assertEquals(message, ((TextView) confirm.findViewById(R.id.pop_msg)).getText().toString());
        confirm.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForDocumentCategories() {
        // Polls the stored categories until the string is not empty.
        waitUntil("document categories", () -> new PreferenceHelper().getDocumentCategories(RuntimeEnvironment.getApplication()).length() > 0);
    }

    private static File file(String name, byte[] content) throws IOException {
        // Files are written to external storage, and the document popup receives their absolute
        // paths from the picker result.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** Taps "upload" in the document popup and returns the file from the picker, as it does. */
    private static void pickFile(PatientProfileActivity profile, Dialog dialog, File file) {
        dialog.findViewById(R.id.upload_tx).performClick();
        // The picker is started, then its result is delivered with the chosen path under
        // result_file_path.
        Intent picker = nextStarted(profile, FilePickerActivity.class);
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_file_path", file.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a snackbar under root shows the text. */
    private static void waitForSnackbar(View root, String message) {
        waitUntil("snackbar \"" + message + "\"", () -> hasText(root, message));
    }

    private static boolean hasText(View view, String message) {
        // Depth-first search: a view matches when it is the snackbar's text view with exactly the
        // message; otherwise every child of a group is searched.
        if (view.getId() == R.id.snackbar_text && message.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), message)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Puts a document on the stand-in server as the app's upload after a submitted charge does. */
    private static void uploadToServer(String patientId, String name, byte[] content, String type) throws IOException {
        MediaType text = MediaType.parse("text/plain");
        // No converter is added, so the call returns a raw ResponseBody, read as a string below.
        apiInterface api = new Retrofit.Builder().baseUrl("https://charges.example/").build().create(apiInterface.class);
        // The multipart form carries the file under document_file, followed by eight text parts in
        // the order the interface declares them.
        String reply = api.postImage(MultipartBody.Part.createFormData("document_file", name, RequestBody.create(MediaType.parse(type), content)),
                RequestBody.create(text, "1"), RequestBody.create(text, patientId), RequestBody.create(text, "1"),
                RequestBody.create(text, ""), RequestBody.create(text, name), RequestBody.create(text, ""),
                RequestBody.create(text, "lab_results"), RequestBody.create(text, "2")).execute().body().string();
        // Status 0 is accepted with or without a space after the colon; on failure the reply
        // itself is the assertion message.
        assertTrue(reply, reply.contains("\"status\": 0") || reply.contains("\"status\":0"));
    }

    /**
     * Robolectric has no pdfium, which PdfRenderer reads pages through; this stand-in reads the
     * file it is given and counts its pages, and draws nothing.
     */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class PdfiumStandIn {
        /**
         * Page count for the file passed to create; a new instance starts at 0.
         */
        private int pages;

        @Implementation
        protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
            // Reads the file into a buffer of its stat size.
            byte[] data = new byte[(int) input.getStatSize()];
            new FileInputStream(input.getFileDescriptor()).read(data);
            // ISO-8859-1 maps each byte to one char, so the PDF bytes can be searched as a string.
            // The lookahead skips /Pages, so the PDF constant's two /Type/Page objects count as 2
            // and its /Type/Pages object does not.
            Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(new String(data, "ISO-8859-1"));
            while (page.find()) {
                pages++;
            }
        }

        @Implementation
        protected int getNumPages() {
            return pages;
        }

        @Implementation
        protected int getPageWidth(int page) {
            // 200 by 300 matches the MediaBox of each page in PDF.
            return 200;
        }

        @Implementation
        protected int getPageHeight(int page) {
            return 300;
        }

        /**
         * Pages need no holding or releasing, so these are no-ops.
         */
        @Implementation
        protected void retainPage(int page) {
        }

        @Implementation
        protected void releasePage(int page) {
        }

        /**
         * Draws nothing, leaving the bitmap as the viewer created it.
         */
        @Implementation
        protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
        }

        @Implementation
        protected void ensurePdfDestroyed() {
        }
    }
}

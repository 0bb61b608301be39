/*
 * Checks the new patient form: a full entry from the patient list through to the profile screen it
 * opens, and the three fields it requires. type and select fill fields by id and by adapter item,
 * the date picker and camera are answered through Robolectric shadows, and the extras of the
 * started PatientProfileActivity show what the form passed on. The required-fields test launches
 * the form directly, without logging in.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Spinner;
import android.widget.TextView;

import com.melbetor.chargecapture.Utilities.MarshMallowPermission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The new patient form: from the patient list to the profile screen, and its required fields. */
public class NewPatientEntryActivityTest extends AppTestBase {

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Selects the first adapter item equal to item; a value the spinner does not offer fails the
     * test.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void newPatientTypedIntoTheFormOpensOnTheProfile() {
        logInSeedUser();
        // The patient list is launched with isSubmit "No", the extra the facility list gives it.
        PatientSearchActivity list = launch(PatientSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PatientSearchActivity.class).putExtra("isSubmit", "No"));
        list.findViewById(R.id.Float_new_patient_entry).performClick();
        NewPatientEntryActivity form = launch(NewPatientEntryActivity.class, nextStarted(list, NewPatientEntryActivity.class));

        type(form, R.id.first_name, "Jane");
        type(form, R.id.middle_name, "Q");
        type(form, R.id.last_name, "Doe");
        form.findViewById(R.id.dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 6 is shown as 07 in the form's field.
        picker.updateDate(1990, 6, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any main-looper work the positive button posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07/04/1990", ((TextView) form.findViewById(R.id.dob)).getText().toString());
        select(form.findViewById(R.id.gender_spinner), "Female");
        type(form, R.id.ssn, "123456789");
        type(form, R.id.mrn, "MRN9001");
        type(form, R.id.acc_no, "ACC9001");
        type(form, R.id.address1, "1 Elm St");
        type(form, R.id.address2, "Apt 2");
        type(form, R.id.city, "Springfield");
        // The spinner shows the full state name, while the profile extras carry its code ("IL").
        select(form.findViewById(R.id.state_spinner), "Illinois");
        type(form, R.id.zip5, "62701");
        type(form, R.id.zip4, "1234");

        // The photo: the app asks for the camera first, then opens it and keeps the thumbnail.
        form.findViewById(R.id.patient_image).performClick();
        // The first tap on the photo only requests CAMERA; the camera intent comes after the
        // result callback.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(form).getLastRequestedPermission().requestedPermissions);
        // Clears the activities recorded so far, so the next started activity read below is the
        // camera intent.
        shadowOf(form).clearNextStartedActivities();
        // The grant is recorded on the application as well, so a permission check after the
        // callback finds CAMERA granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.onRequestPermissionsResult(MarshMallowPermission.CAMERA_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries an 8 by 8 bitmap in the "data" extra, which the form keeps as
        // the patient's photo.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        form.findViewById(R.id.save_patient).performClick();
        Intent open = nextStarted(form, PatientProfileActivity.class);
        // A new patient is marked NEW with patientId "0", and patientName is built as "last,
        // first" ("Doe, Jane").
        assertEquals("NEW", open.getStringExtra("patientType"));
        assertEquals("0", open.getStringExtra("patientId"));
        assertEquals(Arrays.asList("Jane", "Q", "Doe", "Doe, Jane", "07/04/1990", "Female", "123456789", "MRN9001",
                        "ACC9001", "1 Elm St", "Apt 2", "Springfield", "IL", "62701", "1234"),
                Arrays.asList(open.getStringExtra("firstName"), open.getStringExtra("middleName"), open.getStringExtra("lastName"),
                        open.getStringExtra("patientName"), open.getStringExtra("dob"), open.getStringExtra("gender"),
                        open.getStringExtra("ssn"), open.getStringExtra("mrn"), open.getStringExtra("accNo"),
                        open.getStringExtra("address1"), open.getStringExtra("address2"), open.getStringExtra("city"),
                        open.getStringExtra("state"), open.getStringExtra("zip5"), open.getStringExtra("zip4")));
        byte[] photo = Base64.decode(open.getStringExtra("profileImage"), Base64.DEFAULT);
        // The photo extra is Base64 text; its decoded bytes start with the PNG signature, so the
        // bitmap was encoded as PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(photo, 4));

        PatientProfileActivity profile = launch(PatientProfileActivity.class, open);
        assertEquals("Doe, Jane", ((TextView) profile.findViewById(R.id.patient_name)).getText().toString());
        // The profile joins date of birth and gender with " - " and puts "Acc No : " before the
        // account number.
        assertEquals("07/04/1990 - Female", ((TextView) profile.findViewById(R.id.dob_gender)).getText().toString());
        assertEquals("Acc No : ACC9001", ((TextView) profile.findViewById(R.id.acc_no)).getText().toString());
    }

    @Test
    public void firstNameLastNameAndDateOfBirthAreRequired() {
        NewPatientEntryActivity form = launch(NewPatientEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPatientEntryActivity.class));
        form.findViewById(R.id.save_patient).performClick();
        // Saving an empty form flags all three required fields at once and starts nothing.
        assertEquals("First name cannot be empty", ((TextView) form.findViewById(R.id.first_name)).getError().toString());
        assertEquals("Last name cannot be empty", ((TextView) form.findViewById(R.id.last_name)).getError().toString());
        assertEquals("Date of birth cannot be empty", ((TextView) form.findViewById(R.id.dob)).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form, R.id.first_name, "Jane");
        type(form, R.id.last_name, "Doe");
        form.findViewById(R.id.save_patient).performClick();
        // A filled field loses its earlier error on the next save, while the date of birth alone
        // still blocks the save.
        assertNull(((TextView) form.findViewById(R.id.first_name)).getError());
        assertNull(((TextView) form.findViewById(R.id.last_name)).getError());
        assertEquals("Date of birth cannot be empty", ((TextView) form.findViewById(R.id.dob)).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}

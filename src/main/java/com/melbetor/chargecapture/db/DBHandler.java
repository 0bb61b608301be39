/*
 * Stores patient records in one SQLite table named patients and maps them to and from Patient
 * objects. SQLiteOpenHelper runs onCreate the first time a database is opened, and onUpgrade drops
 * and recreates the table when the version rises. addPatient and updatePatient copy Patient
 * getters into ContentValues. getPatient, getAllPatients and getSavedRecords read rows back by
 * fixed column position, so the column order in onCreate and the indices in the three readers must
 * change together. Rows are addressed by the autoincrement patients_count key, which Patient
 * carries as patientCount.
 */
package com.melbetor.chargecapture.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each method opens the database itself through getWritableDatabase or getReadableDatabase;
 * addPatient, deletePatient and removeAll close it again before returning.
 */
public class DBHandler  extends SQLiteOpenHelper {

    /**
     * Database version
     **/
    private static final int DATABASE_VERSION = 1;
    /**
     * Database name
     **/
    private static final String DATABASE_NAME = "patientsManager";

    /**
     * Table names
     **/
    private static final String TABLE_PATIENTS = "patients";

    /**
     * PATIENT ID - TABLE COLUMN NAMES
     **/
    private static final String PATIENT_COUNT = "patients_count";
    /**
     * These names are used both in the CREATE statement and in the queries; onCreate runs only
     * once per install, so a renamed or added column reaches existing databases only when a higher
     * DATABASE_VERSION makes onUpgrade recreate the table, dropping all rows.
     */
    private static final String FACILITY_ID = "facility_id";
    private static final String PATIENT_ID = "patient_id";
    private static final String PATIENT_IMAGE_COUNT = "patients_image_count";
    private static final String PATIENT_TYPE = "patient_type";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String MIDDLE_INITIAL = "middle_initial";
    private static final String GENDER = "gender";
    private static final String DOB = "dob";
    private static final String SSN = "ssn";
    private static final String CPT = "cpt";
    private static final String ICD = "icd";
    private static final String DOS = "dos";
    private static final String ACC_NO = "acc_no";
    private static final String NOTES = "notes";
    private static final String IS_EXISTING = "is_existing";
    private static final String IMAGES = "images";
    private static final String STATUS = "status";
    private static final String PRIMARY_ID = "primary_id";
    private static final String MRN = "mrn";
    private static final String RESPONSIBILITY = "responsibility";
    private static final String ADMIT_DATE = "admit_date";

    /**
     * Constructor to handle database creation/updation
     * @param context
     */
    public DBHandler(Context context) {
        // The database file is not opened here; it is created or opened on the first
        // getWritableDatabase or getReadableDatabase call, and that is when onCreate or onUpgrade
        // runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Used to create tables
     * @param db is database object
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Creating patients table
        String CREATE_PATIENTS_TABLE = "CREATE TABLE " + TABLE_PATIENTS + "("
                + PATIENT_COUNT + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + FACILITY_ID + " TEXT," + PATIENT_IMAGE_COUNT + " TEXT,"
                + PATIENT_ID + " TEXT,"
                + PATIENT_TYPE + " TEXT," + FIRST_NAME + " TEXT,"
                + LAST_NAME + " TEXT," + MIDDLE_INITIAL + " TEXT,"
                + GENDER + " TEXT," + DOB + " TEXT," + SSN + " TEXT,"
                + CPT + " TEXT," + ICD + " TEXT," + DOS + " TEXT,"
                + NOTES + " TEXT,"
                + IS_EXISTING + " TEXT," + IMAGES
                + " TEXT,"  + STATUS + " TEXT,"  + PRIMARY_ID + " TEXT)";

        // The column order here fixes the positions read back by getString(0) to getString(18):
        // patients_count 0, facility_id 1, patients_image_count 2, patient_id 3, and so on up to
        // primary_id 18.
        db.execSQL(CREATE_PATIENTS_TABLE);
    }

    /**
     * Used to update the version of tables
     * @param db is database object
     * @param oldVersion is old version number
     * @param newVersion is updated version number
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATIENTS);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD (create, read, update, delete) Operations
     * To add new patient details
     * @param patient is patient object which holds all patient filled details
     */
    public boolean addPatient(Patient patient) {
        // Getting writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FACILITY_ID, patient.getFacilityID());
        values.put(PATIENT_ID, patient.getPatientID());
        // The image count comes from the comma-separated images string: "a.jpg,b.jpg" gives 2, and
        // null gives 1 because getImages then returns a list holding one empty string.
        List<String> imagesList = getImages(patient.getImages());
        // The int goes into a TEXT column, so SQLite stores it as text such as "2"; the readers
        // turn it back into an int with Integer.parseInt.
        values.put(PATIENT_IMAGE_COUNT, imagesList.size());
        values.put(PATIENT_TYPE, patient.getPatientType());
        values.put(FIRST_NAME, patient.getFirstName());
        values.put(LAST_NAME, patient.getLastName());
        values.put(MIDDLE_INITIAL, patient.getMiddleInitial());
        values.put(GENDER, patient.getGender());
        values.put(DOB, patient.getDOB());
        values.put(SSN, patient.getSSN());
        values.put(CPT, patient.getCPT());
        values.put(ICD, patient.getICD());
        values.put(DOS, patient.getDOS());
        values.put(NOTES, patient.getNotes());
        values.put(IS_EXISTING, patient.getIsExisting());
        values.put(IMAGES, patient.getImages());  // Images
        values.put(STATUS, patient.getStatus());
        values.put(PRIMARY_ID, patient.getPrimaryId());

        // Inserting Row
        db.insert(TABLE_PATIENTS, null, values);

        // Closing database connection
        db.close();
        // The row id returned by insert is not examined, so the result is true whether or not the
        // row was written.
        return true;
    }

    /**
     * To get all images of a patient
     * @param image_locations is image names separated by comma
     * @return a list of image names
     */
    private List<String> getImages(String image_locations) {
        List<String> imageList = new ArrayList<>();
        if(image_locations != null){
            // split drops trailing empty strings, so "a,b," yields 2 items, while an empty string
            // yields one empty item.
            String[] imageArray = image_locations.split(",");
            // Arrays.asList returns a fixed-size list, so in this branch the returned list cannot
            // be added to.
            imageList =  Arrays.asList(imageArray);
        }else{
            // Null input still gives a list of size 1, so a patient without images is stored with
            // an image count of 1.
            imageList.add("");
        }
        Log.d("Bef", "getImages" + imageList.size());

        return imageList;
    }

    /**
     * To get patient details
     * @param id is the patient row's patients_count key
     * @return the details of a patient
     */
    public Patient getPatient(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Asks for the columns in table order so the getString indices below match onCreate; the
        // id is bound as a ? argument rather than placed in the SQL text.
        Cursor cursor = db.query(TABLE_PATIENTS, new String[] {PATIENT_COUNT,
                        FACILITY_ID, PATIENT_IMAGE_COUNT, PATIENT_ID, PATIENT_TYPE, FIRST_NAME,
                        LAST_NAME, MIDDLE_INITIAL, GENDER, DOB, SSN, CPT, ICD, DOS, NOTES, IS_EXISTING,
                        IMAGES, STATUS, PRIMARY_ID
                }, PATIENT_COUNT + "=?",
                new String[]{String.valueOf(id)}, null, null, null,
                null);

        Patient patient = new Patient();
        if (cursor != null) {
            try {
                // If no row matches, moveToFirst returns false and the following getString calls
                // throw, which the catch turns into a null result.
                cursor.moveToFirst();

                patient.setPatientCount(Integer.parseInt(cursor.getString(0)));
                patient.setFacilityId(cursor.getString(1));
                patient.setPatientId(cursor.getString(3));
                // Index 2 is the image count and index 3 the patient id, following table order
                // rather than setter order; a null or non-numeric count makes parseInt throw,
                // which also yields null.
                patient.setPatientImageCount(Integer.parseInt(cursor.getString(2)));
                patient.setPatientType(cursor.getString(4));
                patient.setFirstName(cursor.getString(5));
                patient.setLastName(cursor.getString(6));
                patient.setMiddleInitial(cursor.getString(7));
                patient.setGender(cursor.getString(8));
                patient.setDOB(cursor.getString(9));
                patient.setSSN(cursor.getString(10));
                patient.setCPT(cursor.getString(11));
                patient.setICD(cursor.getString(12));
                patient.setDOS(cursor.getString(13));
                patient.setNotes(cursor.getString(14));
                patient.setIsExisting(cursor.getString(15));
                patient.setImages(cursor.getString(16));
                patient.setStatus(cursor.getString(17));
                patient.setPrimaryId(cursor.getString(18));

            } catch (Exception ae) {
                ae.printStackTrace();
                // Callers get null rather than a partly filled Patient whenever reading fails.
                patient = null;
            }
            cursor.close();
        }
        return patient;
    }

    /**
     * To get patients list
     * @return list of patients
     */
    public List<Patient> getAllPatients() {
        List<Patient> patientsList = new ArrayList<>();

        // SELECT * returns the columns in the order defined in onCreate, which the index reads
        // below depend on.
        String selectQuery = "SELECT  * FROM " + TABLE_PATIENTS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false on an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Patient patient = new Patient();
                patient.setPatientCount(Integer.parseInt(cursor.getString(0)));
                patient.setFacilityId(cursor.getString(1));
                patient.setPatientId(cursor.getString(3));
                patient.setPatientImageCount(Integer.parseInt(cursor.getString(2)));
                patient.setPatientType(cursor.getString(4));
                patient.setFirstName(cursor.getString(5));
                patient.setLastName(cursor.getString(6));
                patient.setMiddleInitial(cursor.getString(7));
                patient.setGender(cursor.getString(8));
                patient.setDOB(cursor.getString(9));
                patient.setSSN(cursor.getString(10));
                patient.setCPT(cursor.getString(11));
                patient.setICD(cursor.getString(12));
                patient.setDOS(cursor.getString(13));
                patient.setNotes(cursor.getString(14));
                patient.setIsExisting(cursor.getString(15));
                patient.setImages(cursor.getString(16));
                patient.setStatus(cursor.getString(17));
                patient.setPrimaryId(cursor.getString(18));

                // Adding patient to list
                patientsList.add(patient);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return patientsList;
    }

    /**
     * To get saved records
     * @return list of patients
     */
    public List<Patient> getSavedRecords() {
        List<Patient> patientsList = new ArrayList<>();

        // status has TEXT affinity, so SQLite converts the literal 0 to text before comparing and
        // matches rows whose status is the string "0".
        String selectQuery = "SELECT  * FROM " + TABLE_PATIENTS + " WHERE status = 0";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // This row mapping repeats the one in getAllPatients and getPatient, so a schema change
        // has to be made in all three readers.
        if (cursor.moveToFirst()) {
            do {
                Patient patient = new Patient();
                patient.setPatientCount(Integer.parseInt(cursor.getString(0)));
                patient.setFacilityId(cursor.getString(1));
                patient.setPatientId(cursor.getString(3));
                patient.setPatientImageCount(Integer.parseInt(cursor.getString(2)));
                patient.setPatientType(cursor.getString(4));
                patient.setFirstName(cursor.getString(5));
                patient.setLastName(cursor.getString(6));
                patient.setMiddleInitial(cursor.getString(7));
                patient.setGender(cursor.getString(8));
                patient.setDOB(cursor.getString(9));
                patient.setSSN(cursor.getString(10));
                patient.setCPT(cursor.getString(11));
                patient.setICD(cursor.getString(12));
                patient.setDOS(cursor.getString(13));
                patient.setNotes(cursor.getString(14));
                patient.setIsExisting(cursor.getString(15));
                patient.setImages(cursor.getString(16));
                patient.setStatus(cursor.getString(17));
                patient.setPrimaryId(cursor.getString(18));

                // Adding patient to list
                patientsList.add(patient);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return patientsList;
    }

    /**
     * Placeholder for updating patient status; currently does nothing
     */
    public void updatePatientStatus(String status) {

    }

    /**
     * To update patient details
     * @param patient is patient object whose row is updated
     * @return number of rows updated
     */
    public int updatePatient(Patient patient) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FACILITY_ID, patient.getFacilityID());
        values.put(PATIENT_ID, patient.getPatientID());
        // Writes the patientImageCount already held by the Patient instead of recounting the
        // images string the way addPatient does.
        values.put(PATIENT_IMAGE_COUNT, patient.getPatientImageCount());
        values.put(PATIENT_TYPE, patient.getPatientType());
        values.put(FIRST_NAME, patient.getFirstName());
        values.put(LAST_NAME, patient.getLastName());
        values.put(MIDDLE_INITIAL, patient.getMiddleInitial());
        values.put(GENDER, patient.getGender());
        values.put(DOB, patient.getDOB());
        values.put(SSN, patient.getSSN());
        values.put(CPT, patient.getCPT());
        values.put(ICD, patient.getICD());
        values.put(DOS, patient.getDOS());
        values.put(NOTES, patient.getNotes());
        values.put(IS_EXISTING, patient.getIsExisting());
        values.put(IMAGES, patient.getImages());  // Images
        values.put(STATUS, patient.getStatus());
        values.put(PRIMARY_ID, patient.getPrimaryId());

        // Updating row

        return db.update(TABLE_PATIENTS, values, PATIENT_COUNT + " = ?",
                new String[]{String.valueOf(patient.getPatientCount())});
    }

    /**
     * To delete patient row
     * @param patient is patient object whose row is deleted
     */
    public void deletePatient(Patient patient) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Also keyed on patients_count, so a Patient whose patientCount is 0 deletes nothing.
        db.delete(TABLE_PATIENTS, PATIENT_COUNT + " = ?",
                new String[]{String.valueOf(patient.getPatientCount())});
        db.close();
    }

    /**
     * To get the number of patient records
     * @return number of rows in the patients table
     */
    public int getPatientsCount() {
        // Fetches every row and takes the cursor size; this is the number of stored rows, not the
        // largest patients_count, since AUTOINCREMENT does not reuse deleted keys.
        String countQuery = "SELECT  * FROM " + TABLE_PATIENTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /**
     * To reset database table
     */
    public void removeAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // DELETE FROM empties the table but keeps it; with AUTOINCREMENT the next insert continues
        // after the largest key ever used instead of starting again at 1.
        db.execSQL("DELETE FROM " + TABLE_PATIENTS);
        db.close();
    }

}

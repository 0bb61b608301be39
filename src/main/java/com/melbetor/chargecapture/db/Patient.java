/*
 * Holds one patient record as strings plus two ints, mirroring the columns of the patients table
 * that DBHandler reads and writes. DBHandler fills a Patient through the no-argument constructor
 * and the setters when reading rows, and reads it through the getters when inserting or updating.
 * patientCount carries the table's autoincrement key and decides which row updatePatient and
 * deletePatient touch; none of the other constructors set it, so it stays 0.
 */
package com.melbetor.chargecapture.db;

public class Patient {

    /**
     * Mirrors the patients_image_count column; no constructor sets it, so it stays 0 until
     * setPatientImageCount is called.
     */
    private int patientImageCount;
    /**
     * Key of the stored row, 0 until set from a database read; DBHandler matches updates and
     * deletes on it.
     */
    private int patientCount;
    /**
     * Every other value is held as a string, matching the TEXT columns of the table; images holds
     * image names separated by commas.
     */
    private String facilityID, patientID, patientType, firstName, lastName, middleInitial, gender, DOB, SSN, CPT
            , ICD, DOS, notes, isExisting, images, status, primaryId;

    public int getPatientImageCount() {
        return patientImageCount;
    }

    /**
     * Not recomputed from images; updatePatient stores whatever value was set here.
     */
    public void setPatientImageCount(int patientImageCount) {
        this.patientImageCount = patientImageCount;
    }

    /**
     * Used by DBHandler when reading rows; each field starts null or 0 and is then filled through
     * the setters.
     */
    public Patient(){
    }

    /**
     * Takes the values in table column order but skips the image count, which stays 0.
     */
    public Patient(int pCount, String fID, String pID, String pType, String fName,
                    String lName, String mInitial, String g, String dob, String ssn, String cPT,
                    String icd, String dos, String nts, String isEx, String imgs, String sts, String priID) {
        super();
        this.patientCount = pCount;
        this.facilityID = fID;
        this.patientID = pID;
        this.patientType = pType;
        this.firstName = fName;
        this.lastName = lName;
        this.middleInitial = mInitial;
        this.gender = g;
        this.DOB = dob;
        this.SSN = ssn;
        this.CPT = cPT;
        this.ICD = icd;
        this.DOS = dos;
        this.notes = nts;
        this.isExisting = isEx;
        this.images = imgs;
        this.status = sts;
        this.primaryId = priID;
    }

    /**
     * Sets only type, names, gender, DOB, SSN and CPT; the IDs, ICD, DOS, notes, images, status
     * and primaryId stay null and patientCount stays 0, so DBHandler updates and deletes through
     * such an object match no row.
     */
    public Patient(String typ, String fName, String lName, String minitial, String gend
                    , String dob, String ssn, String cpt) {
        super();
        this.patientType = typ;
        this.firstName = fName;
        this.lastName = lName;
        this.middleInitial = minitial;
        this.gender = gend;
        this.DOB = dob;
        this.SSN = ssn;
        this.CPT = cpt;
    }

    /**
     * Here the patient ID comes before the facility ID, the reverse of the constructor above.
     * primaryId is left null and patientCount stays 0.
     */
    public Patient(String pType, String pID, String fID, String dos, String icd, String isExisting, String notes,
                   String firstName, String lastName, String minitial, String gender, String dob, String ssn,
                   String cpt, String images, String status) {
        super();
        this.patientType = pType;
        this.patientID = pID;
        this.facilityID = fID;
        this.DOS = dos;
        this.ICD = icd;
        this.isExisting = isExisting;
        this.notes = notes;
        this.CPT = cpt;

        this.firstName = firstName;
        this.lastName = lastName;
        this.middleInitial = minitial;
        this.gender = gender;
        this.DOB = dob;
        this.SSN = ssn;
        this.images = images;
        this.status = status;
    }

    public String getFacilityID(){
        return facilityID;
    }

    public String getPatientID(){
        return patientID;
    }

    public String getPatientType(){
        return patientType;
    }

    public String getFirstName(){
        return firstName;
    }

    public String getLastName(){
        return lastName;
    }

    public String getMiddleInitial(){
        return middleInitial;
    }

    public String getGender(){
        return gender;
    }

    public String getDOB(){
        return DOB;
    }

    public String getSSN(){
        return SSN;
    }

    public String getCPT(){
        return CPT;
    }

    public String getICD(){
        return ICD;
    }

    public String getDOS(){
        return DOS;
    }

    public String getNotes(){
        return notes;
    }

    public String getIsExisting(){
        return isExisting;
    }

    public String getImages(){
        return images;
    }

    public String getStatus(){
        return status;
    }

    /**
     * Normally set only from the patients_count column; changing it points later updates and
     * deletes at a different row.
     */
    public void setPatientCount(int pCount){
        this.patientCount = pCount;
    }

    public void setFacilityId(String fID){
        this.facilityID = fID;
    }

    public void setPatientId(String pID){
        this.patientID = pID;
    }

    public void setPatientType(String pType) {
        this.patientType = pType;
    }

    public void setFirstName(String fName) {
        this.firstName = fName;
    }

    public void setLastName(String lName) {
        this.lastName = lName;
    }

    public void setMiddleInitial(String mName) {
        this.middleInitial = mName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDOB(String dob) {
        this.DOB = dob;
    }

    public void setSSN(String ssn) {
        this.SSN = ssn;
    }

    public void setCPT(String cpt) {
        this.CPT = cpt;
    }

    public void setICD(String icd) {
        this.ICD = icd;
    }

    public void setDOS(String dos) {
        this.DOS = dos;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setIsExisting(String isExisting){
        this.isExisting = isExisting;
    }

    /**
     * DBHandler counts images by splitting this string on commas when inserting, so a single name
     * that contains a comma is counted as two.
     */
    public void setImages(String locations){
        this.images = locations;
    }

    public int getPatientCount() {
        return patientCount;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getPrimaryId(){
        return primaryId;
    }

    public void setPrimaryId(String priID){
        this.primaryId = priID;
    }

}

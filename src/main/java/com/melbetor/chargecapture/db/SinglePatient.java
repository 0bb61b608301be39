/*
 * Holds one patient's record for the whole app in a single process-wide object, and is also the
 * Android Application class that sets the default font at startup. Android creates the object and
 * calls onCreate, which publishes it through getInstance. Other code then reads and writes its
 * fields through plain getters and setters. Because every caller reaches the same object, a value
 * set in one place is seen everywhere until it is overwritten or reset() swaps in a fresh object.
 * getInstance returns null until onCreate has run.
 */
package com.melbetor.chargecapture.db;

import android.app.Application;

import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.Utilities.CustomViewWithTypefaceSupport;
import com.melbetor.chargecapture.Utilities.DocumentList;
import com.melbetor.chargecapture.Utilities.ExistingICDsList;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.Utilities.ModifierList;
import com.melbetor.chargecapture.Utilities.NotesList;
import com.melbetor.chargecapture.Utilities.TextField;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Declared as the Application subclass, so Android builds one instance per process and the class
 * doubles as the shared patient holder.
 */
public class SinglePatient extends Application {

    /**
     * Static handle read by getInstance: null until onCreate assigns it, then replaced by each
     * reset() call.
     */
    private static SinglePatient singleInstance;

    /**
     * Unlike most String fields here this has no initializer, so it stays null, not empty, until
     * setPatientId is called, and also after reset().
     */
    private String Id;//Patient
    private String FirstName = "";
    private String LastName = "";
    private String Gender = "";
    private String SSN = "";
    private String MRN = "";
    private String DOB = "";
    private String profileImage ="";
    private String profileImageUrl = "";
    private String AccNo = "";
    private String AdmitDate = "";
    private String DOS = "";
    private String ReferringProvider = "";
    private String Responsibility = "";
    /**
     * These ids start at 0, so 0 is what a caller sees when nothing has been set.
     */
    private int facilityID = 0;
    private int practiceID = 0;
    private int providerID = 0;
    /**
     * Both JSON arrays start empty rather than null, so a caller can read length() on a fresh or
     * reset object without a null check.
     */
    private JSONArray documentList = new JSONArray();
    private JSONArray notesList = new JSONArray();
    /**
     * These three lists start as empty ArrayLists, so iterating them before any setter runs yields
     * no items instead of failing.
     */
    private ArrayList<ExistingICDsList> existingICDsList = new ArrayList<>();
    private ArrayList<ICDsList> searchedICDsList = new ArrayList<>();
    private ArrayList<CPTsList> searchedCPTsList = new ArrayList<>();
    private String name = "";
    private String isSelfPay = "";
    private String createdAt = "";
    private String phone = "";
    private String status = "";
    private String lastModifiedDate = "";
    private String icdCodes = "";
    private String cptCode = "";
    private String selfPay = "";
    private String insuranceCategory = "";
    private String patientDetailsData = "";
    /**
     * Has no initializer, so it is null until setPatientType is called.
     */
    private String PatientType;
    /**
     * The three maps have no initializer and stay null until their setters run; callers must check
     * for null before lookups.
     */
    private HashMap<String, ArrayList<ICDsList>> icdMappedCptList;
    private HashMap<String, ArrayList<ModifierList>> modifierMappedCptList;
    private HashMap<String, ArrayList<CPTsList>> cptMappedCptList;

    /**
     * Both local lists start null, unlike the JSON notes and document arrays above, which start
     * empty.
     */
    private ArrayList<NotesList> localNotesList;
    private ArrayList<DocumentList> localDocumentList;

    private String providerName = "";

    private String middleName = "";
    /**
     * Defaults to 0 when no referring provider id has been set.
     */
    private int referingProviderId;

    /**
     * Only stored and returned here; this class never changes it by itself, so any counting is
     * done by callers through setICDAddedCount.
     */
    private int ICDAddedCount;

    private String isSubmitted = "";

    /**
     * Null until setFilteredICDsList runs; the searched and result ICD lists, by contrast, start
     * empty.
     */
    private ArrayList<ICDsList> filteredICDsList;
    private String ICDFlag = "";

    private String referringProviderNPI = "";
    private String referringProviderTypesId = "";
    private String referringProviderTypesName = "";
    private String referringProviderDegreeName = "";
    private String referringProviderUPIN = "";
    private String referringProviderShortName = "";

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up for
     * every other reader of this instance.
     */
    public ArrayList<ICDsList> getSearchedICDsList() {
        return searchedICDsList;
    }

    /**
     * Stores the caller's reference as given; later changes the caller makes to that list are seen
     * here too, and passing null makes the getter return null.
     */
    public void setSearchedICDsList(ArrayList<ICDsList> searchedICDsList) {
        this.searchedICDsList = searchedICDsList;
    }

    public ArrayList<CPTsList> getSearchedCPTsList() {
        return searchedCPTsList;
    }

    public void setSearchedCPTsList(ArrayList<CPTsList> searchedCPTsList) {
        this.searchedCPTsList = searchedCPTsList;
    }

    public String getPatientId() {
        return Id;
    }

    public void setPatientId(String patientId) {
        this.Id = patientId;
    }

    public String getPatientType() {
        return PatientType;
    }

    public void setPatientType(String patientType) {
        this.PatientType = patientType;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        this.Gender = gender;
    }

    public String getSSN() {
        return SSN;
    }

    public void setSSN(String SSN) {
        this.SSN = SSN;
    }

    public String getMRN() {
        return MRN;
    }

    public void setMRN(String MRN) {
        this.MRN = MRN;
    }

    public String getDOB() {
        return DOB;
    }

    public void setDOB(String DOB) {
        this.DOB = DOB;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getAccNo() {
        return AccNo;
    }

    public void setAccNo(String accNo) {
        this.AccNo = accNo;
    }

    public String getAdmitDate() {
        return AdmitDate;
    }

    public void setAdmitDate(String admitDate) {
        this.AdmitDate = admitDate;
    }

    public String getDOS() {
        return DOS;
    }

    public void setDOS(String dos) {
        this.DOS = dos;
    }

    public String getReferringProvider() {
        return ReferringProvider;
    }

    public void setReferringProvider(String referringProvider) {
        this.ReferringProvider = referringProvider;
    }

    public String getResponsibility() {
        return Responsibility;
    }

    public void setResponsibility(String responsibility) {
        this.Responsibility = responsibility;
    }

    public int getFacilityID() {
        return facilityID;
    }

    public void setFacilityID(int facilityID) {
        this.facilityID = facilityID;
    }

    public int getPracticeID() {
        return practiceID;
    }

    public void setPracticeID(int practiceID) {
        this.practiceID = practiceID;
    }

    public int getProviderID() {
        return providerID;
    }

    public void setProviderID(int providerID) {
        this.providerID = providerID;
    }

    /**
     * Hands out the live JSONArray, so a put on the result changes the shared document list
     * directly.
     */
    public JSONArray getDocumentList() {
        return documentList;
    }

    public void setDocumentList(JSONArray documentList) {
        this.documentList = documentList;
    }

    public JSONArray getNotesList() {
        return notesList;
    }

    public void setNotesList(JSONArray notesList) {
        this.notesList = notesList;
    }

    public ArrayList<ExistingICDsList> getExistingICDsList() {
        return existingICDsList;
    }

    public void setExistingICDsList(ArrayList<ExistingICDsList> existingICDsList) {
        this.existingICDsList = existingICDsList;
    }

    /**
     * Reads the static field with no lazy creation: it returns null if onCreate has not yet run,
     * and after reset() it returns the new object, so references fetched earlier keep pointing at
     * the old one.
     */
    public static SinglePatient getInstance(){
        return singleInstance;
    }



     /**
      * Android calls this once when the process starts, before any activity is created, which is
      * why the static handle is set here and not in a constructor.
      */
     @Override
     public void onCreate() {
         // The superclass call runs first, as Application subclasses require.
         super.onCreate();
         // Publishes this framework-created object as the shared instance; every getInstance call
         // made before this line returns null.
         singleInstance = this;
         // Sets the library's default font config once per process: the given regular font file
         // becomes the default, R.attr.fontPath is the attribute a layout can use to choose
         // another, CustomViewWithTypefaceSupport is added as a custom view that takes a typeface,
         // and TextField gets the textFieldStyle style.
         CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                 .setDefaultFontPath("fonts/OpenSans_Regular.ttf")
                 .setFontAttrId(R.attr.fontPath)
                 .addCustomViewWithSetTypeface(CustomViewWithTypefaceSupport.class)
                 .addCustomStyle(TextField.class, R.attr.textFieldStyle)
                 .build()
         );
     }

    /**
     * Swaps in a newly constructed object, so every field goes back to its declared default: empty
     * strings, 0 ids, empty JSON arrays and lists, and null for the fields without initializers.
     * Android never calls onCreate on this object, so the font setup is not run again and the
     * earlier settings stay as they were.
     */
    public static void reset() {
        singleInstance = new SinglePatient();
    }

    /**
     * Replaces the whole map reference and does not merge into an existing map; passing null
     * clears it.
     */
    public void setIcdMappedCptList(HashMap<String, ArrayList<ICDsList>> icdMappedCptList) {
        this.icdMappedCptList = icdMappedCptList;
    }

    public HashMap<String, ArrayList<ICDsList>> getIcdMappedCptList() {
        return icdMappedCptList;
    }

    public void setCptMappedCptList(HashMap<String, ArrayList<CPTsList>> cptMappedCptList) {
        this.cptMappedCptList = cptMappedCptList;
    }

    public HashMap<String, ArrayList<CPTsList>> getCptMappedCptList() {
        return cptMappedCptList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIsSelfPay(String isSelfPay) {
        this.isSelfPay = isSelfPay;
    }

    public String getIsSelfPay() {
        return isSelfPay;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setIcdCodes(String icdCodes) {
        this.icdCodes = icdCodes;
    }

    public String getIcdCodes() {
        return icdCodes;
    }

    public void setCptCode(String cptCode) {
        this.cptCode = cptCode;
    }

    public String getCptCode() {
        return cptCode;
    }

    public void setSelfPay(String selfPay) {
        this.selfPay = selfPay;
    }

    public String getSelfPay() {
        return selfPay;
    }

    public void setInsuranceCategory(String insuranceCategory) {
        this.insuranceCategory = insuranceCategory;
    }

    public String getInsuranceCategory() {
        return insuranceCategory;
    }

    public void setPatientDetailsData(String patientDetailsData) {
        this.patientDetailsData = patientDetailsData;
    }

    public String getPatientDetailsData() {
        return patientDetailsData;
    }

    /**
     * The setter and getter names differ from the field name; they store and return the same list
     * reference.
     */
    public void setLocalNotesList(ArrayList<NotesList> notesListArrayList) {
        this.localNotesList = notesListArrayList;
    }

    public ArrayList<NotesList> getLocalNotesList() {
        return localNotesList;
    }

    /**
     * Named Documents in the plural while the field is localDocumentList; both accessors use that
     * one field.
     */
    public void setLocalDocumentsList(ArrayList<DocumentList> localDocumentList) {
        this.localDocumentList = localDocumentList;
    }

    public ArrayList<DocumentList> getLocalDocumentsList() {
        return localDocumentList;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public int getReferingProviderId() {
        return referingProviderId;
    }

    public void setReferingProviderId(int referingProviderId) {
        this.referingProviderId = referingProviderId;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Overwrites the value with whatever count is given; nothing here checks for negative numbers.
     */
    public void setICDAddedCount(int count) {
        ICDAddedCount = count;
    }

    public int getICDAddedCount() {
        return ICDAddedCount;
    }


    public void setFilteredICDsList(ArrayList<ICDsList> filteredICDsList) {
        this.filteredICDsList = filteredICDsList;
    }

    public ArrayList<ICDsList> getFilteredICDsList() {
        return filteredICDsList;
    }

    public void setIsSubmitted(String isSubmitted) {
        this.isSubmitted = isSubmitted;
    }

    public String getIsSubmitted() {
        return isSubmitted;
    }

    /**
     * Stored as a String with an empty default; this class never reads it to make a decision.
     */
    public void setICDFlag(String flag) {
        this.ICDFlag = flag;
    }

    public String getICDFlag() {
        return ICDFlag;
    }

    /**
     * The six referring-provider detail fields are separate from ReferringProvider and
     * referingProviderId above; setting one does not update the others.
     */
    public void setReferringProviderNPI(String refProviderNPI) {
        this.referringProviderNPI = refProviderNPI;
    }

    public void setReferringProviderTypesId(String refProviderProviderTypesId) {
        this.referringProviderTypesId = refProviderProviderTypesId;
    }

    public void setReferringProviderTypesName(String refProviderProviderTypesName) {
        this.referringProviderTypesName = refProviderProviderTypesName;
    }

    public void setReferringProviderDegreeName(String refProviderDegreeName) {
        this.referringProviderDegreeName = refProviderDegreeName;
    }

    public void setReferringProviderUPIN(String refProviderUPIN) {
        this.referringProviderUPIN = refProviderUPIN;
    }

    public void setReferringProviderShortName(String refProviderShortName) {
        this.referringProviderShortName = refProviderShortName;
    }

    public String getReferringProviderNPI() {
        return referringProviderNPI;
    }

    public String getReferringProviderTypesId() {
        return referringProviderTypesId;
    }

    public String getReferringProviderDegreeName() {
        return referringProviderDegreeName;
    }

    public String getReferringProviderTypesName() {
        return referringProviderTypesName;
    }

    public String getReferringProviderUPIN() {
        return referringProviderUPIN;
    }

    public String getReferringProviderShortName() {
        return referringProviderShortName;
    }


    /**
     * Declared here, after the methods, but they are still instance fields initialized to empty
     * strings when each object is built, including the one made by reset().
     */
    private String address1 = "";
    private String address2 = "";
    private String city = "";
    private String state = "";
    /**
     * The zip code is held in two parts, zip5 and zip4, each set and read on its own; nothing here
     * joins them.
     */
    private String zip5 = "";
    private String zip4 = "";

    public void setAddress1(String address1) {
        this.address1 = address1;
    }
    public void setAddress2(String address2) {
        this.address2 = address2;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public void setState(String state) {
        this.state = state;
    }
    public void setZip5(String zip5) {
        this.zip5 = zip5;
    }
    public void setZip4(String zip4) {
        this.zip4 = zip4;
    }
    public String getAddress1() {
        return address1;
    }
    public String getAddress2() {
        return address2;
    }
    public String getCity() {
        return city;
    }
    public String getState() {
        return state;
    }
    public String getZip5() {
        return zip5;
    }
    public String getZip4() {
        return zip4;
    }


    /**
     * Same replace-not-merge rule as the other map setters; the field stays null until this is
     * called.
     */
    public void setModifierMappedCptList(HashMap<String, ArrayList<ModifierList>> modifierMappedCptList) {
        this.modifierMappedCptList = modifierMappedCptList;
    }

    public HashMap<String, ArrayList<ModifierList>> getModifierMappedCptList() {
        return modifierMappedCptList;
    }

    /**
     * Starts as an empty list, so getIcdSearchResultList never returns null unless a caller passes
     * null to the setter.
     */
    private ArrayList<ICDsList> icdSearchResultList = new ArrayList<>();

    public void setIcdSearchResultList (ArrayList<ICDsList> icdSearchResultList) {
        this.icdSearchResultList = icdSearchResultList;
    }

    public ArrayList<ICDsList> getIcdSearchResultList() {
        return icdSearchResultList;
    }
}

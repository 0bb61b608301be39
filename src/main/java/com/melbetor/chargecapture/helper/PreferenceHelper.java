/*
 * Stores the logged-in user's session values and cached reference data in one private
 * SharedPreferences file named MyPrefs. Most keys have a setter and a matching getter. Every
 * method reopens the file from the Context it is given and keeps it in the sharedpreferences
 * field, so no setup call is needed and methods can be called in any order. Methods that write the
 * file save with apply, except make, which uses commit. Getters catch any exception and return 0,
 * false or the empty string instead. clearAllData overwrites many of the login and cached-list
 * keys with those same defaults.
 */
package com.melbetor.chargecapture.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.melbetor.chargecapture.Utilities.ICDsList;

import java.util.ArrayList;

public class PreferenceHelper {
    /**
     * Name of the single preferences file. Every method opens it in MODE_PRIVATE, so all keys
     * below live in one store that only this app can read.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * The text of each key is what is actually saved on the device. Changing a key's text leaves
     * values saved under the old text unreachable. A value's type is set by the put call that last
     * wrote it, and a getter must read it with that same type, or SharedPreferences throws
     * ClassCastException.
     */
    public static final String USERID = "userId";
    public static final String PROVIDERID = "providerId";
    public static final String USER_NAME = "userName";
    public static final String USER_PASSWORD = "userPassword";
    public static final String AUTHENTICATION_ID = "autheticationId";
    /**
     * The patient, facility and ICD/CPT list versions are saved as Strings by their setters and
     * read back with getString.
     */
    public static final String PATIENT_LIST_VERSION = "patientListVersion";
    public static final String FACILITY_LIST_VERSION = "facilityListVersion";
    public static final String ICD_CPT_LIST_VERSION = "cptIcdListVersion";
    public static final String PATIENT_LIST_DATA = "patientListData";
    public static final String FACILITY_LIST_DATA = "facilityListData";
    public static final String ICD_CPT_LIST_DATA = "cptIcdListData";
    public static final String LOGIN_RESPONSE_DATA = "loginResponseData";
    public static final String APP_LOGIN_VERSION_CODE = "appLoginVersionCode";
    public static final String PASSCODE = "passcode";
    public static final String DEFAULT_FACILITY = "defaultFacility";
    public static final String IS_FACILITY_SET = "isFacilitySet";
    /**
     * The default facility id is saved as an int, while the selected facility id under
     * SELECTED_FACILITY_ID is saved as a String.
     */
    public static final String DEFAULT_FACILITY_ID = "defaultFacilityId";
    public static final String PRACTICE_ID = "practiceId";
    public static final String EMAIL_ID = "emailId";
    public static final String USER_LNAME = "userLastName";
    public static final String USER_FNAME = "userFIrstName";
    public static final String USER_MNAME = "userMIddleName";
    public static final String DEVICE_ID = "deviceId";
    public static final String SELECTED_FACILITY_ID = "selectedFacilityId";
    public static final String SELECTED_FACILITY_NAME = "selectedFacilityName";
    public static final String CPT_VERSION_ID = "cptVersionId";
    public static final String MODIFIER_VERSION_ID = "modifierVersionId";
    public static final String STATE_VERSION_ID = "stateVersionId";
    public static final String APPLICATION_DATA = "applicationData";
    public static final String STATE_LIST = "stateList";
    public static final String MODIFIER_LIST = "modifierList";
    /**
     * The CPT count is saved as a String, not a number, so callers must parse it themselves.
     */
    public static final String CPT_COUNT = "cptCount";
    /**
     * The sort option is saved as an int and reads back as 0 until setDefaultSortingOption has
     * stored a value.
     */
    public static final String SORT_OPTION = "sortOption";
    public static final String DOCUMENT_CATEGORY = "documentCategory";
    public int userType;
    /**
     * Every method that uses this field assigns it from context.getSharedPreferences first, so no
     * method depends on a value left from an earlier call.
     */
    SharedPreferences sharedpreferences;
    private Object authenticationId;
    private int defaultSortingOption;
    private String selectedFacilityId;
    /**
     * Kept only in this object's memory. No method here writes it to the preferences file, so it
     * is lost when this instance is discarded.
     */
    private ArrayList<ICDsList> searchedICDsList;
    /**
     * Saved as one String under this key by setReferringProviderList and read back by
     * getReferringProviderList.
     */
    public static final String REFERRING_PROVIDER_LIST = "referringProviderList";


    /**
     * Writes five login values through one editor, so they are saved together in a single commit
     * rather than as separate writes. The provider id, names, practice id and other keys are left
     * unchanged.
     */
    public void make(Context context, int id, String userName, String password, String authenticationId, String deviceId) {

        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(USERID, id);
        editor.putString(USER_NAME, userName);
        editor.putString(USER_PASSWORD, password);
        editor.putString(AUTHENTICATION_ID, authenticationId);
        editor.putString(DEVICE_ID, deviceId);
        // commit writes to disk before it returns, on the calling thread. The single-key setters
        // instead use apply, which updates the in-memory values at once and writes to disk in the
        // background.
        editor.commit();
    }

    public int getUserID(Context context){
        int id=0;
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns 0 if no id has been stored. It also returns 0 if reading fails; for example,
            // a null context throws NullPointerException inside the try, and the catch leaves id
            // at 0.
            id=sharedpreferences.getInt(USERID,0);
        }catch(Exception e){

        }
        return id;
    }

    /**
     * The provider id is written only by setProviderId and reset to 0 by clearAllData. make does
     * not store it, so it reads 0 after make alone.
     */
    public int getProviderID(Context context) {
        int id = 0;
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            id = sharedpreferences.getInt(PROVIDERID, 0);
        } catch (Exception e) {

        }
        return id;
    }

    public String getUserName(Context context) {
        String userName = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when no name has been stored or when the read throws.
            userName = sharedpreferences.getString(USER_NAME, "");
        } catch (Exception e) {

        }
        return userName;
    }

    /**
     * Resets the session by writing zero, empty-string or default values over existing keys
     * instead of removing them. The getters therefore return 0, false or "" afterwards. These keys
     * are not written here and keep their values: DEVICE_ID, CPT_VERSION_ID, MODIFIER_VERSION_ID,
     * STATE_VERSION_ID, APPLICATION_DATA, STATE_LIST, MODIFIER_LIST, CPT_COUNT, SORT_OPTION,
     * DOCUMENT_CATEGORY and REFERRING_PROVIDER_LIST.
     */
    public void clearAllData(Context context) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(USERID, 0);
        editor.putInt(PATIENT_LIST_VERSION, 0);
        editor.putInt(FACILITY_LIST_VERSION, 0);
        editor.putInt(ICD_CPT_LIST_VERSION, 0);
        editor.putString(USER_NAME, "");
        editor.putString(USER_PASSWORD, "");
        editor.putInt(PROVIDERID, 0);
        editor.putString(AUTHENTICATION_ID, "");
        editor.putString(PATIENT_LIST_VERSION, "");
        editor.putString(FACILITY_LIST_VERSION, "");
        editor.putString(ICD_CPT_LIST_VERSION, "");
        editor.putString(FACILITY_LIST_DATA, "");
        editor.putString(PATIENT_LIST_DATA, "");
        editor.putString(ICD_CPT_LIST_DATA, "");
        editor.putString(LOGIN_RESPONSE_DATA, "");
        editor.putInt(APP_LOGIN_VERSION_CODE, 0);
        editor.putString(PASSCODE, "");
        editor.putString(DEFAULT_FACILITY, "");
        editor.putString(IS_FACILITY_SET, "");
        editor.putInt(DEFAULT_FACILITY_ID, 0);
        editor.putInt(PRACTICE_ID, 0);
        editor.putString(EMAIL_ID,"");
        editor.putString(USER_LNAME,"");
        editor.putString(USER_FNAME, "");
        editor.putString(USER_MNAME, "");
        editor.putString(SELECTED_FACILITY_ID, "");
        editor.putString(SELECTED_FACILITY_NAME, "");

        // All the puts above are applied as one batch. apply returns at once and saves to disk in
        // the background.
        editor.apply();
    }

    public void setUserName(Context context, String userName) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Changes only the user name; the other login values stored by make stay as they were.
        editor.putString(USER_NAME, userName);
        editor.apply();
    }

    /**
     * Set the logged in user id.
     *
     * @param context
     * @param userId
     */
    public void setUserId(Context context, int userId) {
        // Opens the file here instead of relying on the field, so this works even as the first
        // call on a new instance.
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(USERID, userId);
        editor.apply();
    }

    /**
     * Set the logged in provider id.
     *
     * @param context
     * @param providerId
     */
    public void setProviderId(Context context, int providerId) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The provider id is stored separately from the user id; a getProviderID call made before
        // this returns 0.
        editor.putInt(PROVIDERID, providerId);
        editor.apply();
    }


    /**
     * Set the user password.
     *
     * @param context
     * @param userpassword
     */
    public void setUserPassword(Context context, String userpassword) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The password is stored exactly as passed, replacing any value written by make, and
        // getUserPassword returns it unchanged.
        editor.putString(USER_PASSWORD, userpassword);
        editor.apply();
    }


    public String getUserPassword(Context context) {
        String userPassword = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string if no password has been stored or the read throws.
            userPassword = sharedpreferences.getString(USER_PASSWORD, "");
        } catch (Exception e) {

        }
        return userPassword;
    }

    /**
     * Set the users authentication id.
     *
     * @param context
     * @param authId
     */
    public void setAuthenticationId(Context context, String authId) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Replaces the authentication id that make stored. clearAllData sets it back to the empty
        // string.
        editor.putString(AUTHENTICATION_ID, authId);
        editor.apply();
    }

    /**
     * Returns the authentication id.
     *
     * @param context
     * @return returns the authentication string.
     */
    public String getAuthenticationId(Context context) {
        String id = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string both when nothing is stored and when the read fails, so
            // callers cannot tell the two cases apart.
            id = sharedpreferences.getString(AUTHENTICATION_ID, "");
        } catch (Exception e) {

        }
        return id;
    }

    /**
     * Set the device id of the current device.
     *
     * @param context
     * @param deviceId
     */
    public void setDeviceId(Context context, String deviceId) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The device id is not written by clearAllData, so it keeps its value after the session is
        // cleared.
        editor.putString(DEVICE_ID, deviceId);
        editor.apply();
    }


    /**
     * Get the device id of the current device.
     * @param context
     * @return
     */
    public String getDeviceId(Context context) {
        String deviceId = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until make or setDeviceId has stored a value.
            deviceId = sharedpreferences.getString(DEVICE_ID, "");
        } catch (Exception e) {

        }
        return deviceId;
    }

    /**
     * Set the version of the patient list of the logged provider.
     *
     * @param context
     * @param version
     */
    public void setPatientListVersion(Context context, String version) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The version is kept as a String. For example, setPatientListVersion(ctx, "3") reads back
        // as "3", and before any call the getter returns "".
        editor.putString(PATIENT_LIST_VERSION, version);
        editor.apply();
    }

    /**
     * Get the version of the patient list for the logged provider.
     *
     * @param context
     * @return
     */
    public String getPatientListVersion(Context context) {
        String version = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Reads with getString, to match the String that setPatientListVersion writes.
            version = sharedpreferences.getString(PATIENT_LIST_VERSION, "");
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * Set the version of the facility list for the logged provider.
     *
     * @param context
     * @param version
     */
    public void setFacilityListVersion(Context context, String version) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Saved as a String under FACILITY_LIST_VERSION, the same key that clearAllData resets to
        // the empty string.
        editor.putString(FACILITY_LIST_VERSION, version);
        editor.apply();
    }

    /**
     * Get the version of the facility list for the logged provider.
     *
     * @param context
     * @return
     */
    public String getFacilityListVersion(Context context) {
        String version = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when the version has not been stored or the read fails.
            version = sharedpreferences.getString(FACILITY_LIST_VERSION, "");
        } catch (Exception e) {

        }
        return version;
    }


    /**
     * Set the facility list data for the provider, to the shared preference.
     *
     * @param context
     * @param FacilityListData
     */
    public void setFacilityListData(Context context, String FacilityListData) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The whole facility list is saved as one String. Building it and parsing it back are up
        // to the caller.
        editor.putString(FACILITY_LIST_DATA, FacilityListData);
        editor.apply();
    }

    /**
     * Get the list of facility of the logged provider.
     *
     * @param context
     * @return
     */
    public String getFacilityListData(Context context) {
        String facilityListData = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the stored String as it was saved, or the empty string if none was saved.
            facilityListData = sharedpreferences.getString(FACILITY_LIST_DATA, "");
        } catch (Exception e) {

        }
        return facilityListData;
    }


    /**
     * Set the ICD and CPT list data for the provider, to the shared preference .
     *
     * @param context
     * @param IcdCptListData
     */
    public void setIcdCptListData(Context context, String IcdCptListData) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The ICD and CPT data is saved as a single String under ICD_CPT_LIST_DATA, replacing any
        // earlier value.
        editor.putString(ICD_CPT_LIST_DATA, IcdCptListData);
        editor.apply();
    }

    /**
     * Get the the ICD and CPT list data for the provider from the shared preference .
     *
     * @param context
     * @return
     */
    public String getIcdCptListData(Context context) {
        String icdCptListData = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until setIcdCptListData has run, and again after
            // clearAllData.
            icdCptListData = sharedpreferences.getString(ICD_CPT_LIST_DATA, "");
        } catch (Exception e) {

        }
        return icdCptListData;
    }


    /**
     * Set the patient list for the provider, to the shared preference.
     *
     * @param context
     * @param patientListData
     */
    public void setPatientListData(Context context, String patientListData) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The patient list is saved as one String, which replaces the previous value rather than
        // being merged with it.
        editor.putString(PATIENT_LIST_DATA, patientListData);
        editor.apply();
    }

    /**
     * Get the patients list for the provider from the shared preference.
     *
     * @param context
     * @return
     */
    public String getPatientListData(Context context) {
        String patientListData = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the saved String, or the empty string if the read throws, for example on a
            // null context.
            patientListData = sharedpreferences.getString(PATIENT_LIST_DATA, "");
        } catch (Exception e) {

        }
        return patientListData;
    }

    /**
     * Set the login response json string, to the shared preference.
     *
     * @param context
     * @param loginResponseData
     */
    public void setLoginResponseData(Context context, String loginResponseData) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The login response is saved as one String and is parsed by whoever reads it back.
        editor.putString(LOGIN_RESPONSE_DATA, loginResponseData);
        editor.apply();
    }

    /**
     * Returns the login response json string from the shared preference.
     *
     * @param context
     * @return
     */
    public String getLoginResponseData(Context context) {
        String loginResponseData = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until setLoginResponseData has stored a value, and again
            // after clearAllData.
            loginResponseData = sharedpreferences.getString(LOGIN_RESPONSE_DATA, "");
        } catch (Exception e) {

        }
        return loginResponseData;
    }

    /**
     * Set the application version code.
     *
     * @param context
     * @param appVersionCode
     */
    public void setAppVersionCode(Context context, int appVersionCode) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Written as an int. It must be read with getInt, as getAppVersionCode does.
        editor.putInt(APP_LOGIN_VERSION_CODE, appVersionCode);
        // Saved with apply; clearAllData resets this key to 0.
        editor.apply();
    }

    /**
     * Returns the application version code.
     *
     * @param context
     * @return
     */
    public int getAppVersionCode(Context context) {
        // Reads back the value written by setAppVersionCode(Context, int). It returns the stored
        // code, or 0 when unset or unreadable.
        int appVersionCode = 0;
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            appVersionCode = sharedpreferences.getInt(APP_LOGIN_VERSION_CODE, 0);
        } catch (Exception e) {

        }
        return appVersionCode;
    }


    /**
     * Set the passcode, to the shared preference.
     *
     * @param context
     * @param passCode
     */
    public void setPassCode(Context context, String passCode) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The passcode is stored as passed; clearAllData resets it to the empty string.
        editor.putString(PASSCODE, passCode);
        editor.apply();
    }

    /**
     * Return the passcode from the shared preference.
     *
     * @param context
     * @return
     */
    public String getPassCode(Context context) {
        String passCode = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when no passcode has been stored or the read throws.
            passCode = sharedpreferences.getString(PASSCODE, "");
        } catch (Exception e) {

        }
        return passCode;
    }

    /**
     * Set the default facility of the logged provider.
     * @param context
     * @param defaultFacility
     */
    public void setDefaultFacility(Context context, String defaultFacility) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Saves the facility as a String, separately from its int id under DEFAULT_FACILITY_ID;
        // the two are set by separate calls.
        editor.putString(DEFAULT_FACILITY, defaultFacility);
        editor.apply();
    }


    /**
     * Returns the default facility of the logged provider.
     * @param context
     * @return
     */
    public String getDefaultFacility(Context context) {
        String defaultFacility = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when no default facility has been stored.
            defaultFacility = sharedpreferences.getString(DEFAULT_FACILITY, "");
        } catch (Exception e) {

        }
        return defaultFacility;
    }

    /**
     * Set true if facility have been set, else false.
     * @param context
     * @param isFacilitySet
     */
    public void setIsFacilitySet(Context context, boolean isFacilitySet) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Written with putBoolean, so getIsFacilitySet reads it with getBoolean.
        editor.putBoolean(IS_FACILITY_SET, isFacilitySet);
        editor.apply();
    }

    /**
     * Returns true if facility have been set, else false.
     * @param context
     * @return
     */
    public boolean getIsFacilitySet(Context context) {
        boolean isFacilitySet = false;
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // If the value stored under this key is not a boolean, getBoolean throws
            // ClassCastException. The catch absorbs it, and false is returned.
            isFacilitySet = sharedpreferences.getBoolean(IS_FACILITY_SET, false);
        } catch (Exception e) {

        }
        return isFacilitySet;
    }


    /**
     * Set the default facility id of the logged provider.
     * @param context
     * @param defaultFacilityId
     */
    public void setDefaultFacilityId(Context context, int defaultFacilityId) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Saved as an int; the default facility name is saved separately by setDefaultFacility.
        editor.putInt(DEFAULT_FACILITY_ID, defaultFacilityId);
        editor.apply();
    }

    /**
     * Returns the default facility id of the logged provider.
     * @param context
     * @return
     */
    public int getDefaultFacilityId(Context context) {

        int defaultFacilityId = 0;
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns 0 when no id has been stored or when the read fails.
            defaultFacilityId = sharedpreferences.getInt(DEFAULT_FACILITY_ID, 0);
        } catch (Exception e) {

        }
        return defaultFacilityId;
    }

    /**
     * Set the ICD and CPT list version.
     * @param context
     * @param ICDCPTListVersion
     */
    public void setICDCPTListVersion(Context context , String ICDCPTListVersion){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Uses the same key that clearAllData resets, so the version reads as the empty string
        // after a clear.
        editor.putString( ICD_CPT_LIST_VERSION, ICDCPTListVersion );
        editor.apply();
    }

    public String getICDCPTListVersion(Context context){
        String versions = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until setICDCPTListVersion has run.
            versions = sharedpreferences.getString(ICD_CPT_LIST_VERSION, "");
        }catch(Exception e){

        }
        return versions;
    }

    /**
     * Set the practice id of the provider.
     * @param context
     * @param practiceId
     */
    public void setPracticeId(Context context , int practiceId){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedpreferences.edit();
        // Saved as an int; clearAllData resets it to 0.
        editor.putInt( PRACTICE_ID , practiceId );
        editor.apply();
    }

    /**
     * Returns the practice id for the logged provider.
     * @param context
     * @return
     */
    public int getPracticeId(Context context){
        int practiceId = 0;
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns 0 when no practice id has been stored or the read throws.
            practiceId = sharedpreferences.getInt(PRACTICE_ID, 0);
        }catch (Exception e){

        }
        return practiceId;
    }

    public void setEmailId(Context context , String emailId){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Saved as a String under EMAIL_ID; clearAllData resets it to the empty string.
        editor.putString( EMAIL_ID , emailId );
        editor.apply();
    }

    public String getEmailId(Context context){
        String emailId = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when no email has been stored.
            emailId =  sharedpreferences.getString(EMAIL_ID , "" );
        }catch (Exception e){

        }
        return emailId;
    }

    public void setUserFname (Context context , String fname){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Each of the three name parts has its own setter and key, so setting the first name does
        // not touch the last or middle name.
        editor.putString( USER_FNAME , fname );
        editor.apply();
    }

    public void setUserLname (Context context , String lName){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Stores only the last name, under USER_LNAME.
        editor.putString( USER_LNAME , lName );
        editor.apply();
    }

    public void setUserMname (Context context , String mName){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Stores only the middle name, under USER_MNAME.
        editor.putString( USER_MNAME , mName );
        editor.apply();
    }

    public String getUserFname(Context context){
        String fname = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until setUserFname has stored a value.
            fname = sharedpreferences.getString(USER_FNAME, "");
        }catch(Exception e){

        }
        return fname;
    }

    public String getUserLname(Context context){
        String lName = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when no last name has been stored or the read throws.
            lName = sharedpreferences.getString(USER_LNAME, "");
        }catch(Exception e){

        }
        return lName;
    }

    public String getUserMname(Context context){
        String mName = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when no middle name has been stored.
            mName = sharedpreferences.getString(USER_MNAME, "");
        }catch(Exception e){

        }
        return mName;
    }

    public void setSelectedFacilityId(Context context , String facilityId){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The facility id is saved as a String here. For example, setSelectedFacilityId(ctx, "12")
        // reads back as "12", not as the int 12.
        editor.putString( SELECTED_FACILITY_ID , facilityId );
        editor.apply();
    }

    public void setSelectedFacilityName(Context context , String facilityName){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Saved separately from the selected facility id; callers set both to keep them matched.
        editor.putString( SELECTED_FACILITY_NAME , facilityName );
        editor.apply();
    }

    public String getSelectedFacilityId(Context context){
        String fId = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until an id has been selected, and again after
            // clearAllData.
            fId =  sharedpreferences.getString(SELECTED_FACILITY_ID , "" );
        }catch (Exception e){

        }
        return fId;
    }

    public String getSelectedFacilityName(Context context){
        String fName = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until setSelectedFacilityName has run.
            fName =  sharedpreferences.getString(SELECTED_FACILITY_NAME , "" );
        }catch (Exception e){

        }
        return fName;
    }

    public void setReferringProviderList(Context context , String referringProviderList){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The list is saved as one String. clearAllData does not write this key, so the list
        // survives a clear.
        editor.putString( REFERRING_PROVIDER_LIST , referringProviderList );
        editor.apply();
    }

    public String getReferringProviderList(Context context){
        String referringProviderList = "";
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until setReferringProviderList has stored a value.
            referringProviderList = sharedpreferences.getString(REFERRING_PROVIDER_LIST, "");
        }catch(Exception e){

        }
        return referringProviderList;
    }

    public void setSearchedICDsList(ArrayList<ICDsList> searchedICDsList) {
        // Keeps a reference to the caller's list in this instance only; the preferences file is
        // not changed.
        this.searchedICDsList = searchedICDsList;
    }

    public void setCptVersionId(Context context ,String versionId){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Saved as a String; clearAllData does not write this key.
        editor.putString( CPT_VERSION_ID , versionId );
        editor.apply();
    }

    public  String getCptVersionId(Context context){
        String versionId = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until setCptVersionId has run.
            versionId =  sharedpreferences.getString(CPT_VERSION_ID , "" );
        }catch (Exception e){

        }
        return versionId;
    }

    public void setModifierVersionId(Context context ,String versionId){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The modifier version is kept as a String and is not reset by clearAllData.
        editor.putString( MODIFIER_VERSION_ID , versionId );
        editor.apply();
    }

    public  String getModifierVersionId(Context context){
        String versionId = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when no modifier version has been stored.
            versionId =  sharedpreferences.getString(MODIFIER_VERSION_ID , "" );
        }catch (Exception e){

        }
        return versionId;
    }


    public void setStateVersionId(Context context ,String versionId){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The state version is kept as a String and is not reset by clearAllData.
        editor.putString( STATE_VERSION_ID , versionId );
        editor.apply();
    }

    public  String getStateVersionId(Context context){
        String versionId = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when no state version has been stored.
            versionId =  sharedpreferences.getString(STATE_VERSION_ID , "" );
        }catch (Exception e){

        }
        return versionId;
    }


    public void setAppData(Context context ,String appData){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The application data is saved as one String and is not reset by clearAllData.
        editor.putString( APPLICATION_DATA , appData );
        editor.apply();
    }

    public  String getAppData(Context context){
        String appData = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until setAppData has stored a value.
            appData =  sharedpreferences.getString(APPLICATION_DATA , "" );
        }catch (Exception e){

        }
        return appData;
    }


    public void setStateList(Context context ,String  stateList){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The state list is saved as one String and survives clearAllData.
        editor.putString( STATE_LIST , stateList );
        editor.apply();
    }

    public  String getStateList(Context context){
        String stateList = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when no state list has been stored.
            stateList =  sharedpreferences.getString(STATE_LIST , "" );
        }catch (Exception e){

        }
        return stateList;
    }

    public void setModifierList(Context context , String modifierList){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The modifier list is saved as one String and survives clearAllData.
        editor.putString( MODIFIER_LIST , modifierList );
        editor.apply();
    }

    public  String getModifierList(Context context){
        String modifiersList = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string when no modifier list has been stored.
            modifiersList =  sharedpreferences.getString(MODIFIER_LIST , "" );
        }catch (Exception e){

        }
        return modifiersList;
    }

    public void setCptCount(Context context , String cptCount){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The count is stored as passed. For example, "5" reads back as the String "5", which
        // callers must convert to a number.
        editor.putString( CPT_COUNT , cptCount );
        editor.apply();
    }

    public  String getCptCount(Context context){
        String cptCount = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string, not "0", before any count has been stored.
            cptCount =  sharedpreferences.getString(CPT_COUNT , "" );
        }catch (Exception e){

        }
        return cptCount;
    }

    public int getDefaultSortingOption(Context context) {
        int sortOptions = 0;
        try {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns 0 both when no option has been stored and when the read fails.
            sortOptions = sharedpreferences.getInt(SORT_OPTION, 0);
        } catch (Exception e) {

        }
        return sortOptions;
    }

    public void setDefaultSortingOption(Context context, int defaultSortingOption) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Saved as an int under SORT_OPTION and not reset by clearAllData.
        editor.putInt(SORT_OPTION, defaultSortingOption);
        editor.apply();
    }

    public void setDocumentCategories(Context context , String documentsList){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The document categories are saved as one String and survive clearAllData.
        editor.putString( DOCUMENT_CATEGORY , documentsList );
        editor.apply();
    }

    public  String getDocumentCategories(Context context){
        String documentsList = "";
        try{
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Returns the empty string until setDocumentCategories has stored a value.
            documentsList =  sharedpreferences.getString(DOCUMENT_CATEGORY , "" );
        }catch (Exception e){

        }
        return documentsList;
    }
}

/*
 * Shows and edits the current patient's profile for charge capture: name, date of birth and
 * gender, account number, photo, admit date, date of service (DOS), referring provider and payment
 * responsibility. The fragment reads from and writes back to a SinglePatient object taken from the
 * Application, so other screens see the same edits. onCreateView fills fields and views, parses
 * the referring provider list from stored preference JSON, and wires click and text listeners.
 * UpdatePatientDetails refreshes the same views later and needs onCreateView to have run first.
 * Tapping add ICD validates the referring provider, DOS and responsibility before opening
 * SearchIcdActivity.
 */
package com.melbetor.chargecapture.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.SearchIcdActivity;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientProfileFragment extends Fragment
{
    Activity activity;
    Context mContext;
    PreferenceHelper helper;
    /**
     * Application object cast to SinglePatient; it holds the patient state that this fragment both
     * reads and updates.
     */
    SinglePatient singlePatient;
    /**
     * The three responsibility_* views act as one segmented selector: the chosen one gets a
     * "_fill" background and white text, the other two get outline backgrounds and primary-colour
     * text.
     */
    TextView patient_name_t,dob_gender_t,acc_no_t, responsibility_none,responsibility_self_pay,responsibility_insured;
    EditText admit_date_et,dos_date_et;
    AutoCompleteTextView referring_provider_et;
    ImageView patient_profile_pic;
    /**
     * Working copies of the patient fields, kept in the MM/dd/yyyy text form used by the date
     * fields; responsibility is one of "None", "Self Pay", "Insured" or empty.
     */
    String responsibility = "", patientName ="", firstName ="", lastName ="", middleName ="", dob = "",gender = "", acc_no = "", admit_date ="", dos = "",
            referring_provider = "", isSelfPay ="", isInsured ="",profile_image_tag = "", encodeStringPatientProfilePic = "",patientListResponse;
    /**
     * Objects carrying "name" and "id" from the stored patient list response; kept so typed names
     * can later be matched back to ids.
     */
    JSONArray ReferringProvidersList = new JSONArray();
    /**
     * Provider names in list order, used only as the autocomplete adapter's data.
     */
    String referringProviderList[];
    /**
     * DOS split on "/" as [month, day, year] strings; the DOS picker parses these to choose its
     * opening date.
     */
    String seperatedDos[] = new String[3];
    /**
     * Admit date split the same way as [month, day, year], read by the admit date picker.
     */
    String seperatedAdmitDate[] = new String[3];
    /**
     * Id of the last provider whose name matched exactly in setReferringProviderId.
     */
    int referringProviderId = 0;
    /**
     * Written by ValidatePatientDetails and read by the add ICD handler; a false value stops the
     * flow there.
     */
    boolean isReferringProviderValid = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_patient_profile, container, false);

        // The activity, context and SinglePatient must be set before the fields below are read,
        // since every later step goes through them.
        activity = this.getActivity();
        mContext = getContext();
        helper = new PreferenceHelper();
        singlePatient = (SinglePatient) activity.getApplication();

        // Copies the stored patient fields into the working strings; dos and referring_provider
        // are overwritten again further down.
        this.encodeStringPatientProfilePic = singlePatient.getProfileImage();
        this.profile_image_tag = singlePatient.getProfileImageUrl();
        this.firstName = singlePatient.getFirstName();
        this.lastName = singlePatient.getLastName();
        this.middleName = singlePatient.getMiddleName();
        this.patientName = singlePatient.getName();
        this.dob = singlePatient.getDOB();
        this.gender = singlePatient.getGender();
        this.acc_no = singlePatient.getAccNo();
        this.admit_date = singlePatient.getAdmitDate();
        this.dos = singlePatient.getDOS();
        this.isSelfPay = singlePatient.getIsSelfPay();

        try
        {
            this.referring_provider = "";
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        String patientType = singlePatient.getPatientType();
        // Raw JSON text saved earlier by PreferenceHelper; the referring provider list is parsed
        // from it below.
        patientListResponse = helper.getPatientListData(mContext);

        patient_profile_pic = (ImageView)rootView.findViewById(R.id.patient_profile_pic) ;
        patient_name_t = (TextView)rootView.findViewById(R.id.patient_name);
        dob_gender_t = (TextView)rootView.findViewById(R.id.dob_gender);
        acc_no_t = (TextView)rootView.findViewById(R.id.acc_no);
        admit_date_et = (EditText) rootView.findViewById(R.id.admit_date);
        dos_date_et = (EditText) rootView.findViewById(R.id.dos_date);
        referring_provider_et = (AutoCompleteTextView)rootView.findViewById(R.id.referring_provider);
        System.out.println("profile_image_tag >>> "+profile_image_tag);
        // Photo source in order of preference: a Base64 image string, then an image URL loaded by
        // Picasso, then the bundled avatar drawable.
        if (encodeStringPatientProfilePic != null && !encodeStringPatientProfilePic.equals("") && encodeStringPatientProfilePic.length()>0)
        {
            // Base64.DEFAULT accepts standard Base64 text with line breaks; the bytes are decoded
            // straight into a Bitmap.
            byte[] decodedBytes = Base64.decode(encodeStringPatientProfilePic, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            patient_profile_pic.setImageBitmap(decodedBitmap);
        }
        else
        {
            if (profile_image_tag != null && !profile_image_tag.equals("") && profile_image_tag.length()>0)
            {
                // With only a URL to load from, the stored Base64 image is reset to empty in
                // SinglePatient, so the URL branch is also taken next time.
                encodeStringPatientProfilePic = "";
                singlePatient.setProfileImage(encodeStringPatientProfilePic);
                Picasso.with(mContext)
                        .load(profile_image_tag)
                        .placeholder(getResources().getDrawable(R.drawable.user_avatar))
                        .into(patient_profile_pic);
                // The background is cleared so the avatar background does not show behind the
                // image Picasso loads.
                patient_profile_pic.setBackgroundDrawable(null);
            }
            else
            {
                // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                // the deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    patient_profile_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_avatar));
                else
                    patient_profile_pic.setBackground( getResources().getDrawable(R.drawable.user_avatar));
            }
        }

        // Fetch referring Providers
        try
        {
            JSONObject patientListResponseJsonObject = new JSONObject(patientListResponse);
            int status = patientListResponseJsonObject.getInt("status");
            // The list is read only when "status" is 0; any other status leaves the autocomplete
            // with no adapter.
            if(status == 0)
            {
                ReferringProvidersList = patientListResponseJsonObject.getJSONArray("ReferringProvidersList");
                if(ReferringProvidersList != null && ReferringProvidersList.length()>0)
                {
                    referringProviderList = new String[ReferringProvidersList.length()];
                    // Names are copied by index, so referringProviderList[i] and
                    // ReferringProvidersList[i] describe the same provider.
                    for(int i = 0; i < ReferringProvidersList.length(); i++)
                    {
                        JSONObject ReferringProvidersListJsonObject = ReferringProvidersList.getJSONObject(i);
                        referringProviderList[i] = ReferringProvidersListJsonObject.getString("name");
                    }
                }

                ArrayAdapter adapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_1, referringProviderList);
                referring_provider_et.setAdapter(adapter);
            }
        }
        catch (Exception e)
        {
            // A parse error or missing key is only printed; the screen still opens with a plain
            // text field and no suggestions.
            e.printStackTrace();
        }

        // Set Current Date as DOS
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = df.format(c.getTime());

        // DOS always starts as today's date, replacing the value read from getDOS() above, and is
        // saved back to SinglePatient.
        dos = formattedDate;
        if(dos != null && dos.length()>0)
        {
            seperatedDos = dos.split("/");
            singlePatient.setDOS(dos);
        }
        else
        {
            singlePatient.setDOS(formattedDate);
            seperatedDos = formattedDate.split("/");
        }

        // Falls back to "last first middle" joined with spaces when no full name is stored.
        if(patientName != null && patientName.length()>0)
            patient_name_t.setText(patientName);
        else
            patient_name_t.setText(lastName+" "+firstName+" "+middleName);

        dob_gender_t.setText(dob +" - "+gender);

        // The account line is hidden completely when no account number is present.
        if(acc_no != null && acc_no.length()>0)
        {
            acc_no_t.setVisibility(View.VISIBLE);
            acc_no_t.setText("Acc No : "+acc_no);
        }
        else
            acc_no_t.setVisibility(View.GONE);

        // A "NEW" patient takes today's DOS as its admit date; other patients keep their stored
        // admit date.
        if(patientType != null && patientType.equals("NEW"))
        {
            admit_date = dos;
            admit_date_et.setText(admit_date);
        }
        else
            admit_date_et.setText(admit_date);

        // An empty admit date falls back to today, so seperatedAdmitDate always holds three parts
        // for the picker to parse.
        if(admit_date != null && admit_date.length()>0)
        {
            seperatedAdmitDate = admit_date.split("/");
        }
        else
        {
            admit_date = formattedDate;
            seperatedAdmitDate = formattedDate.split("/");
        }

        // Written back so SinglePatient matches what the field shows, including any fallback to
        // today.
        singlePatient.setAdmitDate(admit_date);

        // Prints the admit date reordered as year-month-day from the split parts.
        System.out.println("setAdmitDate > "+seperatedAdmitDate[2]+"-"+seperatedAdmitDate[0]+"-"+seperatedAdmitDate[1]);

        dos_date_et.setText(dos);

        // referring_provider is always empty at this point, so the field starts blank; the cursor
        // goes to the end of the text.
        referring_provider_et.setText(referring_provider);
        if(referring_provider != null )
            referring_provider_et.setSelection(referring_provider.length());

        responsibility_none  = (TextView)rootView.findViewById(R.id.responsibility_none);
        responsibility_self_pay = (TextView)rootView.findViewById(R.id.responsibility_self_pay);
        responsibility_insured = (TextView)rootView.findViewById(R.id.responsibility_insured);
        TextView add_icd = (TextView)rootView.findViewById(R.id.add_icd);

        // One shared listener serves the responsibility buttons, add ICD and both date fields; it
        // branches on the view id.
        responsibility_none.setOnClickListener(myClickhandler);
        responsibility_self_pay.setOnClickListener(myClickhandler);
        responsibility_insured.setOnClickListener(myClickhandler);

        add_icd.setOnClickListener(myClickhandler);
        admit_date_et.setOnClickListener(myClickhandler);
        dos_date_et.setOnClickListener(myClickhandler);

        // Revalidates the referring provider on every edit, so isReferringProviderValid stays
        // current as the user types.
        referring_provider_et.addTextChangedListener(new MyTextWatcher(referring_provider_et));

        // Highlights the responsibility button that matches the stored self-pay and insurance
        // values.
        CheckSelfPay();

        return rootView;
    }

    /**
     * Reads the DOS field into dos; an empty or blank value sets an inline error and shows a
     * toast, and the result is false.
     */
    private boolean ValidateDOS()
    {
        dos = dos_date_et.getText().toString().trim();
        if (dos.length() > 0 && !dos.equals("") && !dos.isEmpty())
        {
            dos_date_et.setError(null);
            return true;
        }
        else
        {
            dos_date_et.setError("DOS can't be empty");
            ShowToastMsg("DOS can't be empty");
            return false;
        }
    }
    /**
     * Copies the trimmed admit date text into admit_date and always returns true, so the admit
     * date never stops the add ICD flow.
     */
    private boolean ValidateAdmitDate()
    {
        admit_date = admit_date_et.getText().toString().trim();
        return true;
    }
    View.OnClickListener myClickhandler = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Each responsibility case writes the self-pay flag, the insurance category and the
            // responsibility label to SinglePatient together, then restyles all three buttons.
            switch(v.getId())
            {
                case R.id.dos_date:
                    showDosPickDialog();
                    break;

                case R.id.admit_date:
                    showAdmitDatePickDialog();
                    break;

                case R.id.responsibility_none:
                    // "None" is stored as self-pay "No" with an empty insurance category, the same
                    // pair CheckSelfPay maps back to "None".
                    singlePatient.setIsSelfPay("No");
                    singlePatient.setInsuranceCategory("");
                    responsibility = "None";
                    singlePatient.setResponsibility(responsibility);

                    responsibility_none.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_left_rect_bg_fill));
                    responsibility_none.setTextColor(getResources().getColor(R.color.white));

                    responsibility_self_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bottom_line));
                    responsibility_self_pay.setTextColor(getResources().getColor(R.color.colorPrimary));

                    responsibility_insured.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_right_rect_bg));
                    responsibility_insured.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;

                case R.id.responsibility_self_pay:
                    responsibility = "Self Pay";
                    singlePatient.setIsSelfPay("Yes");
                    singlePatient.setInsuranceCategory("");
                    singlePatient.setResponsibility(responsibility);

                    responsibility_none.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_left_rect_bg));
                    responsibility_none.setTextColor(getResources().getColor(R.color.colorPrimary));

                    responsibility_self_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bottom_line_fill));
                    responsibility_self_pay.setTextColor(getResources().getColor(R.color.white));

                    responsibility_insured.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_right_rect_bg));
                    responsibility_insured.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;

                case R.id.responsibility_insured:
                    responsibility = "Insured";
                    // "Insured" is stored as self-pay "No" with insurance category "Insured";
                    // CheckSelfPay treats any non-empty category as insured.
                    singlePatient.setIsSelfPay("No");
                    singlePatient.setInsuranceCategory("Insured");
                    singlePatient.setResponsibility(responsibility);

                    responsibility_none.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_left_rect_bg));
                    responsibility_none.setTextColor(getResources().getColor(R.color.colorPrimary));

                    responsibility_self_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bottom_line));
                    responsibility_self_pay.setTextColor(getResources().getColor(R.color.colorPrimary));

                    responsibility_insured.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_right_rect_bg_fill));
                    responsibility_insured.setTextColor(getResources().getColor(R.color.white));
                    break;

                case R.id.add_icd:
                    // Runs first so the provider id lookup and isReferringProviderValid reflect
                    // the current text before the checks below.
                    ValidatePatientDetails();

                    singlePatient.setProviderName(referring_provider);
                    System.out.println("referring_provider > "+referring_provider);
                    System.out.println("referring_provider > "+singlePatient.getProviderName());

                    // Checks run in order and stop at the first failure, which does nothing more
                    // (its own error is already shown); only Self Pay or Insured responsibility
                    // opens the ICD search, and any other value shows the alert.
                    if(!ValidateAdmitDate());
                    else if(!ValidateDOS());
                    else if(!isReferringProviderValid);
                    else if(!ValidateResponsibility())
                    {
                        ShowResponsibilityAlertDialog();
                    }
                    else if(ValidateResponsibility())
                    {
                        Intent intent = new Intent(getActivity(), SearchIcdActivity.class);
                        startActivity(intent);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds a full-screen, focusable popup with a fixed alert message; both the OK text and the
     * close area dismiss it.
     */
    private void ShowResponsibilityAlertDialog()
    {
        try
        {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View notification_layout = inflater.inflate(R.layout.layout_submitted_notification_pop_new, null);
            final PopupWindow notification_pop_up = new PopupWindow(notification_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            TextView alert_ok = (TextView)notification_layout.findViewById(R.id.alert_ok);
            TextView heading = (TextView)notification_layout.findViewById(R.id.heading);
            TextView pop_msg = (TextView)notification_layout.findViewById(R.id.pop_msg);
            LinearLayout close_pop = (LinearLayout)notification_layout.findViewById(R.id.close_pop);

            pop_msg.setText("Please select responsibility to proceed further");
            heading.setText("Alert");

            alert_ok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    notification_pop_up.dismiss();
                }
            });
            close_pop.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    notification_pop_up.dismiss();
                }
            });
            // Outside taps can dismiss the popup because a background drawable is set as well,
            // here the blur colour filling the screen.
            notification_pop_up.setOutsideTouchable(true);
            notification_pop_up.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_blur)));
            notification_pop_up.setAnimationStyle(R.style.Animation);
            // Centred on screen with no offset; any exception while inflating or showing is
            // printed and no alert appears.
            notification_pop_up.showAtLocation(notification_layout, Gravity.CENTER, 0, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void UpdateResponsibility(int index)
    {

    }

    /**
     * Empty text counts as valid and clears the stored provider id and name; non-empty text is
     * valid only when setReferringProviderId finds an exact name match.
     */
    private void ValidatePatientDetails()
    {
        int providerId = setReferringProviderId();
        referring_provider = referring_provider_et.getText().toString().trim();
        if (referring_provider.length() > 0)
        {
            // An id of 0 cannot be told apart from "no match", so a provider whose "id" is "0" is
            // also marked invalid.
            if(providerId == 0)
            {
                referring_provider_et.setError("Invalid Provider");
                isReferringProviderValid = false;
            }
            else
            {
                referring_provider_et.setError(null);
                isReferringProviderValid = true;
            }
        }
        else
        {
            referring_provider_et.setError(null);
            isReferringProviderValid = true;

            singlePatient.setReferingProviderId(0);
            singlePatient.setReferringProvider("");
        }
    }

    /**
     * Result is true only for "Self Pay" or "Insured"; "None", an empty string and any other label
     * give false, which makes add ICD show the alert.
     */
    private boolean ValidateResponsibility()
    {
        if(responsibility == null && responsibility.equals("") && responsibility.length() <= 0 && responsibility.equals("None"))
            return false;
        else if(responsibility != null && responsibility.equals("Self Pay")  || responsibility.equals("Insured"))
            return true;
        else
            return false;
    }

    /**
     * Linear search comparing the trimmed field text with each provider's trimmed "name"; the
     * first exact, case-sensitive match wins.
     */
    private int setReferringProviderId()
    {
        referring_provider = referring_provider_et.getText().toString().trim();
        try
        {
            for(int i = 0; i < ReferringProvidersList.length(); i++)
            {
                JSONObject ReferringProvidersListJsonObject = ReferringProvidersList.getJSONObject(i);
                System.out.println(ReferringProvidersList.getJSONObject(i));

                if(referring_provider.equals(ReferringProvidersListJsonObject.getString("name").trim()))
                {
                    // Hides the suggestion list once the text equals a full provider name.
                    referring_provider_et.dismissDropDown();

                    // The "id" value is read as a string and parsed to int, then stored with the
                    // name in SinglePatient; the method returns the stored id.
                    referringProviderId = Integer.parseInt(ReferringProvidersListJsonObject.getString("id"));
                    singlePatient.setReferingProviderId(referringProviderId);
                    singlePatient.setReferringProvider(referring_provider);
                    System.out.println(Integer.parseInt(ReferringProvidersListJsonObject.getString("id")));
                    return singlePatient.getReferingProviderId();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Reached when nothing matches, the list is empty, or a JSON error occurred.
        return 0;
    }

    private void showDosPickDialog()
    {
        int day = 0;
        Calendar c = null;
        int year,month;
        // Opens on the current DOS from seperatedDos, or on today when DOS is empty; month is kept
        // 1-based here.
        if (dos != null && !dos.equals(""))
        {
            month = Integer.parseInt(seperatedDos[0]);
            day = Integer.parseInt(seperatedDos[1]);
            year = Integer.parseInt(seperatedDos[2]);
        }
        else
        {
            c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH)+1;
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener()
        {
            // DatePicker months are 0-based, so month index 2 is written as 3; month and day are
            // not zero-padded.
            public void onDateSet(DatePicker datepicker,int year, int month, int date) {

                dos_date_et.setText((month+1) + "/" + date + "/" + year);
                dos = dos_date_et.getText().toString();

                singlePatient.setDOS(dos);
                // The new DOS is saved and split before the admit-date comparison, so a DOS
                // cleared below is still kept in seperatedDos for the next opening.
                seperatedDos = dos.split("/");
                try
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    Date admitDate = sdf.parse(admit_date_et.getText().toString());
                    Date newDosDate = sdf.parse(dos_date_et.getText().toString());

                    // A DOS earlier than the admit date is cleared in the field, in dos and in
                    // SinglePatient; a parse failure of either field skips this check.
                    if(newDosDate.getTime() < admitDate.getTime())
                    {
                        dos_date_et.setText("");
                        dos = "";
                        singlePatient.setDOS("");
                    }

                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }, year, month - 1, day);

        try
        {
            // Latest selectable instant is ten seconds (10000 ms) past now, so dates in the future
            // cannot be picked.
            long now = System.currentTimeMillis() + 10000;

            // Earliest selectable DOS is the admit date, parsed with an English locale; with no
            // admit date there is no lower bound.
            if (admit_date != null && !admit_date.equals(""))
            {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                long minDate = sdf.parse(admit_date).getTime();
                dialog.getDatePicker().setMinDate(minDate);
            }
            dialog.getDatePicker().setMaxDate(now);

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        dialog.show();
    }
    private void showAdmitDatePickDialog()
    {
        int day = 0;
        Calendar c = null;
        int year,month;
        // Same opening date rule as the DOS picker, using seperatedAdmitDate or today.
        if (admit_date != null && !admit_date.equals(""))
        {
            month = Integer.parseInt(seperatedAdmitDate[0]);
            day = Integer.parseInt(seperatedAdmitDate[1]);
            year = Integer.parseInt(seperatedAdmitDate[2]);
        }
        else
        {
            c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH)+1;
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener()
        {
            // Writes the picked admit date as unpadded month/day/year, saves it and splits it for
            // the next opening.
            public void onDateSet(DatePicker datepicker,int year, int month, int date) {

                admit_date_et.setText((month+1) + "/" + date + "/" + year);
                admit_date = admit_date_et.getText().toString();

                singlePatient.setAdmitDate(admit_date);
                seperatedAdmitDate = admit_date.split("/");

                try
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    Date admitDate = sdf.parse(admit_date);
                    Date dosDate = sdf.parse(dos_date_et.getText().toString());

                    // Moving the admit date after the current DOS clears the DOS, so DOS never
                    // stays earlier than the admit date.
                    if(dosDate.getTime() < admitDate.getTime())
                    {
                        dos_date_et.setText("");
                        dos = "";
                        singlePatient.setDOS("");
                    }

                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }, year, month - 1, day);

        try
        {
            // The admit date is limited only to no later than ten seconds past now; it has no
            // lower bound.
            long now = System.currentTimeMillis() + 10000;
            dialog.getDatePicker().setMaxDate(now);

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        dialog.show();
    }

    /**
     * Reloads the patient from SinglePatient into the existing views, so it needs onCreateView to
     * have run first.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void UpdatePatientDetails()
    {
        this.encodeStringPatientProfilePic = singlePatient.getProfileImage();
        this.patientName = singlePatient.getName();
        this.profile_image_tag = singlePatient.getProfileImageUrl();
        this.dob = singlePatient.getDOB();
        this.gender = singlePatient.getGender();
        this.acc_no = singlePatient.getAccNo();
        // Here the stored admit date is expected in yyyy-MM-dd form; it is converted to MM/dd/yyyy
        // below.
        this.admit_date = singlePatient.getAdmitDate();

        // Set Current Date as DOS
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = df.format(c.getTime());

        // DOS is reset to today on every refresh and saved back.
        this.dos =  formattedDate;
        singlePatient.setDOS(dos);
        if(this.admit_date != null && this.admit_date.length()>0)
        {
            this.admit_date = parseDateToMMddyyyy(this.admit_date);
            singlePatient.setAdmitDate(this.admit_date);

            this.seperatedAdmitDate = this.admit_date.split("/");
        }
        else
        {
            this.admit_date = formattedDate;
            singlePatient.setAdmitDate(this.admit_date);

            this.seperatedAdmitDate = formattedDate.split("/");
        }

        try
        {
            // Display form is the uppercased first letter of the provider type name, "-", the
            // trimmed provider name, a space, then the degree name; if any part throws, the
            // earlier value of referring_provider is kept.
            this.referring_provider = String.valueOf(singlePatient.getReferringProviderTypesName().charAt(0)).toUpperCase()+"-"+singlePatient.getReferringProvider().trim()+" "+singlePatient.getReferringProviderDegreeName();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Both values are reread before CheckSelfPay restyles the responsibility buttons from
        // them.
        isSelfPay = singlePatient.getIsSelfPay();
        isInsured = singlePatient.getInsuranceCategory();

        CheckSelfPay();

        if (encodeStringPatientProfilePic != null && !encodeStringPatientProfilePic.equals("") && encodeStringPatientProfilePic.length()>0)
        {
            byte[] decodedBytes = Base64.decode(encodeStringPatientProfilePic, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            patient_profile_pic.setImageBitmap(decodedBitmap);
        }
        else
        {
            if (profile_image_tag != null && !profile_image_tag.equals("") && profile_image_tag.length()>0)
            {
                // Unlike onCreateView, this branch leaves the stored Base64 image as it is.
                Picasso.with(mContext)
                        .load(profile_image_tag)
                        .placeholder(getResources().getDrawable(R.drawable.user_avatar))
                        .into(patient_profile_pic);
                patient_profile_pic.setBackgroundDrawable(null);
            }
            else
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    patient_profile_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_avatar));
                else
                    patient_profile_pic.setBackground( getResources().getDrawable(R.drawable.user_avatar));
            }
        }

        // Unlike onCreateView there is no fallback built from first, middle and last name here.
        this.patient_name_t.setText(patientName);
        this.dob_gender_t.setText(dob +" - "+gender);

        if(this.acc_no != null && this.acc_no.length()>0)
        {
            this.acc_no_t.setVisibility(View.VISIBLE);
            this.acc_no_t.setText("Acc No : "+acc_no);
        }
        else
            this.acc_no_t.setVisibility(View.GONE);

        this.admit_date_et.setText(admit_date);
        this.dos_date_et.setText(dos);

        // The literal text "null" is treated like an empty provider and clears the field.
        if(referring_provider != null && referring_provider.length()>0 && !referring_provider.equals("null"))
        {
            referring_provider_et.setText(referring_provider);
            referring_provider_et.setSelection(referring_provider.length());
        }
        else
            referring_provider_et.setText("");
    }

    /**
     * Removes focus from whichever view in the activity has it; any exception is silently ignored.
     */
    public void closeFocus()
    {
        try
        {
            View view = activity.getCurrentFocus();
            if(view != null)
                view.clearFocus();
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Long toast with a custom layout, placed at the bottom and raised 100 pixels.
     */
    public void ShowToastMsg(String message)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) activity.findViewById(R.id.custom_toast_layout));
        TextView txtToastText = (TextView)layout.findViewById(R.id.textToShow);
        txtToastText.setText(message);
        Toast toast= new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Converts yyyy-MM-dd text to MM/dd/yyyy; on a parse error it prints the trace and returns
     * null.
     */
    public String parseDateToMMddyyyy(String time)
    {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "MM/dd/yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try
        {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Maps the self-pay flag and insurance category to a responsibility: "Yes" gives Self Pay,
     * "No" with a category gives Insured, "No" with an empty category gives None.
     */
    private void CheckSelfPay()
    {
        if(isSelfPay != null)
        {
            // The insurance category is always read fresh from SinglePatient here, not taken from
            // the isInsured value set by the caller.
            isInsured  = singlePatient.getInsuranceCategory();

            if(isSelfPay.equals("Yes"))
            {
                responsibility = "Self Pay";
                responsibility_none.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_left_rect_bg));
                responsibility_none.setTextColor(getResources().getColor(R.color.colorPrimary));

                responsibility_self_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bottom_line_fill));
                responsibility_self_pay.setTextColor(getResources().getColor(R.color.white));

                responsibility_insured.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_right_rect_bg));
                responsibility_insured.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else if(isSelfPay.equals("No") && isInsured.length()>0)
            {
                responsibility = "Insured";
                responsibility_none.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_left_rect_bg));
                responsibility_none.setTextColor(getResources().getColor(R.color.colorPrimary));

                responsibility_self_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bottom_line));
                responsibility_self_pay.setTextColor(getResources().getColor(R.color.colorPrimary));

                responsibility_insured.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_right_rect_bg_fill));
                responsibility_insured.setTextColor(getResources().getColor(R.color.white));
            }
            else if(isSelfPay.equals("No") && isInsured.length() == 0)
            {
                responsibility = "None";
                responsibility_none.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_left_rect_bg_fill));
                responsibility_none.setTextColor(getResources().getColor(R.color.white));

                responsibility_self_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bottom_line));
                responsibility_self_pay.setTextColor(getResources().getColor(R.color.colorPrimary));

                responsibility_insured.setBackgroundDrawable(getResources().getDrawable(R.drawable.cornered_right_rect_bg));
                responsibility_insured.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            // Any self-pay value other than "Yes" or "No" leaves responsibility and the buttons
            // unchanged, and that previous label is saved again.
            singlePatient.setResponsibility(responsibility);
        }
    }

    /**
     * Text watcher bound to a single EditText; it acts only when that view is the referring
     * provider field.
     */
    public class MyTextWatcher implements TextWatcher
    {
        private EditText editText;

        public MyTextWatcher(EditText editText)
        {
            this.editText = editText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        @Override
        public void afterTextChanged(Editable editable)
        {
            switch(editText.getId())
            {
                case R.id.referring_provider:
                    // Keeps the cursor at the end after each change, then revalidates the provider
                    // name so the error mark and stored id follow the typed text.
                    editText.setSelection(editText.getText().toString().length());
                    ValidatePatientDetails();
                    break;

                default:
                    break;
            }
        }
    }
}

/*
 * Shows and edits a user's profile form. On start it asks for the saved profile using the session
 * token (task 112) and fills the fields from the reply; on Submit it sends the edited fields as a
 * multipart map (task 107). Radio-group, spinner, text-watcher and image-picker callbacks write
 * the user's choices into private string fields, and getRequestDataForProfile reads those fields
 * together with the text inputs when it builds the request. Both network replies come back through
 * onSuccess, which routes by task code: 112 feeds savedata, and 107 stores the display name and
 * moves on to EmergencyActivity. The spinner adapters created in initViews must exist before a 112
 * reply is handled, because savedata looks up positions in them.
 */
package com.app.activatelocate.ui.fragment

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.chooseSubscriptionPlan.SubscriptionPlanRequest
import com.app.activatelocate.model.profile.profile
import com.app.activatelocate.model.profile.profileResponse
import com.app.activatelocate.model.signup.OTPResponse
import com.app.activatelocate.ui.activity.EmergencyActivity
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.GetProfilePath
import com.app.activatelocate.util.UploadProfilePictureFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.Calendar
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * Acts as its own job-spinner listener and as the GetProfilePath receiver, so an image path picked
 * in the dialog arrives in savePath and is kept for the next submit.
 */
class ProfileFragment : AppBaseFragment(), AdapterView.OnItemSelectedListener,GetProfilePath{


    /**
     * Adapters for the two spinners, kept as fields so savedata can map a saved text value back to
     * a spinner position with getPosition; savedata dereferences both with !!, so they must be
     * assigned before a task-112 reply is handled.
     */
    var jobs: ArrayAdapter<String>? = null
    var ethinicity: ArrayAdapter<String>? = null
    /**
     * Local file path of a newly picked image, set in savePath; when non-empty the next submit
     * uploads that file, otherwise an empty profile_image part is sent.
     */
    private var assetImageUrl: String? = ""
    /**
     * Choice values sent on submit. Gender holds "female", "male" or "neutral"; eye and hair hold
     * codes "1" to "4"; jobString holds the checked button's label. Each one is filled either by
     * its listener or by savedata, and stays empty if neither ran.
     */
    private var genderString: String? = ""
    private var jobString: String? = ""
    private var eyeString: String? = ""
    private var hairString: String? = ""
    /**
     * Spinner texts for job profile and ethnicity. A spinner reports its first selection once it
     * is laid out, so these normally hold the first array entry until the user or savedata picks
     * another.
     */
    private var job_profileString: String = ""
    private var ethnicString: String = ""
    /**
     * Becomes true only when savedata receives a profile with a non-empty username.
     */
    var getprofieFlag:Boolean?= false
    /**
     * Reused across submits: each call of getRequestDataForProfile overwrites entries by key
     * rather than starting a new map.
     */
    private val requestMap = HashMap<String, RequestBody>()


    /**
     * Starts the profile fetch first and then wires every listener; the fetch reply is handled
     * later in onSuccess, where savedata relies on the adapters assigned further down in this
     * method.
     */
    override fun initViews() {
        executeTask(112, getRequestData(), this)

        // Opens the picker dialog with this fragment as its GetProfilePath, so the chosen path
        // comes back through savePath.
        requireView().findViewById<RelativeLayout>(R.id.relative_ProfileImage).setOnClickListener {
            val imagepicker = UploadProfilePictureFragment(activity,this)
            imagepicker.show(requireActivity().supportFragmentManager, imagepicker.tag)
        }

        // Only the first name is checked before the multipart profile request (task 107) is sent.
        requireView().findViewById<RelativeLayout>(R.id.Submit).setOnClickListener {
            if (isValidForm()) {
                executeTask(107, getRequestDataForProfile(), this)
            }
        }

        // Shows the stored picture URL when one exists. Glide caching is turned off, so a changed
        // picture behind the same URL is fetched again instead of coming from cache.
        if (!Preferences.getData("USER_PROFILE_IMAGE","").equals("")){
            Glide.with(requireActivity())
                .load(Preferences.getData("USER_PROFILE_IMAGE",""))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.profile)
                .into(requireView().findViewById<CircleImageView>(R.id.img_profileUser))
        }

        // Maps the checked child's position in the group to a gender: 0 is female, 1 is male, 2 is
        // neutral. Each branch resets all three buttons and labels, so only the chosen one shows
        // its selected drawable and the primary colour.
        requireView().findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { group, checkedId ->
            val rb = requireActivity().findViewById<View>(checkedId) as RadioButton
            // The index counts every child of the group in layout order, so adding or reordering
            // children in the layout shifts these cases.
            val radioId = requireView().findViewById<RadioGroup>(R.id.radio_group).indexOfChild(rb)
            Log.d("@@@",radioId.toString())
            when(radioId){
                0 ->{
                    requireView().findViewById<AppCompatTextView>(R.id.tv_female).setTextColor(resources.getColor(R.color.colorPrimary))
                    requireView().findViewById<AppCompatTextView>(R.id.tv_neutral).setTextColor(resources.getColor(R.color.gray))
                    requireView().findViewById<AppCompatTextView>(R.id.tv_male).setTextColor(resources.getColor(R.color.gray))
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_female).setBackgroundResource(R.drawable.female_selected)
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_male).setBackgroundResource(R.drawable.male)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_neutral).setBackgroundResource(R.drawable.neutral)
                    genderString = "female"
                }
                1 ->{
                    requireView().findViewById<AppCompatTextView>(R.id.tv_male).setTextColor(resources.getColor(R.color.colorPrimary))
                    requireView().findViewById<AppCompatTextView>(R.id.tv_neutral).setTextColor(resources.getColor(R.color.gray))
                    requireView().findViewById<AppCompatTextView>(R.id.tv_female).setTextColor(resources.getColor(R.color.gray))
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_female).setBackgroundResource(R.drawable.female)
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_male).setBackgroundResource(R.drawable.male_selected)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_neutral).setBackgroundResource(R.drawable.neutral)
                    genderString = "male"
                }
                2 ->{
                    requireView().findViewById<AppCompatTextView>(R.id.tv_neutral).setTextColor(resources.getColor(R.color.colorPrimary))
                    requireView().findViewById<AppCompatTextView>(R.id.tv_male).setTextColor(resources.getColor(R.color.gray))
                    requireView().findViewById<AppCompatTextView>(R.id.tv_female).setTextColor(resources.getColor(R.color.gray))
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_female).setBackgroundResource(R.drawable.female)
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_male).setBackgroundResource(R.drawable.male)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_neutral).setBackgroundResource(R.drawable.neutral_selected)
                    genderString = "neutral"
                }
            }
        }

        // Stores the checked button's visible label as the job status; savedata later compares the
        // saved value with "Active" to decide which of the two buttons to check.
        requireView().findViewById<RadioGroup>(R.id.radio_group_job_status).setOnCheckedChangeListener { group, checkedId ->
            val rb = requireActivity().findViewById<View>(checkedId) as RadioButton
            jobString = rb.text.toString()
        }



        // Index to code: 0 gives "1" with the black button selected, 1 gives "2" with brown, 2
        // gives "3" with blue, and 3 gives "4" with the light-blue button showing the green
        // selected drawable. savedata uses the same code-to-button pairs, so a saved code
        // re-checks the same button.
        requireView().findViewById<RadioGroup>(R.id.radio_group_eye).setOnCheckedChangeListener { group, checkedId ->
            val rb = requireActivity().findViewById<View>(checkedId) as RadioButton
            val radioId = requireView().findViewById<RadioGroup>(R.id.radio_group_eye).indexOfChild(rb)
            when(radioId) {
                    0 -> {
                        eyeString = "1"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black).setBackgroundResource(R.drawable.eye_black_sel)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue).setBackgroundResource(R.drawable.eye_blue)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown).setBackgroundResource(R.drawable.eye_brown)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue).setBackgroundResource(R.drawable.eye_light_blue)
                    }
                    1 -> {
                        eyeString = "2"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black).setBackgroundResource(R.drawable.eye_color_black)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue).setBackgroundResource(R.drawable.eye_blue)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown).setBackgroundResource(R.drawable.eye_brown_sel)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue).setBackgroundResource(R.drawable.eye_light_blue)
                    }
                    2 -> {
                        eyeString = "3"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black).setBackgroundResource(R.drawable.eye_color_black)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue).setBackgroundResource(R.drawable.eye_blue_sel)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown).setBackgroundResource(R.drawable.eye_brown)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue).setBackgroundResource(R.drawable.eye_light_blue)
                    }
                    3 -> {
                        eyeString = "4"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black).setBackgroundResource(R.drawable.eye_color_black)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue).setBackgroundResource(R.drawable.eye_blue)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown).setBackgroundResource(R.drawable.eye_brown)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue).setBackgroundResource(R.drawable.eye_green_sel)
                    }
                }
        }

        // Index to code: 0 gives "1" (img_hair_black), 1 gives "2" (img_gray_hair), 2 gives "3"
        // (img_brown_hair), 3 gives "4" (img_hair_ligtred). These pairs match savedata's, so a
        // fetched code reselects the same button.
        requireView().findViewById<RadioGroup>(R.id.raidogroup_hair).setOnCheckedChangeListener { group, checkedId ->
            val rb = requireActivity().findViewById<View>(checkedId) as RadioButton
            val radioId = requireView().findViewById<RadioGroup>(R.id.raidogroup_hair).indexOfChild(rb)
            when(radioId){
                0 ->{
                    hairString = "1"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black).setBackgroundResource(R.drawable.hair_black_sel)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair).setBackgroundResource(R.drawable.hair_brown)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair).setBackgroundResource(R.drawable.hair_red)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred).setBackgroundResource(R.drawable.hair_light_red)
                }
                1 ->{
                    hairString = "2"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black).setBackgroundResource(R.drawable.hair_black)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair).setBackgroundResource(R.drawable.hair_grey_sel)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair).setBackgroundResource(R.drawable.hair_red)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred).setBackgroundResource(R.drawable.hair_light_red)
                }
                2 ->{
                    hairString = "3"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black).setBackgroundResource(R.drawable.hair_black)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair).setBackgroundResource(R.drawable.hair_brown)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair).setBackgroundResource(R.drawable.hair_brown_sel)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred).setBackgroundResource(R.drawable.hair_light_red)
                }
                3 ->{
                    hairString = "4"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black).setBackgroundResource(R.drawable.hair_black)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair).setBackgroundResource(R.drawable.hair_brown)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair).setBackgroundResource(R.drawable.hair_red)
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred).setBackgroundResource(R.drawable.hair_lightbrown_sel)
                }
            }
        }

        // The fragment itself handles job spinner selections; the ethnic spinner's listener set on
        // the next line is replaced further down.
        requireView().findViewById<AppCompatSpinner>(R.id.spiner_militry).onItemSelectedListener = this
        requireView().findViewById<AppCompatSpinner>(R.id.spiner_ethnic).onItemSelectedListener = this

        // Each adapter reads the same string array that its selection listener indexes by
        // position, so a reported position always names the text on screen.
        jobs = ArrayAdapter(requireActivity(), R.layout.new_spinner_item, resources.getStringArray(R.array.spinner1))
        jobs!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.spiner_militry).setAdapter(jobs)

        ethinicity = ArrayAdapter(requireActivity(), R.layout.new_spinner_item, resources.getStringArray(R.array.spinner2))
        ethinicity!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.spiner_ethnic).setAdapter(ethinicity)

        // Replaces the listener assigned above, so ethnic selections update ethnicString and never
        // reach the fragment's own onItemSelected, which reads the job array.
        requireView().findViewById<AppCompatSpinner>(R.id.spiner_ethnic).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long)
            {
                ethnicString = resources.getStringArray(R.array.spinner2)[position]
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Both passport dates use the shared CommonMethods pickers, while the age field uses this
        // fragment's pickdate.
        requireView().findViewById<AppCompatEditText>(R.id.edit_valid_from).setOnClickListener {
            CommonMethods.pickPastDate(
                requireView().findViewById<AppCompatEditText>(R.id.edit_valid_from),requireActivity()
            )
        }

        requireView().findViewById<AppCompatEditText>(R.id.valid_to).setOnClickListener {
            CommonMethods.pickFutureDate(
                    requireView().findViewById<AppCompatEditText>(R.id.valid_to),requireActivity()
            )
        }

        // Age is filled from a date dialog, so the age text sent on submit is a year/month/day
        // string from pickdate unless savedata has put the server's value there.
        requireView().findViewById<AppCompatEditText>(R.id.edit_age).setOnClickListener {
            pickdate(requireView().findViewById<AppCompatEditText>(R.id.edit_age),requireActivity())
        }

        // Clears the field as soon as the number exceeds 12. For example, typing "1" then "3"
        // gives "13", which shows the toast and empties the box. The setText inside the watcher
        // fires it again with empty text, which the blank check ignores.
        requireView().findViewById<AppCompatEditText>(R.id.edit_inch).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val enteredInch = requireView().findViewById<AppCompatEditText>(R.id.edit_inch).text.toString().trim()
                if (!enteredInch.isBlank())
                {
                    val i: Int = enteredInch.toInt()
                    if (i > 12) {
                        showToast("inch value can not greater than 12 inch")
                        requireView().findViewById<AppCompatEditText>(R.id.edit_inch).setText("")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })

        // Same check for feet with a limit of 10: "10" is kept, "11" is cleared.
        requireView().findViewById<AppCompatEditText>(R.id.edit_feet).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val enteredFeet = requireView().findViewById<AppCompatEditText>(R.id.edit_feet).text.toString().trim()
                if (!enteredFeet.isBlank())
                {
                    val i: Int = enteredFeet.toInt()
                    if (i > 10) {
                        showToast("feet value can not greater than 10 feet")
                        requireView().findViewById<AppCompatEditText>(R.id.edit_feet).setText("")
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }


    /**
     * Body of the profile fetch (task 112), holding only the stored session token.
     */
    private fun getRequestData(): SubscriptionPlanRequest {
        return SubscriptionPlanRequest(Preferences.getData("SESSION_TOKEN","")!!)
    }

    /**
     * Builds the multipart map for task 107 from the session token, mobile and email in
     * Preferences, the text fields and the choice fields. Every value is a text/plain part, and a
     * choice never made is sent as an empty string.
     */
    private fun getRequestDataForProfile(): HashMap<String, RequestBody> {
        requestMap["sessionToken"] = Preferences.getData("SESSION_TOKEN","")!!.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["gender"] = genderString.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["age"] =   requireView().findViewById<AppCompatEditText>(R.id.edit_age).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["name"] = requireView().findViewById<AppCompatEditText>(R.id.edit_first_name).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["surname"] = requireView().findViewById<AppCompatEditText>(R.id.edit_surname).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["passportNumber"] = requireView().findViewById<AppCompatEditText>(R.id.edit_passport_no_).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["fromDate"] = requireView().findViewById<AppCompatEditText>(R.id.edit_valid_from).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["toDate"] = requireView().findViewById<AppCompatEditText>(R.id.valid_to).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["jobProfile"] = job_profileString.trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["jobProfileStatus"] = jobString.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["serviceNumber"] = requireView().findViewById<AppCompatEditText>(R.id.edit_service_no).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["mobile"] = Preferences.getData("MOBILE","")!!.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["ethenticityType"] = ethnicString.trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["age"] = requireView().findViewById<AppCompatEditText>(R.id.edit_age).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        // Height is feet and inches joined by one space, so "5" and "11" give "5 11"; savedata
        // splits on that space to refill both fields.
        requestMap["height"] = (requireView().findViewById<AppCompatEditText>(R.id.edit_feet).text.toString().trim() + " " + requireView().findViewById<AppCompatEditText>(R.id.edit_inch).text.toString()).toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["weight"] = requireView().findViewById<AppCompatEditText>(R.id.edit_weight).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["eyeColor"] = eyeString.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["hairColor"] = hairString.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["bloodGroup"] = requireView().findViewById<AppCompatEditText>(R.id.edit_bloodgroup).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["email"] = Preferences.getData("EMAIL","")!!.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["nickName"] = requireView().findViewById<AppCompatEditText>(R.id.edit_nick_name).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["clientCode"] = requireView().findViewById<AppCompatEditText>(R.id.edit_clientCode).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["healthCondition"] = requireView().findViewById<AppCompatEditText>(R.id.edit_health_description).text.toString().trim().toRequestBody("text/plain".toMediaTypeOrNull())
        if (!assetImageUrl.isNullOrEmpty()) {
            val file = File(assetImageUrl!!)
            requestMap["profile_image\"; filename=\"pp.png\" "] = file.asRequestBody("image/*".toMediaTypeOrNull())
        } else {
            requestMap["profile_image"] = "".toRequestBody("text/plain".toMediaTypeOrNull())
        }
        Log.d("request",requestMap.toString())
        return requestMap
    }


    /**
     * Only an empty first name fails; all other fields may be blank and are then sent as empty
     * parts.
     */
    private fun isValidForm(): Boolean {
        if (requireView().findViewById<AppCompatEditText>(R.id.edit_first_name)?.text.isNullOrEmpty()) {
            showToast(getString(R.string.profile_name))
            return false
        }
        return true
    }


    /**
     * Shows the label of the gender group's checked button in a short toast, looking the button up
     * through the activity's view tree.
     */
    fun radio_button_click(view: View) {
        // get selected radio button from radioGroup
        val selectedId = requireActivity().findViewById<View>(requireView().findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId) as RadioButton

        Toast.makeText(getActivity(), "On click : " + selectedId.text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Always indexes the job array (spinner1), whichever spinner calls it; after initViews only
     * the job spinner still has this listener.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        job_profileString = resources.getStringArray(R.array.spinner1)[position]
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Opens a date dialog that starts at today and writes the pick as year/month/day with no zero
     * padding. monthOfYear is zero-based, so picking the first month writes 1.
     */
    fun pickdate(tv: EditText, context: Context?) {
        val cldr = Calendar.getInstance()
        val day = cldr[Calendar.DAY_OF_MONTH]
        val month = cldr[Calendar.MONTH]
        val year = cldr[Calendar.YEAR]
        // date picker dialog
        val picker = DatePickerDialog(
            requireContext(),
            { view, year, monthOfYear, dayOfMonth -> tv.setText(year.toString() + "/" + (monthOfYear + 1).toString() + "/" + dayOfMonth.toString()) },
            year,
            month,
            day
        )
        picker.show()
    }

    /**
     * Routes replies by task code after the base class has seen them: 107 is the profile save and
     * 112 is the profile fetch. No other code is handled here.
     */
    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when(taskCode) {
            107 -> {
                // A save with status 1 stores the name as first name, a space and surname, then
                // clears the back stack into EmergencyActivity. Any other status does nothing
                // here.
                val otpData = parseJson(response.string(), OTPResponse::class.java)  as OTPResponse
                if(otpData.responseStatus == 1 ) {
                    val responseData = otpData.responseData!!

                    Preferences.saveData("USER_NAME",requireView().findViewById<AppCompatEditText>(R.id.edit_first_name).text.toString() + " "+ requireView().findViewById<AppCompatEditText>(R.id.edit_surname).text)

                    clearBackStackAndStartNextActivity(EmergencyActivity::class.java)
                }
            }
            112 -> {
                // Status 1 fills the form through savedata; otherwise the reply's message code is
                // shown as a toast.
                val otpData = parseJson(response.string(), profileResponse::class.java)  as profileResponse
                if(otpData.responseStatus == 1 ) {
                    val responseData = otpData.responseData
                    savedata(responseData?.profile)
                } else{
                    showToast(otpData.responseMsgCode)
                }
            }
        }
    }


    /**
     * Fills the form from a fetched profile. Returns at once if the username is empty, leaving the
     * form and getprofieFlag unchanged. Choice fields are set only when the saved value matches
     * exactly, case included, so an unknown value leaves that group unchecked and its string
     * unchanged.
     */
    private fun savedata(profile: profile?) {
        Log.d("profile",profile!!.toString())
        if (profile.username != ""){
            getprofieFlag = true
        }else return

        // Checking a button also runs its group's listener from initViews, which redraws every
        // button in that group and sets genderString again.
        if (profile.gender.equals("male",false)) {
            requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_male)?.isChecked = true
            requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_male).setBackgroundResource(R.drawable.male_selected)
            genderString = profile.gender
        }else if (profile.gender.equals("female",false)) {
            requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_female)?.isChecked = true
            genderString = profile.gender
            requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_female).setBackgroundResource(R.drawable.female_selected)
        }else if (profile.gender.equals("neutral",false)) {
            requireView().findViewById<AppCompatRadioButton>(R.id.img_neutral)?.isChecked = true
            genderString = profile.gender
            requireView().findViewById<AppCompatRadioButton>(R.id.img_neutral).setBackgroundResource(R.drawable.neutral_selected)
        }
        requireView().findViewById<AppCompatEditText>(R.id.edit_first_name).setText(profile.username)
        requireView().findViewById<AppCompatEditText>(R.id.edit_surname).setText(profile.surname)
        requireView().findViewById<AppCompatEditText>(R.id.edit_passport_no_).setText(profile.passport!!.passportNumber)
        // Passport dates are shown only on API 26 or higher; below that both fields keep their
        // current text. An empty validFrom clears both fields even when validTo has a value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (profile.passport!!.validFrom!!.isEmpty()) {
                requireView().findViewById<AppCompatEditText>(R.id.valid_to).setText("")
                requireView().findViewById<AppCompatEditText>(R.id.edit_valid_from).setText("")
            }
            else{
                requireView().findViewById<AppCompatEditText>(R.id.valid_to).setText(CommonMethods.changDateFormatt(profile.passport!!.validTo))
                requireView().findViewById<AppCompatEditText>(R.id.edit_valid_from).setText(CommonMethods.changDateFormatt(profile.passport!!.validFrom))
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.edit_service_no).setText(profile.serviceNumber)
        requireView().findViewById<AppCompatEditText>(R.id.edit_age).setText(profile.age)
        // Expects height as feet, a space, then inches, the same form getRequestDataForProfile
        // sends, so "5 11" fills 5 and 11.
        requireView().findViewById<AppCompatEditText>(R.id.edit_feet).setText(profile.height!!.split(" ")[0])
        requireView().findViewById<AppCompatEditText>(R.id.edit_inch).setText(profile.height!!.split(" ")[1])
        requireView().findViewById<AppCompatEditText>(R.id.edit_weight).setText(profile.weight)

        // Same code-to-button pairs as the eye listener; setting isChecked also runs that
        // listener, which redraws the other eye buttons.
        if (profile.eyeColor.equals("1",false)){
            requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black).setBackgroundResource(R.drawable.eye_black_sel)
            eyeString = profile.eyeColor
            requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black).isChecked = true
        }else if (profile.eyeColor.equals("2",false)){
            requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown).setBackgroundResource(R.drawable.eye_brown_sel)
            eyeString = profile.eyeColor
            requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown).isChecked = true
        }else if (profile.eyeColor.equals("3",false)){
            requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue).setBackgroundResource(R.drawable.eye_blue_sel)
            eyeString = profile.eyeColor
            requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue).isChecked = true
        }else if (profile.eyeColor.equals("4",false)){
            requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue).setBackgroundResource(R.drawable.eye_green_sel)
            eyeString = profile.eyeColor
            requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue).isChecked = true
        }

        // Same code-to-button pairs as the hair listener, which also runs when a button is checked
        // here.
        if (profile.hairColor.equals("1",false)){
            requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black).setBackgroundResource(R.drawable.hair_black_sel)
            hairString = profile.hairColor
            requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black).isChecked = true

        }else if (profile.hairColor.equals("2",false)){
            requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair).setBackgroundResource(R.drawable.hair_grey_sel)
            hairString = profile.hairColor
            requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair).isChecked = true
        }else if (profile.hairColor.equals("3",false)){
            requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair).setBackgroundResource(R.drawable.hair_brown_sel)
            hairString = profile.hairColor
            requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair).isChecked = true
        }else if (profile.hairColor.equals("4",false)){
            requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred).setBackgroundResource(R.drawable.hair_lightbrown_sel)
            hairString = profile.hairColor
            requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred).isChecked = true
        }

        requireView().findViewById<AppCompatEditText>(R.id.edit_bloodgroup).setText(profile.bloodGroup)
        requireView().findViewById<AppCompatEditText>(R.id.edit_health_description).setText(profile.healthCondition)

        // Any status other than exactly "Active", null included, checks the retired button.
        if (profile.jobProfileStatus.equals("Active",false)){
            requireView().findViewById<AppCompatRadioButton>(R.id.radio_active).isChecked = true
        }else
            requireView().findViewById<AppCompatRadioButton>(R.id.radio_retired).isChecked = true

        // Loads the server image URL with caching off, replacing whatever initViews showed from
        // the stored preference.
        Glide.with(this)
            .load(profile.images)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .placeholder(R.drawable.profile)
            .into(requireView().findViewById<CircleImageView>(R.id.img_profileUser))

        // getPosition finds the saved text in the job adapter. job_profileString is also set
        // directly here, while for ethnicity there is no direct assignment, and ethnicString
        // changes only when the spinner's listener reports the new position.
        if (profile.jobProfile != null) {
            val spinnerPosition: Int = jobs!!.getPosition(profile.jobProfile)
            requireView().findViewById<AppCompatSpinner>(R.id.spiner_militry).setSelection(spinnerPosition)
            job_profileString = profile.jobProfile!!
        }

        if (profile.ethenticityType != null) {
            val spinnerPosition: Int = ethinicity!!.getPosition(profile.ethenticityType)
            requireView().findViewById<AppCompatSpinner>(R.id.spiner_ethnic).setSelection(spinnerPosition)
        }
    }

    /**
     * Layout resource this fragment returns to AppBaseFragment.
     */
    override fun getViewID(): Int {
        return R.layout.profile_fragment
    }

    /**
     * Receives the picked image path, keeps it for the next submit and shows the decoded bitmap
     * right away, before anything is uploaded.
     */
    override fun savePath(path: String?) {
        Log.d("image path",path ?: "")
        assetImageUrl = path
        val bmp = BitmapFactory.decodeFile(path)
        requireView().findViewById<CircleImageView>(R.id.img_profileUser).setImageBitmap(bmp)
    }
}

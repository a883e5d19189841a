/*
 * Shows and edits the signed-in user's profile. On setup it requests the profile (task 112) and
 * the family subscription members (task 222), then fills the form from the reply. On save it sends
 * every field to the server as a multipart text map (task 107). Radio groups, spinners and the
 * picture dialog never write to the request directly: their listeners store each choice in private
 * string fields, and getRequestDataForProfile reads those fields later. Every reply comes back
 * through onSuccess, which branches on the task code: 107 and 112 refill the form through
 * savedata, 222 builds the horizontal member list, and 223 (member removal, started from
 * onRemoveContact) triggers a fresh 222 fetch.
 */
package com.app.activatelocate.ui.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.adapter.MemberListAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.interface_.Member
import com.app.activatelocate.model.BaseResponse
import com.app.activatelocate.model.chooseSubscriptionPlan.GetFamilySubscriptionMember
import com.app.activatelocate.model.chooseSubscriptionPlan.RemoveMemberRequest
import com.app.activatelocate.model.chooseSubscriptionPlan.SubscriptionPlanRequest
import com.app.activatelocate.model.profile.profile
import com.app.activatelocate.model.profile.profileResponse
import com.app.activatelocate.retrofitClient.ApiCallBackInterFace
import com.app.activatelocate.ui.activity.ChangeNewPassword
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.FragmentsUtils
import com.app.activatelocate.util.GetProfilePath
import com.app.activatelocate.util.UploadProfilePictureFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody

import unnamed.addedMembersData

/**
 * The fragment acts as its own picture-path receiver (savePath, handed to
 * UploadProfilePictureFragment), job-spinner listener (onItemSelected) and member-removal receiver
 * (onRemoveContact, handed to MemberListAdapter). All of these callbacks therefore write into this
 * fragment's fields.
 */
class EditProfile : AppBaseFragment(), GetProfilePath, AdapterView.OnItemSelectedListener,
    Member {
    /**
     * Every requireView().findViewById lookup in this class expects its view to exist in the
     * layout returned here.
     */
    override fun getViewID(): Int {
        return R.layout.fragment_getprofile
    }

    /**
     * The adapters are kept in fields because savedata looks up the saved job profile and
     * ethnicity by their text with getPosition. savedata dereferences them with !!, so initViews
     * must have assigned them before a profile reply is handled.
     */
    var jobs: ArrayAdapter<String>? = null
    var ethinicity: ArrayAdapter<String>? = null
    /**
     * Wires the whole form. The email and mobile fields are prefilled from Preferences and locked,
     * so they show values before the profile reply arrives and stay read-only afterwards.
     */
    override fun initViews() {
        // Code 112 is handled by the 107/112 branch of onSuccess, which passes the returned
        // profile to savedata.
        val request = getRequestData()
        executeTask(112, request, this)
        requireView().findViewById<AppCompatEditText>(R.id.edit_user_email)
            .setText(Preferences.getData("EMAIL", ""))
        requireView().findViewById<AppCompatEditText>(R.id.edit_mobile_number)
            .setText(Preferences.getData("NUMBER", ""))
        // savedata locks these fields again after refilling them. Their text is still sent back in
        // the save request as mobile and email.
        requireView().findViewById<AppCompatEditText>(R.id.edit_mobile_number).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.edit_user_email).isEnabled = false
        // Code 222 fetches the family subscription members with the same token-only request used
        // for the profile.
        executeTask(222, getRequestData(), this)
        // Passes this fragment as the GetProfilePath receiver, so the chosen picture's path
        // arrives in savePath.
        requireView().findViewById<AppCompatImageView>(R.id.img_pick).setOnClickListener {
            val fragment = UploadProfilePictureFragment(activity, this)
            fragment.show(
                activity!!.supportFragmentManager,
                fragment.tag
            )
        }

        // The header icon is made visible here and also serves as the save button wired below.
        requireView().findViewById<AppCompatImageView>(R.id.tv_editprofile).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_title)
            .setText(getString(R.string.edit_profile))
        // Back opens DashbordMenuFragment in the container through FragmentsUtils.
        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            FragmentsUtils.addFragmentToActivity(
                activity!!.supportFragmentManager,
                DashbordMenuFragment(),
                com.google.android.material.R.id.container
            )
        }
        // Saving checks only the first name. If it is filled, task 107 posts the full field map,
        // and its reply refreshes the form through savedata.
        requireView().findViewById<AppCompatImageView>(R.id.tv_editprofile).setOnClickListener {
            if (isValidForm()) {
                executeTask(107, getRequestDataForProfile(), this)
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_change_password).setOnClickListener {
            startNextActivity(ChangeNewPassword::class.java)
        }
        // The checked id is turned into the button's index inside the group, so the button order
        // in the layout decides the gender: index 0 is female, 1 is male, 2 is neutral. Each
        // branch highlights one label and icon and resets the other two to gray and plain
        // drawables.
        requireView().findViewById<RadioGroup>(R.id.radio_group)
            .setOnCheckedChangeListener { radioGroup, i ->
                val radioButton: RadioButton =
                    activity!!.findViewById(i)

                val indexOfChild = requireView().findViewById<RadioGroup>(R.id.radio_group)
                    .indexOfChild(radioButton)
                Log.d("@@@", indexOfChild.toString())
                when (indexOfChild) {


                    0 -> {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_female)
                            .setTextColor(resources.getColor(R.color.colorPrimary))
                        requireView().findViewById<AppCompatTextView>(R.id.tv_neutral)
                            .setTextColor(
                                resources.getColor(
                                    R.color.gray
                                )
                            )
                        requireView().findViewById<AppCompatTextView>(R.id.tv_male)
                            .setTextColor(
                                resources.getColor(
                                    R.color.gray
                                )
                            )
                        requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_female)
                            .setBackgroundResource(R.drawable.female_selected)
                        requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_male)
                            .setBackgroundResource(R.drawable.male)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_neutral)
                            .setBackgroundResource(R.drawable.neutral)

                        // savedata compares the server's gender against these exact lowercase
                        // strings, so changing them breaks the reload of a saved gender.
                        genderString = "female"
                    }

                    1 -> {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_male)
                            .setTextColor(resources.getColor(R.color.colorPrimary))
                        requireView().findViewById<AppCompatTextView>(R.id.tv_neutral)
                            .setTextColor(
                                resources.getColor(
                                    R.color.gray
                                )
                            )
                        requireView().findViewById<AppCompatTextView>(R.id.tv_female)
                            .setTextColor(
                                resources.getColor(
                                    R.color.gray
                                )
                            )
                        requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_female)
                            .setBackgroundResource(R.drawable.female)
                        requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_male)
                            .setBackgroundResource(R.drawable.male_selected)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_neutral)
                            .setBackgroundResource(R.drawable.neutral)
                        genderString = "male"
                    }

                    2 -> {

                        requireView().findViewById<AppCompatTextView>(R.id.tv_neutral)
                            .setTextColor(resources.getColor(R.color.colorPrimary))

                        requireView().findViewById<AppCompatTextView>(R.id.tv_male)
                            .setTextColor(
                                resources.getColor(
                                    R.color.gray
                                )
                            )
                        requireView().findViewById<AppCompatTextView>(R.id.tv_female)
                            .setTextColor(
                                resources.getColor(
                                    R.color.gray
                                )
                            )

                        requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_female)
                            .setBackgroundResource(R.drawable.female)
                        requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_male)
                            .setBackgroundResource(R.drawable.male)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_neutral)
                            .setBackgroundResource(R.drawable.neutral_selected)
                        genderString = "neutral"
                    }


                }
            }
        // The checked button's visible label, not its index, becomes jobString. That label is sent
        // as jobProfileStatus.
        requireView().findViewById<RadioGroup>(R.id.radio_group_job_status)
            .setOnCheckedChangeListener { radiogroup, i ->
                val radioButton: RadioButton =
                    activity!!.findViewById(i)
                jobString = "" + radioButton.text

            }
        // Eye colour is stored as a code taken from the button's position: index 0 gives "1", 1
        // gives "2", 2 gives "3", 3 gives "4". The checked button gets its selected drawable and
        // the other three are reset to plain ones.
        requireView().findViewById<RadioGroup>(R.id.radio_group_eye)
            .setOnCheckedChangeListener { radiogroup, i ->
                val radioButton: RadioButton =
                    activity!!.findViewById(i)
                when (requireView().findViewById<RadioGroup>(R.id.radio_group_eye)
                    .indexOfChild(radioButton)) {

                    0 -> {
                        eyeString = "1"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black)
                            .setBackgroundResource(R.drawable.eye_black_sel)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue)
                            .setBackgroundResource(R.drawable.eye_blue)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown)
                            .setBackgroundResource(R.drawable.eye_brown)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue)
                            .setBackgroundResource(R.drawable.eye_light_blue)
                    }

                    1 -> {
                        eyeString = "2"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black)
                            .setBackgroundResource(R.drawable.eye_color_black)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue)
                            .setBackgroundResource(R.drawable.eye_blue)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown)
                            .setBackgroundResource(R.drawable.eye_brown_sel)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue)
                            .setBackgroundResource(R.drawable.eye_light_blue)
                    }

                    2 -> {
                        eyeString = "3"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black)
                            .setBackgroundResource(R.drawable.eye_color_black)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue)
                            .setBackgroundResource(R.drawable.eye_blue_sel)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown)
                            .setBackgroundResource(R.drawable.eye_brown)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue)
                            .setBackgroundResource(R.drawable.eye_light_blue)
                    }

                    3 -> {

                        eyeString = "4"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black)
                            .setBackgroundResource(R.drawable.eye_color_black)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue)
                            .setBackgroundResource(R.drawable.eye_blue)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown)
                            .setBackgroundResource(R.drawable.eye_brown)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue)
                            .setBackgroundResource(R.drawable.eye_green_sel)
                    }


                }
            }



        // Hair colour follows the same scheme as eye colour: child index 0 to 3 becomes the code
        // "1" to "4" in hairString. One button gets its selected drawable and the rest are reset.
        requireView().findViewById<RadioGroup>(R.id.raidogroup_hair)
            .setOnCheckedChangeListener { radiogroup, i ->
                val radioButton: RadioButton =
                    activity!!.findViewById(i)
                when (requireView().findViewById<RadioGroup>(R.id.raidogroup_hair)
                    .indexOfChild(radioButton)) {

                    0 -> {
                        hairString = "1"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black)
                            .setBackgroundResource(R.drawable.hair_black_sel)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair)
                            .setBackgroundResource(R.drawable.hair_brown)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair)
                            .setBackgroundResource(R.drawable.hair_red)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred)
                            .setBackgroundResource(R.drawable.hair_light_red)
                    }

                    1 -> {
                        hairString = "2"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black)
                            .setBackgroundResource(R.drawable.hair_black)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair)
                            .setBackgroundResource(R.drawable.hair_grey_sel)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair)
                            .setBackgroundResource(R.drawable.hair_red)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred)
                            .setBackgroundResource(R.drawable.hair_light_red)

                    }

                    2 -> {
                        hairString = "3"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black)
                            .setBackgroundResource(R.drawable.hair_black)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair)
                            .setBackgroundResource(R.drawable.hair_brown)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair)
                            .setBackgroundResource(R.drawable.hair_brown_sel)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred)
                            .setBackgroundResource(R.drawable.hair_light_red)


                    }

                    3 -> {
                        hairString = "4"
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black)
                            .setBackgroundResource(R.drawable.hair_black)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair)
                            .setBackgroundResource(R.drawable.hair_brown)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair)
                            .setBackgroundResource(R.drawable.hair_red)
                        requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred)
                            .setBackgroundResource(R.drawable.hair_lightbrown_sel)
                    }


                }
            }


        // The fragment's own onItemSelected serves the job-profile spinner and fills
        // job_profileString.
        requireView().findViewById<AppCompatSpinner>(R.id.spiner_militry).onItemSelectedListener =
            this@EditProfile
        requireView().findViewById<AppCompatSpinner>(R.id.spiner_ethnic).onItemSelectedListener =
            this@EditProfile

        // The job spinner shows the spinner1 string array. onItemSelected indexes that same array
        // by position, so the adapter and the lookup must keep using the same resource.
        jobs = ArrayAdapter(
            activity!!, R.layout.new_spinner_item,
            resources.getStringArray(R.array.spinner1)
        )

        jobs!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        requireView().findViewById<AppCompatSpinner>(R.id.spiner_militry).adapter = jobs
        ethinicity = ArrayAdapter(
            activity!!, R.layout.new_spinner_item,
            resources.getStringArray(R.array.spinner2)
        )

        ethinicity!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.spiner_ethnic).adapter = ethinicity

        // This anonymous listener replaces the one assigned a few lines above, so ethnicString is
        // filled here. It reads by position from the same spinner2 array the ethnicity adapter
        // displays.
        requireView().findViewById<AppCompatSpinner>(R.id.spiner_ethnic).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    p1: View?,
                    pos: Int,
                    p3: Long
                ) {
                    ethnicString = resources.getStringArray(R.array.spinner2)[pos]

                }
                override fun onNothingSelected(p0: AdapterView<*>?) {}
            }

        // The date fields open pickers from CommonMethods instead of the keyboard: valid-from
        // offers past dates, valid-to offers future dates, and the age field uses pickdate. The
        // picked text is later sent unchanged as fromDate, toDate and age.
        requireView().findViewById<AppCompatEditText>(R.id.edit_valid_from).setOnClickListener {

            CommonMethods.pickPastDate(
                requireView().findViewById<AppCompatEditText>(R.id.edit_valid_from),
                activity!!
            )
        }
        requireView().findViewById<AppCompatEditText>(R.id.valid_to).setOnClickListener {

            CommonMethods.pickFutureDate(
                requireView().findViewById<AppCompatEditText>(R.id.valid_to),
                activity!!
            )

        }
        requireView().findViewById<AppCompatEditText>(R.id.edit_age).setOnClickListener {

            CommonMethods.pickdate(
                requireView().findViewById<AppCompatEditText>(R.id.edit_age),
                activity!!
            )

        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Builds the token-only request used by both the profile fetch (112) and the member fetch
     * (222).
     */
    private fun getRequestData(): SubscriptionPlanRequest {
        return SubscriptionPlanRequest(Preferences.getData("SESSION_TOKEN", "")!!)

    }

    /**
     * Fills the form from a server profile. Nothing is filled when username is empty. Everything
     * after the gender block sits inside the gender check, so a profile with a null or empty
     * gender updates only email, mobile, the picture and the two Preferences entries. Names,
     * passport, colours, job and spinners are then left untouched.
     */
    private fun savedata(profile: profile?) {

        Log.d("profile", profile!!.toString())
        if (profile.username != "") {

            requireView().findViewById<AppCompatEditText>(R.id.edit_user_email)
                .setText(profile.email)
            requireView().findViewById<AppCompatEditText>(R.id.edit_mobile_number)
                .setText(profile.mobile)
            requireView().findViewById<AppCompatEditText>(R.id.edit_mobile_number).isEnabled = false
            requireView().findViewById<AppCompatEditText>(R.id.edit_user_email).isEnabled = false

            // Both caches are skipped, so a changed picture is fetched again even when its address
            // is the same. The profile drawable shows until the image loads.
            Glide.with(this)
                .load(profile.images)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.profile)
                .into(requireView().findViewById<CircleImageView>(R.id.img_profileUser))
            Preferences.saveData("USER_PROFILE_IMAGE", profile.images)
            Preferences.saveData("rating", profile.rating)
            if (!profile.gender.isNullOrEmpty()) {

                // Loading a saved gender checks the button and also sets genderString directly, so
                // an unchanged gender is still sent back on save. Values other than male, female
                // and neutral check nothing and leave genderString as it was.
                if (profile.gender == "male") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_male)?.isChecked =
                        true
                    requireView().findViewById<AppCompatTextView>(R.id.tv_male)
                        .setTextColor(resources.getColor(R.color.colorPrimary))
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_male)
                        .setBackgroundResource(R.drawable.male_selected)
                    genderString = "${profile.gender}"

                } else if (profile.gender == "female") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_female)
                        .setTextColor(resources.getColor(R.color.colorPrimary))
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_female)?.isChecked =
                        true
                    genderString = "${profile.gender}"
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_btn_female)
                        .setBackgroundResource(R.drawable.female_selected)
                } else if (profile.gender == "neutral") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_neutral)?.isChecked =
                        true
                    genderString = "${profile.gender}"
                    requireView().findViewById<AppCompatTextView>(R.id.tv_neutral)
                        .setTextColor(resources.getColor(R.color.colorPrimary))
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_neutral)
                        .setBackgroundResource(R.drawable.neutral_selected)
                }
                requireView().findViewById<AppCompatEditText>(R.id.edit_first_name)
                    .setText(profile.username)
                requireView().findViewById<AppCompatEditText>(R.id.edit_surname)
                    .setText(profile.surname)

                // passport is dereferenced with !!, so a reply with a gender set must also carry a
                // passport object.
                requireView().findViewById<AppCompatEditText>(R.id.edit_passport_no_)
                    .setText(profile.passport!!.passportNumber)
                // Passport dates are filled only on API 26 and up; on older versions the two date
                // fields keep their current text. The validFrom check decides both fields, so a
                // profile with validFrom set also formats validTo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!profile.passport!!.validFrom.isNullOrEmpty()) {
                        requireView().findViewById<AppCompatEditText>(R.id.valid_to)
                            .setText(CommonMethods.changDateFormatt(profile.passport!!.validTo))
                        requireView().findViewById<AppCompatEditText>(R.id.edit_valid_from)
                            .setText(CommonMethods.changDateFormatt(profile.passport!!.validFrom))

                    } else {
                        requireView().findViewById<AppCompatEditText>(R.id.valid_to).setText("")
                        requireView().findViewById<AppCompatEditText>(R.id.edit_valid_from)
                            .setText("")

                    }
                }

                requireView().findViewById<AppCompatEditText>(R.id.edit_service_no)
                    .setText(profile.serviceNumber)

                requireView().findViewById<AppCompatEditText>(R.id.edit_age).setText(profile.age)
                // Server eye codes map to buttons: "1" black, "2" brown, "3" blue, "4" the
                // light-blue button with the green selected drawable. Each branch also sets
                // eyeString, so the code goes back on save even if the group is never touched.
                if (profile.eyeColor == "1") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black)
                        .setBackgroundResource(R.drawable.eye_black_sel)
                    eyeString = "${profile.eyeColor}"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_black).isChecked =
                        true
                } else if (profile.eyeColor == "2") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown)
                        .setBackgroundResource(R.drawable.eye_brown_sel)
                    eyeString = "${profile.eyeColor}"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_brown).isChecked =
                        true
                } else if (profile.eyeColor == "3") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue)
                        .setBackgroundResource(R.drawable.eye_blue_sel)
                    eyeString = "${profile.eyeColor}"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_blue).isChecked =
                        true
                } else if (profile.eyeColor == "4") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue)
                        .setBackgroundResource(R.drawable.eye_green_sel)
                    eyeString = "${profile.eyeColor}"

                    requireView().findViewById<AppCompatRadioButton>(R.id.img_eye_light_blue).isChecked =
                        true
                }
                // Hair codes map to buttons: "1" black, "2" the gray button, "3" the brown button,
                // "4" the light-red button with the light-brown selected drawable. hairString is
                // set alongside each one.
                if (profile.hairColor == "1") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black)
                        .setBackgroundResource(R.drawable.hair_black_sel)
                    hairString = "${profile.hairColor}"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_black).isChecked =
                        true
                } else if (profile.hairColor == "2") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair)
                        .setBackgroundResource(R.drawable.hair_grey_sel)
                    hairString = "${profile.hairColor}"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_gray_hair).isChecked =
                        true
                } else if (profile.hairColor == "3") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair)
                        .setBackgroundResource(R.drawable.hair_brown_sel)
                    hairString = "${profile.hairColor}"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_brown_hair).isChecked =
                        true
                } else if (profile.hairColor == "4") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred)
                        .setBackgroundResource(R.drawable.hair_lightbrown_sel)
                    hairString = "${profile.hairColor}"
                    requireView().findViewById<AppCompatRadioButton>(R.id.img_hair_ligtred).isChecked =
                        true
                }
                requireView().findViewById<AppCompatEditText>(R.id.edit_bloodgroup)
                    .setText(profile.bloodGroup)
                requireView().findViewById<AppCompatEditText>(R.id.edit_nickName)
                    .setText(profile.nickName)
                requireView().findViewById<AppCompatEditText>(R.id.edit_client_code)
                    .setText(profile.clientCode)
                requireView().findViewById<AppCompatEditText>(R.id.edit_health_description)
                    .setText(profile.healthCondition)
                // Any status other than exactly "Active", including null, checks the retired
                // button.
                if (profile.jobProfileStatus == "Active") {
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_active).isChecked =
                        true
                } else {
                    requireView().findViewById<AppCompatRadioButton>(R.id.radio_retired).isChecked =
                        true

                }
                Preferences.saveData("USER_PROFILE_IMAGE", profile.images)

                // getPosition finds the saved text among the spinner1 entries. job_profileString
                // is also set directly, so the saved value is sent back even if the user never
                // opens the spinner.
                if (profile.jobProfile != null) {
                    val spinnerPosition: Int = jobs!!.getPosition(profile.jobProfile)
                    requireView().findViewById<AppCompatSpinner>(R.id.spiner_militry)
                        .setSelection(spinnerPosition)
                    job_profileString = profile.jobProfile!!

                }

                // The ethnicity spinner is positioned the same way, but here only the spinner's
                // own listener fills ethnicString.
                if (profile.ethenticityType != null) {
                    val spinnerPosition: Int = ethinicity!!.getPosition(profile.ethenticityType)
                    requireView().findViewById<AppCompatSpinner>(R.id.spiner_ethnic)
                        .setSelection(spinnerPosition)


                }


            }


        }


    }

    /**
     * Only the job spinner reaches this method, because the ethnicity spinner's listener is
     * replaced in initViews. Position 0 picks the first spinner1 entry, position 1 the second, and
     * so on.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {

        job_profileString = resources.getStringArray(R.array.spinner1)[pos]
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {}
    /**
     * Only the first name is required. An empty name shows the profile_name message and blocks the
     * 107 request; every other field may be sent empty.
     */
    private fun isValidForm(): Boolean {
        if (requireView().findViewById<AppCompatEditText>(R.id.edit_first_name)?.text.isNullOrEmpty()) {
            showToast(getString(R.string.profile_name))
            return false


        }
        return true
    }

    /**
     * Builds the multipart form for task 107, turning each value into a text/plain part. Choices
     * made in radio groups and spinners come from the private string fields, so a choice never
     * made is sent as an empty string. The same map instance is filled and returned on every call.
     */
    private fun getRequestDataForProfile(): HashMap<String, RequestBody> {
        requestMap["sessionToken"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            Preferences.getData("SESSION_TOKEN", "")!!
        )
        requestMap["gender"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            genderString.trim()
        )
        requestMap["age"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_age).text.toString().trim()
        )

        requestMap["name"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_first_name).text.toString()
                .trim()
        )

        requestMap["surname"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_surname).text.toString().trim()
        )

        requestMap["passportNumber"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_passport_no_).text.toString()
                .trim()
        )

        // Dates are sent in whatever text the picker or savedata left in the field; nothing
        // reformats them here.
        requestMap["fromDate"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_valid_from).text.toString()
                .trim()
        )
        requestMap["toDate"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.valid_to).text.toString().trim()
        )

        // jobProfile comes from the job spinner listener or savedata. jobProfileStatus comes from
        // the status radio group's label.
        requestMap["jobProfile"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            job_profileString.trim()
        )
        requestMap["jobProfileStatus"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            jobString.trim()
        )

        requestMap["serviceNumber"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_service_no).text.toString()
                .trim()
        )

        // Mobile and email are read from the locked fields, so they echo what the server or
        // Preferences supplied.
        requestMap["mobile"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_mobile_number).text.toString()
                .trim()
        )
        requestMap["ethenticityType"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            (ethnicString).trim()
        )
        requestMap["age"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_age).text.toString().trim()
        )
        // Height joins the trimmed feet text and the inch text, as typed, with one space: feet "5"
        // and inch "8" give "5 8".
        requestMap["height"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_feet).text.toString()
                .trim() + " " + requireView().findViewById<AppCompatEditText>(R.id.edit_inch).text
        )
        requestMap["weight"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_weight).text.toString().trim()
        )
        // Eye and hair go out as the codes "1" to "4" set by the initViews listeners or by
        // savedata.
        requestMap["eyeColor"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            eyeString.trim()
        )
        requestMap["hairColor"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            hairString.trim()
        )
        requestMap["bloodGroup"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_bloodgroup).text.toString().trim()
        )
        requestMap["email"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_user_email).text.toString()
                .trim()
        )

        requestMap["healthCondition"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_health_description).text.toString()
                .trim()
        )
        requestMap["nickName"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_nickName).text.toString().trim()
        )

        requestMap["clientCode"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            requireView().findViewById<AppCompatEditText>(R.id.edit_client_code).text.toString()
                .trim()
        )

        // With a picked file, the part carries the image bytes. Without one, an empty text part
        // keeps the profile_image key in the request.
        if (!assetImageUrl.isNullOrEmpty()) {
            val file = File(assetImageUrl!!)
            // The part key also carries the file name of the multipart upload
            requestMap["profile_image\"; filename=\"pp.png\" "] =
                RequestBody.create("image/*".toMediaTypeOrNull(), file)
        } else {
            requestMap["profile_image"] = RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                ""
            )
        }
        Log.d("request", requestMap.toString())
        return requestMap
    }

    /**
     * Dispatches server replies by the task code given to executeTask. The profile fetch (112) and
     * the profile save (107) share one branch because both reply with a profileResponse.
     */
    override fun onSuccess(taskCode: Int, response: ResponseBody?) {
        super.onSuccess(taskCode, response)
        when (taskCode) {
            107, 112 -> {


                var profileReply =
                    parseJson(response?.string(), profileResponse::class.java) as profileResponse
                if (profileReply.responseStatus == 1) {
                    // Only after a successful save is the user name in Preferences set to the
                    // form's first name, a space and the surname. For example, "Jo" and "Lee" give
                    // "Jo Lee".
                    if (taskCode == 107) Preferences.saveData("USER_NAME", requireView().findViewById<AppCompatEditText>(R.id.edit_first_name).text.toString() + " " + requireView().findViewById<AppCompatEditText>(R.id.edit_surname).text)
                    savedata(profileReply.responseData?.profile)
                } else {
                    // On a failed status, the server's message code is shown as the toast text and
                    // the form keeps its current values.
                    showToast(profileReply.responseMsgCode)
                }
            }

            // The list is rebuilt with a fresh adapter on every successful 222 reply, which is how
            // a removal becomes visible. The member header is made visible only when at least one
            // member came back.
            222 -> {


                val membersReply: GetFamilySubscriptionMember =
                    parseJson(
                        response?.string(),
                        GetFamilySubscriptionMember::class.java
                    ) as GetFamilySubscriptionMember
                if (membersReply.responseStatus == 1) {
                    if (membersReply?.responseData!!.addedMembersData.size > 0)
                        requireView().findViewById<AppCompatTextView>(R.id.text_subscription_member).visibility =
                            View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.member_list_recyclerview).layoutManager =
                        LinearLayoutManager(
                            activity,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    // The adapter gets this fragment as its Member callback, so removing a member
                    // ends in onRemoveContact.
                    requireView().findViewById<RecyclerView>(R.id.member_list_recyclerview).adapter =
                        MemberListAdapter(
                            activity!!,
                            membersReply?.responseData!!.addedMembersData,
                            this
                        )
                    requireView().findViewById<RecyclerView>(R.id.member_list_recyclerview).layoutManager =
                        requireView().findViewById<RecyclerView>(R.id.member_list_recyclerview).layoutManager
                }
            }

            // A successful removal re-runs task 222 so the list matches the members the server
            // still holds. A failure only shows the message code.
            223 -> {
                val removeReply = parseJson(
                    response?.string(),
                    BaseResponse::class.java
                ) as BaseResponse
                if (removeReply.responseStatus == 1) {
                    executeTask(222, getRequestData(), this)
                } else {
                    showToast(removeReply.responseMsgCode)
                }
            }
        }


    }

    /**
     * Starts task 223 for the member's _id; the 223 branch of onSuccess handles the reply.
     */
    override fun onRemoveContact(addedMembers: addedMembersData?) {
        executeTask(223, getRemoveMemberdata(addedMembers!!._id), this)
    }

    /**
     * Pairs the session token with the member id for the removal request.
     */
    private fun getRemoveMemberdata(id: String): RemoveMemberRequest {
        return RemoveMemberRequest(Preferences.getData("SESSION_TOKEN", ""), id)
    }

    /**
     * Stays empty until a picture is chosen. getRequestDataForProfile attaches a file only when
     * this value is non-empty.
     */
    private var assetImageUrl: String? = ""
    /**
     * Called by UploadProfilePictureFragment with the chosen file path. The path is kept for the
     * next save and the decoded bitmap is shown at once. The picture reaches the server only when
     * the form is saved. If the file cannot be decoded, decodeFile yields null and the preview is
     * cleared, but the path is still kept.
     */
    override fun savePath(path: String?) {
        assetImageUrl = path
        val bMap: Bitmap? = BitmapFactory.decodeFile(path)
        requireView().findViewById<CircleImageView>(R.id.img_profileUser).setImageBitmap(bMap)
    }
    /**
     * The same map is refilled and returned by getRequestDataForProfile on every save.
     */
    private val requestMap = HashMap<String, RequestBody>()
    /**
     * These hold the selections made through the listeners or loaded by savedata, and are read
     * only when the save request is built. Each starts empty and is sent as an empty part until
     * something sets it.
     */
    private var genderString = ""
    private var jobString = ""
    private var eyeString = ""
    private var hairString = ""
    private var job_profileString = ""
    private var ethnicString = ""
}

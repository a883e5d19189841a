/*
 * Builds the account menu from values stored in Preferences (profile image, user name, star rating
 * and subscription plan) and wires its entries to other screens. initViews reads those values
 * once, sets labels and clickability, and then attaches listeners that open activities or put
 * fragments into R.id.container. Logout and account deletion each ask for confirmation in a dialog
 * held in DialogUtil.mDialog. Each then calls executeTask with its own task code and this fragment
 * as the callback. The reply comes back through onSuccess, which matches on that code and sends
 * the user to HomeActivity with a cleared back stack.
 */
package com.app.activatelocate.ui.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.BaseRequestObject
import com.app.activatelocate.ui.activity.CallBackOnActivityResultForFragment
import com.app.activatelocate.ui.activity.HomeActivity
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.ui.activity.NotificationClass
import com.app.activatelocate.ui.activity.SettingActivity
import com.app.activatelocate.ui.activity.SubscriptionPlanActivity
import com.app.activatelocate.ui.activity.SubscriptionPlanFamily
import com.app.activatelocate.ui.activity.SubscriptionPlanMiddleActivity
import com.app.activatelocate.util.AppBaseFragment
import com.app.activatelocate.util.DialogUtil
import com.app.activatelocate.util.FragmentsUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import okhttp3.ResponseBody

/**
 * The CallBackOnActivityResultForFragment interface is met by an empty method, so activity results
 * forwarded here change nothing.
 */
class DashbordMenuFragment : AppBaseFragment(), CallBackOnActivityResultForFragment {
    /**
     * Holds the RedirectFrom extra from the host activity's intent, set in initViews, and stays
     * null when that intent carries no extras.
     */
    var redirect: String? = null

    override fun getViewID(): Int {
        return R.layout.dashobrd_menu
    }

    /**
     * Every Preferences value is read when this runs, so changes saved elsewhere appear only when
     * initViews runs again.
     */
    override fun initViews() {
        // Loads the profile image only when a non-empty address is stored. Disk and memory caching
        // are both off, so every visit fetches the image again, and the profile placeholder shows
        // until it arrives.
        if (Preferences.getData("USER_PROFILE_IMAGE", "") != "") {
            Glide.with(requireActivity())
                .load(Preferences.getData("USER_PROFILE_IMAGE", ""))
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.profile)
                .into(requireView().findViewById<CircleImageView>(R.id.img_user_profile))
        }

        /*Edit Profile*/
        requireView().findViewById<LinearLayout>(R.id.ll_edit_profile).setOnClickListener {
            FragmentsUtils.addFragmentToActivityWithoutBackStack(requireActivity().supportFragmentManager, EditProfile(), R.id.container)
        }
        // Maps the stored rating text "1" to "5" onto the matching star drawable and shows the
        // view; for example "4" shows star_four. Any other value, including an empty rating, hides
        // the view.
        if (Preferences.getData("rating", "") == "5") {
            requireView().findViewById<ImageView>(R.id.rating_button).setBackgroundResource(R.drawable.star_five)
            requireView().findViewById<ImageView>(R.id.rating_button).visibility = View.VISIBLE

        } else if (Preferences.getData("rating", "") == "4") {
            requireView().findViewById<ImageView>(R.id.rating_button).setBackgroundResource(R.drawable.star_four)
            requireView().findViewById<ImageView>(R.id.rating_button).visibility = View.VISIBLE

        } else if (Preferences.getData("rating", "") == "3") {
            requireView().findViewById<ImageView>(R.id.rating_button).setBackgroundResource(R.drawable.star_three)
            requireView().findViewById<ImageView>(R.id.rating_button).visibility = View.VISIBLE

        } else if (Preferences.getData("rating", "") == "2") {
            requireView().findViewById<ImageView>(R.id.rating_button).setBackgroundResource(R.drawable.star_two)
            requireView().findViewById<ImageView>(R.id.rating_button).visibility = View.VISIBLE

        } else if (Preferences.getData("rating", "") == "1") {
            requireView().findViewById<ImageView>(R.id.rating_button).setBackgroundResource(R.drawable.star_one)
            requireView().findViewById<ImageView>(R.id.rating_button).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.rating_button).visibility = View.GONE

        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_user_name).text = Preferences.getData("USER_NAME", "")
        requireView().findViewById<LinearLayout>(R.id.logOut).setOnClickListener {
            showTwoButtonDialog()
        }

        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            // Back opens LandingActivity through startActivityWithClearStack instead of popping
            // this fragment.
            startActivityWithClearStack(LandingActivity::class.java)

        }

        requireView().findViewById<LinearLayout>(R.id.delete).setOnClickListener {
            deleteAccountDialog()
        }
        // These are the extras of the host activity's intent, which are null when it was started
        // without any.
        val bundle = requireActivity().intent.extras

        if (bundle != null) {
            redirect = bundle.getString("RedirectFrom")

        }


        // On the family plan, the add-member label reads "Add Member" only when ISMEMBER holds the
        // text "false"; any other value leaves the label empty.
        if (Preferences.getData("Subscription_plan", "") == getString(R.string.plan_name4)) {
            if (Preferences.getData("ISMEMBER", "") == "false") {
                requireView().findViewById<AppCompatTextView>(R.id.btn_add_member).text = "Add Member"

            } else {
                requireView().findViewById<AppCompatTextView>(R.id.btn_add_member).text = ""

            }
        }

              // Turns the stored plan into a display name by comparing it with the plan_name1 to
              // plan_name4 string resources. overwatch_plus is matched after lowercasing, so a
              // stored OVERWATCH_PLUS shows as "Overwatch +". Any other value is shown as stored.
              // Plans 1 to 3 also make the add-member entry unclickable here.
              if (Preferences.getData("Subscription_plan", "") == this.getString(R.string.plan_name1)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_plan_name).text = "Basic"
                requireView().findViewById<AppCompatTextView>(R.id.btn_add_member).setClickable(false);
            } else if (Preferences.getData("Subscription_plan", "") == this.getString(R.string.plan_name2)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_plan_name).text = "Middleweight"
                requireView().findViewById<AppCompatTextView>(R.id.btn_add_member).setClickable(false);

            } else if (Preferences.getData("Subscription_plan", "") == this.getString(R.string.plan_name3)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_plan_name).text = "Overwatch"
                requireView().findViewById<AppCompatTextView>(R.id.btn_add_member).setClickable(false);

            } else if (Preferences.getData("Subscription_plan", "") == this.getString(R.string.plan_name4)) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_plan_name).text = "Family"
            } else if (Preferences.getData("Subscription_plan", "")!!.lowercase(Locale.getDefault()) == "overwatch_plus") {
                requireView().findViewById<AppCompatTextView>(R.id.tv_plan_name).text = "Overwatch +"

            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_plan_name).text = Preferences.getData("Subscription_plan", "")

            }

        // Picks the plan screen from the stored plan. plan_name2 opens
        // SubscriptionPlanMiddleActivity and plan_name4 opens SubscriptionPlanFamily. plan_name1,
        // plan_name3, an unknown plan or no plan at all open SubscriptionPlanActivity.
        requireView().findViewById<AppCompatTextView>(R.id.tv_upgrade_btn).setOnClickListener {
            if (Preferences.getData("Subscription_plan", "") != "") {
                if (Preferences.getData("Subscription_plan", "") == this@DashbordMenuFragment.getString(R.string.plan_name1)) {
                    val intent = Intent(requireActivity(), SubscriptionPlanActivity::class.java)
                    val bundle = Bundle()
                    // CLEAR_TASK together with NEW_TASK makes the plan screen the only one in its
                    // task, and finish() ends this activity too, so back cannot return to the
                    // menu.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("", "1")
                    // Every branch adds the same DashBord extra, so the opened screen gets the
                    // same marker whichever plan led there.
                    intent.putExtra("DashBord", "dashbord")
                    intent.putExtras(bundle)
                    startActivity(intent)
                    requireActivity().finish()

                } else if (Preferences.getData("Subscription_plan", "") == this@DashbordMenuFragment.getString(R.string.plan_name2)) {
                    // This branch uses the nullable activity and activity?.finish(), while the
                    // other branches use requireActivity(), which throws when the fragment is
                    // detached.
                    val intent = Intent(activity, SubscriptionPlanMiddleActivity::class.java)
                    val bundle = Bundle()
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("", "2")
                    intent.putExtra("DashBord", "dashbord")
                    intent.putExtras(bundle)
                    startActivity(intent)
                    activity?.finish()

                } else if (Preferences.getData("Subscription_plan", "") == this@DashbordMenuFragment.getString(R.string.plan_name3)) {
                    val intent = Intent(requireActivity(), SubscriptionPlanActivity::class.java)
                    val bundle = Bundle()
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("", "1")
                    intent.putExtra("DashBord", "dashbord")

                    intent.putExtras(bundle)
                    startActivity(intent)
                    requireActivity().finish()

                } else if (Preferences.getData("Subscription_plan", "") == this@DashbordMenuFragment.getString(R.string.plan_name4)) {
                    val intent = Intent(requireActivity(), SubscriptionPlanFamily::class.java)
                    val bundle = Bundle()
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("", "4")
                    intent.putExtra("DashBord", "dashbord")
                    intent.putExtras(bundle)
                    startActivity(intent)
                    requireActivity().finish()

                } else {
                    val intent = Intent(requireActivity(), SubscriptionPlanActivity::class.java)
                    val bundle = Bundle()
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("DashBord", "dashbord")
                    intent.putExtras(bundle)
                    startActivity(intent)
                    requireActivity().finish()
                }

            } else {
                // With no stored plan, this opens the same screen with the same extras as the
                // default branch above.
                val intent = Intent(requireActivity(), SubscriptionPlanActivity::class.java)
                val bundle = Bundle()
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("DashBord", "dashbord")
                intent.putExtras(bundle)
                startActivity(intent)
                requireActivity().finish()

            }

        }
        // Notifications and settings open through startNextActivity, without the task-clearing
        // flags the plan screens use.
        requireView().findViewById<LinearLayout>(R.id.ll_notification).setOnClickListener {
            startNextActivity(NotificationClass::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_settings).setOnClickListener {
            startNextActivity(SettingActivity::class.java)
        }
        requireView().findViewById<AppCompatTextView>(R.id.btn_add_member).setOnClickListener {


            // Replaces the fragment in R.id.container with AddMemberFragment; whether a tap
            // reaches this depends on the clickability set before and after this listener.
            FragmentsUtils.replaceFragmentToActivityWithoutAddTOBAck(requireActivity().supportFragmentManager, AddMemberFragment(), R.id.container)


        }


        // This runs after the plan labels, so for an active subscription its settings are the last
        // ones made. A non-member gets both entries clickable, even on plans 1 to 3. A member
        // keeps add member unclickable but has the upgrade entry shown and clickable. When the
        // status is not "true", nothing here changes.
        if (Preferences.getData("SUBSCRIPTION_PLAN_STATUS", "") == "true") {


            if (Preferences.getData("ISMEMBER", "") == "false") {
                requireView().findViewById<AppCompatTextView>(R.id.btn_add_member).setClickable(true);
                requireView().findViewById<AppCompatTextView>(R.id.tv_upgrade_btn).setClickable(true);

            } else {
                requireView().findViewById<AppCompatTextView>(R.id.btn_add_member).setClickable(false);
                requireView().findViewById<AppCompatTextView>(R.id.tv_upgrade_btn).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_upgrade_btn).setClickable(true);

            }
        }


        // The user guide, terms and privacy fragments go into R.id.container through the same
        // helper as EditProfile.
        requireView().findViewById<LinearLayout>(R.id.ll_user_guide).setOnClickListener {
            FragmentsUtils.addFragmentToActivityWithoutBackStack(requireActivity().supportFragmentManager, UserGuide(), R.id.container)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_terms_conditions).setOnClickListener {
            FragmentsUtils.addFragmentToActivityWithoutBackStack(requireActivity().supportFragmentManager, TermsConditionFragment(), R.id.container)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_privacy_policy).setOnClickListener {
            FragmentsUtils.addFragmentToActivityWithoutBackStack(requireActivity().supportFragmentManager, PrivacyPolicy(), R.id.container)
        }

    }

    /**
     * Calls the base handler first. Both task codes sent by the dialogs below (102 from logout and
     * 202 from delete) then run setLogoutResponse and open HomeActivity with a cleared back stack.
     * Any other code does nothing here.
     */
    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        when (taskCode) {
            102 -> {
                setLogoutResponse()
                clearBackStackAndStartNextActivity(HomeActivity::class.java)
            }
            202 -> {
                setLogoutResponse()
                clearBackStackAndStartNextActivity(HomeActivity::class.java)

            }

        }
    }

    /**
     * Builds the logout confirmation with the AlertDialogCustom style. OK dismisses it and starts
     * task 102 with a new BaseRequestObject and this fragment as the callback; cancel only
     * dismisses.
     */
    fun showTwoButtonDialog() {
        val alertBuilder = AlertDialog.Builder(context,R.style.AlertDialogCustom)
        alertBuilder.setMessage(getString(R.string.logout_msg))
            .setPositiveButton(R.string.ok) { dialog, id ->
                DialogUtil.mDialog!!.dismiss()
                executeTask(102, BaseRequestObject(), this)
            }.setNegativeButton(R.string.cancel) { dialog, id ->
                DialogUtil.mDialog!!.dismiss()
            }
        // The dialog must be stored in DialogUtil.mDialog before it is shown, because both button
        // handlers dismiss it through that shared field rather than their own dialog parameter.
        DialogUtil.mDialog = alertBuilder.create()
        DialogUtil.mDialog!!.show()
    }

    /**
     * Follows the same flow as showTwoButtonDialog but with a fixed deletion warning and task code
     * 202, and onSuccess handles its reply the same way as logout.
     */
    fun deleteAccountDialog() {
        val alertBuilder = AlertDialog.Builder(context,R.style.AlertDialogCustom)
        alertBuilder.setMessage("Are you sure you want to delete your account? Please note that doing so will permanently delete your entire account history and all items.")
                .setPositiveButton(R.string.ok) { dialog, id ->
                    DialogUtil.mDialog!!.dismiss()
                    executeTask(202, BaseRequestObject(), this)
                }.setNegativeButton(R.string.cancel) { dialog, id ->
                    DialogUtil.mDialog!!.dismiss()
                }
        DialogUtil.mDialog = alertBuilder.create()
        DialogUtil.mDialog!!.show()
    }

    /**
     * Left empty, so activity results routed to this fragment have no effect.
     */
    override fun onActivityResultFromActivity(requestCode: Int, resultCode: Int, data: Intent?) {

    }


}

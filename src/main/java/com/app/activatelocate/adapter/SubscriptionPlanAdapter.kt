/*
 * Lists plan names given as plain strings, one row_subscription row per entry, with each holder
 * writing its name into tv_plan_name through bind. The plans list is read on every count and bind,
 * so changes to it show once the adapter is notified.
 */
package com.app.activatelocate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R

import java.util.ArrayList

class SubscriptionPlanAdapter(var plans: ArrayList<String>) :
    RecyclerView.Adapter<SubscriptionPlanAdapter.UserViewHolder>() {

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
       private val planName: AppCompatTextView = view.findViewById(R.id.tv_plan_name)
        private val layout_subcription: LinearLayout = view.findViewById(R.id.layout_subcription)

        fun bind(planname: String) {
            planName.text = planname

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_subscription,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return plans.size
    }

    /**
     * Binding only sets the name text, and that text is replaced on every bind, so a recycled
     * holder has no other state to reset.
     */
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bind(plans[position] )
    }
}

/*
 * Renders CollectModel entries through CollectVH and forwards taps and long presses to the
 * clickFun and longClickFun callbacks set by the owning screen.
 */
package com.normedex.mock.view.collect

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.normedex.mock.R

class CollectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var clickFun: ((CollectModel) -> Unit)? = null
    var longClickFun: ((CollectModel) -> Unit)? = null
    var dataList: MutableList<CollectModel> = mutableListOf()
    /**
     * Stores the given list itself rather than a copy, so changes made to it elsewhere show here
     * once the adapter is notified.
     */
    fun setData(dataList: MutableList<CollectModel>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.collect_item_view, parent, false)
        return CollectVH(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as CollectVH
        vh.setData(dataList[position])
        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time, so the current entry is passed even after
            // earlier rows were removed.
            clickFun?.invoke(dataList[holder.adapterPosition])
        }
        holder.itemView.setOnLongClickListener {
            longClickFun?.invoke(dataList[holder.adapterPosition])
            // Returning true consumes the long press, so a normal click does not also fire.
            true
        }
    }
}

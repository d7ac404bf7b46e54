/*
 * A RecyclerView holder that adds nothing to the view it wraps.
 */
package com.normedex.mock.common

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class NullVH(itemView: View) : RecyclerView.ViewHolder(itemView)

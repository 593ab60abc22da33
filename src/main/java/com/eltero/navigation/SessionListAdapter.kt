/*
 * Lists the sessions of one time slot as data-bound cards and passes Learn more and favorite taps
 * to an optional SessionClickListener. The adapter works on the slot's session list itself, so the
 * caller changes that list and then calls removeItem or updateItem to make RecyclerView redraw.
 * Each bind turns the model Session into a SessionItem for the card. The click handlers read that
 * item back from the binding at tap time.
 */
package com.eltero.navigation

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.eltero.AppResourceIds.ViewIds
import com.eltero.binding.SessionCardBinding
import com.eltero.camper.R
import com.eltero.model.Session
import com.eltero.model.TimeSlot
import com.eltero.viewModels.SessionItem

class SessionListAdapter(block : TimeSlot?, private val listener : SessionClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SessionClickListener {
        fun onLearnMoreClick(sessionId : Int)
        fun onFavoriteClick(sessionId: Int, position : Int)
    }

    private var sessions: MutableList<Session> = mutableListOf()

    /**
     * A null time slot leaves the list empty, so getItemCount returns 0 and nothing is shown.
     */
    init {
        block?.let { timeSlot ->
            this.sessions = timeSlot.sessions
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createSessionViewHolder(parent, viewType)
    }

    fun createSessionViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_session_list_item, parent, false)
        return SessionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        bindSessionViewHolder(holder as SessionViewHolder, position)
    }

    fun bindSessionViewHolder(holder: SessionViewHolder, position: Int) {
        // A new SessionItem is built from the model Session on every bind. Some fields are renamed
        // on the way: scheduledRoom becomes room, primaryCategoryDisplayText becomes topic,
        // speakerNames becomes author, levelDisplayText becomes level.
        val newSession: SessionItem = SessionItem()
        val oldSession : com.eltero.model.Session = sessions[position]
        newSession.sessionId = oldSession.sessionId
        newSession.title = oldSession.title
        newSession.room = oldSession.scheduledRoom
        newSession.topic = oldSession.primaryCategoryDisplayText
        newSession.author = oldSession.speakerNames
        newSession.isFavorite = oldSession.userFavorite
        newSession.level = oldSession.levelDisplayText
        // Because the card holds a copy, a change in the model, such as userFavorite, reaches it
        // only when the row is bound again, for example after updateItem.
        holder.binding.setVariable(2, newSession)
        holder.binding.executePendingBindings()
    }

    override fun getItemCount(): Int {
        return sessions.size
    }

    /**
     * The list is the time slot's own, which the caller has already taken the session out of.
     */
    fun removeItem(position: Int) {
        notifyItemRemoved(position)
    }

    /**
     * Makes RecyclerView call onBindViewHolder for this position again, which rebuilds the card's
     * SessionItem from the current Session.
     */
    fun updateItem(position: Int) {
        notifyItemChanged(position)
    }

    inner class SessionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        val binding : SessionCardBinding = DataBindingUtil.bind(view)!!

        /**
         * The listeners are attached once per holder and look up the bound session only when
         * tapped, so a recycled holder reports whichever session it shows now. A null listener
         * turns both buttons into no-ops, and the !! throws if a tap arrives before any session is
         * bound.
         */
        init {
            view.findViewById<Button>(ViewIds.schedule_learn_more).apply {
                setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.run {
                            val session : SessionItem? = this@SessionViewHolder.binding.session
                            onLearnMoreClick(session!!.sessionId)
                        }
                    }
                })
            }
            view.findViewById<Button>(ViewIds.schedule_add_favorite).apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.run {
                            val session : SessionItem? = this@SessionViewHolder.binding.session
                            // adapterPosition is where the holder sits now, which can differ from
                            // the position it was bound at after earlier removals. It is
                            // RecyclerView.NO_POSITION (-1) while its own removal is pending.
                            onFavoriteClick(session!!.sessionId, this@SessionViewHolder.adapterPosition)
                        }
                    }
                })
            }
        }
    }
}

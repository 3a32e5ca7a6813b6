/*
 * Shows the tracks in items as text rows and passes a tapped row's track position to the
 * TrackListener. The owner fills items and must notify the adapter after changing it. The contrast
 * flag, text size and context are fixed when the adapter is built, and every row gets them when it
 * is bound.
 */
package pl.renbelio.strzelce.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pl.renbelio.strzelce.R
import pl.renbelio.strzelce.models.Track

class RecyclerTrackAdapter(private val listener: TrackListener, private val contrast: Boolean,
                           private val textSize: Int, private val context: Context)
    : RecyclerView.Adapter<RecyclerTrackAdapter.ViewHolder>() {

    interface TrackListener {
        fun onTrackSelected(position: Int)
    }

    /**
     * Backing list for getItemCount and onBindViewHolder; the adapter never changes it itself.
     */
    val items = ArrayList<Track>()

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    /**
     * The inflated layout's root must be a TextView or the cast fails; the adapter's own context
     * inflates it, not the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_track, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val track = items[position]
        holder.name.text = track.name
        // The Int preference is taken as sp, since TextView's float textSize setter uses scaled
        // pixels; 22 shows as 22sp.
        holder.name.textSize = textSize.toFloat()
        // Colours are set only in this branch, so with contrast off a row keeps the layout's own
        // colours.
        if (contrast) {
            holder.name.setTextColor(context.resources.getColor(R.color.contrastColorPrimaryDark))
            holder.name.setBackgroundColor(context.resources.getColor(R.color.contrastBackgroundColorPrimaryDark))
        }
        // The track's own position, not the row's, so a filtered list opens the track clicked.
        holder.name.setOnClickListener { listener.onTrackSelected(track.position!!) }
    }

    override fun getItemCount() = items.size
}

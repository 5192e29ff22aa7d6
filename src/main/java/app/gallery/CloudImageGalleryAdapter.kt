/*
 * Shows CloudImage items in a RecyclerView, loading each picture with Glide and supporting
 * multi-select for deletion. A long press on an item that has an image source turns on selection
 * mode, shows the delete button and selects that item. After that, taps add or remove items in
 * selectedItems, while items with no source still go to the click listener. The mode string
 * decides which fields count as a source: "colorization" casts items to ColorizedImage and prefers
 * srcColor, and any other mode uses only srcOutput.
 */
package app.gallery

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.CloudImage
import app.ui.binding.ImageItemBinding as CloudImageGalleryItemBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalrarel.colorizememories.GlideApp
import com.dalrarel.colorizememories.R
import com.dalrarel.colorizememories.data.ColorizedImage

class CloudImageGalleryAdapter(
    private val mode: String,
    private val onClickListener: ItemClickListener,
    private val deleteFAB: FloatingActionButton
) :
    ListAdapter<CloudImage, RecyclerView.ViewHolder>(
        DIFF_CALLBACK
    ) {

    /**
     * Selection outlives view recycling, because onBindViewHolder reads this list on every bind to
     * redraw each overlay.
     */
    val selectedItems: ArrayList<CloudImage> = arrayListOf()
    /**
     * Set by the first long press that qualifies, and cleared in toggleSelection once the last
     * selected item is removed.
     */
    var selectionMode: Boolean = false

    class ItemClickListener(val clickListener: (CloudImage) -> Unit)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageViewHolder(
            CloudImageGalleryItemBinding.inflate(
                LayoutInflater.from(parent.context),
                null,
                false,
                null
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cloudImage = getItem(position)

        (holder as ImageViewHolder).apply {
            // The overlay is set both ways on every bind, so a recycled view cannot keep a
            // previous item's selected look.
            if (selectedItems.contains(cloudImage))
                itemView.findViewById<FrameLayout>(R.id.overlay_selected).visibility = View.VISIBLE
            else
                itemView.findViewById<FrameLayout>(R.id.overlay_selected).visibility = View.GONE

            // A long press only starts selection; once selectionMode is on it just consumes the
            // event, and returning true stops a click from also firing.
            itemView.setOnLongClickListener {
                if (mode == "colorization") {
                    val img = cloudImage as ColorizedImage
                    // An item with neither srcColor nor srcOutput cannot start selection; for
                    // example, srcColor "" with srcOutput null is ignored.
                    if (!selectionMode && (img.srcColor.isNullOrEmpty() && img.srcOutput.isNullOrEmpty()))
                        return@setOnLongClickListener true

                    if (!selectionMode) {
                        selectionMode = true
                        deleteFAB.visibility = View.VISIBLE
                        toggleSelection(this, cloudImage)

                    }

                } else {
                    if (!selectionMode && cloudImage.srcOutput.isNullOrEmpty())
                        return@setOnLongClickListener true

                    if (!selectionMode) {
                        selectionMode = true
                        deleteFAB.visibility = View.VISIBLE
                        toggleSelection(this, cloudImage)

                    }
                }
                return@setOnLongClickListener true
            }

            // Outside selection mode a tap always reaches the listener; inside it, items that have
            // no source are still opened rather than toggled.
            itemView.setOnClickListener {
                if (mode == "colorization") {
                    val img = cloudImage as ColorizedImage


                    if (selectionMode) {
                        if (img.srcColor.isNullOrEmpty() && img.srcOutput.isNullOrEmpty())
                            onClickListener.clickListener(cloudImage)
                        else
                            toggleSelection(this, cloudImage)
                    } else
                        onClickListener.clickListener(cloudImage)
                } else
                    if (selectionMode)
                        if (cloudImage.srcOutput.isNullOrEmpty())
                            onClickListener.clickListener(cloudImage)
                        else
                            toggleSelection(this, cloudImage)
                    else
                        onClickListener.clickListener(cloudImage)
            }

            binding.apply {
                imageItem = cloudImage
                // In colorization mode srcColor wins when it is non-empty, otherwise srcOutput is
                // shown.
                val imageSrc = if (mode == "colorization") {
                    (cloudImage as ColorizedImage).let {
                        if (!it.srcColor.isNullOrEmpty())
                            it.srcColor
                        else
                            cloudImage.srcOutput
                    }
                } else
                    cloudImage.srcOutput

                // Loading is skipped for a destroyed or finishing Activity, since Glide refuses to
                // start a request for a destroyed one.
                if (binding.root.context != null &&
                    !(binding.root.context is Activity && ((binding.root.context as Activity).isDestroyed || (binding.root.context as Activity).isFinishing))
                ) {
                    binding.root.context?.let {
                        // Load a quarter-size thumbnail first
                        GlideApp.with(it).asBitmap().load(imageSrc).thumbnail(0.25f).into(image)
                    }
                }
                // While there is no source the loader shows, and the image is INVISIBLE, so it
                // keeps its layout space.
                loader.visibility = if (imageSrc.isNullOrEmpty()) View.VISIBLE else View.GONE
                image.visibility = if (imageSrc.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                // Applies the imageItem binding now instead of on the next frame, so a reused cell
                // does not briefly show old data.
                executePendingBindings()
            }
        }
    }

    /**
     * Flips the item's membership and its overlay together. For example, with only A selected,
     * tapping A empties the list, which ends selection mode and hides the delete button.
     */
    private fun toggleSelection(holder: ImageViewHolder, image: CloudImage) {
        if (selectedItems.contains(image)) {
            selectedItems.remove(image)
            holder.itemView.findViewById<FrameLayout>(R.id.overlay_selected).visibility =
                View.GONE
            if (selectedItems.isEmpty()) {
                selectionMode = false
                deleteFAB.visibility = View.GONE
            }
        } else {
            selectedItems.add(image)
            holder.itemView.findViewById<FrameLayout>(R.id.overlay_selected).visibility =
                View.VISIBLE
        }
    }

    class ImageViewHolder(val binding: CloudImageGalleryItemBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CloudImage>() {
            // areItemsTheSame matches items by id. areContentsTheSame treats only the same instance
            // as unchanged, so a new object with equal fields is rebound.
            override fun areItemsTheSame(oldItem: CloudImage, newItem: CloudImage): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: CloudImage, newItem: CloudImage): Boolean =
                oldItem === newItem
        }
    }
}

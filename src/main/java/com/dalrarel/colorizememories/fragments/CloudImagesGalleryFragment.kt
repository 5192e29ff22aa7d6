/*
 * Lists the signed-in user's cloud-stored images for one processing mode and lets the user open an
 * image or delete a selection. The mode string comes from the fragment arguments in onCreate.
 * onViewCreated uses it to pick the colours, and it also picks the Firestore collection in
 * loadImages and in the delete handler. loadImages writes its results into the cloudImages
 * LiveData. The observer registered in onCreate hands a copy of that list to the adapter and
 * toggles the empty-state view. Deletion commits a Firestore batch, and a true deleteResult then
 * removes the selected items from the held list and reassigns it so the same observer redraws.
 */
package com.dalrarel.colorizememories.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import com.dalrarel.colorizememories.GlideApp
import app.SingleLiveEvent
import app.gallery.CloudImageGalleryAdapter
import app.ui.binding.CloudImagesBinding
import app.picture.CloudBitmapTarget
import app.picture.CloudImagesTaskListener
import app.model.CloudImage

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.dalrarel.colorizememories.ColorizeMemoriesApplication
import com.dalrarel.colorizememories.MainActivity
import com.dalrarel.colorizememories.R
import com.dalrarel.colorizememories.data.ColorizedImage
import com.dalrarel.colorizememories.data.ResolutionImage
import com.dalrarel.colorizememories.data.RestoredImage

import de.mateware.snacky.Snacky
import kotlin.jvm.internal.Ref

class CloudImagesGalleryFragment : Fragment(R.layout.fragment_cloud_images_gallery) {
    /**
     * Set in onCreateView and cleared in onDestroyView, so every binding!! in this class assumes
     * it runs while the view exists.
     */
    var binding: CloudImagesBinding? = null
    /**
     * Recognised values are "colorization", "restoration" and "resolution"; the colour and
     * delete-collection choices fall back to colorization for anything else.
     */
    var mode: String = ""
    /**
     * The same ArrayList instance is edited in place on deletion and then reassigned, which
     * triggers the observer again.
     */
    private val cloudImages: MutableLiveData<ArrayList<CloudImage>> = MutableLiveData()
    /**
     * Observed in onCreate: a true value removes the selected items locally, and false shows an
     * error snackbar.
     */
    val deleteResult: SingleLiveEvent<Boolean> = SingleLiveEvent()
    /**
     * Registered disabled with an empty handler, so while enabled it simply swallows back presses;
     * the item click enables it when the overlay appears.
     */
    lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mode = arguments?.get("mode") as String
        // Registered with the fragment as lifecycle owner, so the dispatcher drops it when the
        // fragment is destroyed.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this, enabled = false) { }
        // Each new list first stops the pull-to-refresh spinner, whether the load succeeded or
        // failed.
        cloudImages.observe(this) {
            (binding!!).swipeRefresh.isRefreshing = false

            it?.let { newList ->
                val adapter = (binding!!).cloudImagesList.adapter
                if (adapter != null) {
                    adapter as CloudImageGalleryAdapter
                    // Submits a copy so the adapter never shares the list that deletion mutates,
                    // then forces a full redraw even when the contents compare equal.
                    adapter.submitList(newList.toList())
                    adapter.notifyDataSetChanged()
                }
                // An empty list shows the placeholder and hides the delete button; a non-empty
                // list leaves the delete button's visibility as it was.
                if (newList.isEmpty()) {
                    (binding!!).let {
                        it.emptyListView.visibility = View.VISIBLE
                        it.deleteButton.visibility = View.GONE
                    }
                } else {
                    (binding!!).let {
                        it.emptyListView.visibility = View.GONE
                    }
                }
            }
        }

        deleteResult.observe(this) { removeResult ->
            removeResult?.let {
                if (removeResult) {
                    // Removal needs the adapter because the selection lives there; without an
                    // adapter nothing changes.
                    val adapter = (binding!!).cloudImagesList.adapter ?: return@let

                    adapter as CloudImageGalleryAdapter
                    // Removes by equality, so selecting 2 of 5 loaded images leaves 3 in the held
                    // list.
                    cloudImages.value!!.let { listItems ->
                        for (selected in adapter.selectedItems) {
                            listItems.remove(selected)
                        }
                    }
                    // Selection is reset before the list is republished, so the redraw shows no
                    // leftover selection state.
                    adapter.selectionMode = false
                    adapter.selectedItems.clear()
                    // Reassigning the same instance is what notifies the observer of the in-place
                    // removals.
                    cloudImages.value = cloudImages.value!!
                    (binding!!).let {
                        it.deleteButton.visibility = View.GONE
                    }
                } else {
                    Snacky.builder()
                        .setView((binding!!).root)
                        .setText(getString(R.string.error_colorized_images_not_removed))
                        .setDuration(Snacky.LENGTH_LONG)
                        .error()
                        .show()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CloudImagesBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // The overlay goes with the view, so back is not blocked when the gallery shows again.
        onBackPressedCallback.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        // Logs a screen view on every resume, passing the current mode under the "model" key.
        ColorizeMemoriesApplication.analytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(
                FirebaseAnalytics.Param.SCREEN_NAME to "CloudImagesGalleryFragment",
                "model" to mode
            )
        )
        // Skips the network check when detached, and otherwise treats the host as MainActivity.
        activity ?: return
        (activity as MainActivity).let {
            if (!it.isNetworkAvailable()) {
                // The indefinite snackbar stays until the user taps OK, but it does not block the
                // gallery.
                Snacky.builder()
                    .setView((binding!!).root)
                    .setText(getString(R.string.no_internet_connection))
                    .setDuration(Snacky.LENGTH_INDEFINITE)
                    .setActionText(android.R.string.ok)
                    .error()
                    .show()
            }
        }
    }


    /**
     * Used for the dialog's "no" button, whose only effect is the default dismissal.
     */
    private object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val colorBackground: Int
        val actionTintColor: Int
        // Resource ids only; they are resolved to colours against the context below.
        when (mode) {
            "colorization" -> {
                colorBackground = R.color.colorization_gallery_bg
                actionTintColor = R.color.colorization_bottom_nav
            }
            "restoration" -> {
                colorBackground = R.color.restoration_gallery_bg
                actionTintColor = R.color.restoration_bottom_nav
            }
            "resolution" -> {
                colorBackground = R.color.resolution_gallery_bg
                actionTintColor = R.color.resolution_bottom_nav
            }
            else -> {
                colorBackground = R.color.colorization_gallery_bg
                actionTintColor = R.color.colorization_bottom_nav
            }
        }
        binding!!.root.setBackgroundColor(requireContext().getColor(colorBackground))
        binding!!.emptyIcon.imageTintList =
            ColorStateList.valueOf(requireContext().getColor(actionTintColor))

        // The adapter receives the mode, the click handler and the delete button.
        this.binding!!.cloudImagesList.adapter =
            CloudImageGalleryAdapter(mode, onClickListener = CloudImageGalleryAdapter.ItemClickListener { cloudImage ->
                val show =
                    context != null && (context !is Activity || !((context as Activity).isDestroyed || (context as Activity).isFinishing))
                if (!show) {
                    return@ItemClickListener
                }
                context?.let { context ->
                    val srcInput: String?
                    val srcOutput: String?
                    if (mode == "colorization")
                        (cloudImage as ColorizedImage).let { colorizedImage ->
                            if (colorizedImage.srcColor.isNullOrEmpty()) {
                                srcInput = cloudImage.srcInput
                                srcOutput = cloudImage.srcOutput
                            } else {
                                srcInput = colorizedImage.srcGrey
                                srcOutput = colorizedImage.srcColor
                            }
                        }
                    else {
                        srcInput = cloudImage.srcInput
                        srcOutput = cloudImage.srcOutput
                    }
                    // An empty output URL is treated as a job still in progress, so a warning
                    // appears and nothing opens.
                    if (srcOutput.isNullOrEmpty()) {
                        Snacky.builder()
                            .setView(binding!!.root)
                            .setText(context.getString(R.string.cloud_image_being_generated))
                            .setDuration(Snacky.LENGTH_LONG)
                            .warning()
                            .show()
                    } else {
                        // The overlay appears and back is blocked before the input bitmap loads;
                        // CloudBitmapTarget receives the output URL through a mutable Ref holder.
                        binding!!.overlay.visibility = View.VISIBLE
                        onBackPressedCallback.isEnabled = true
                        GlideApp.with(context)
                            .asBitmap()
                            .load(srcInput)
                            .into(
                                CloudBitmapTarget(
                                    context = context,
                                    urlRef = Ref.ObjectRef<String>().also { it.element = srcOutput },
                                    fragment = this@CloudImagesGalleryFragment,
                                    cloudImage = cloudImage
                                )
                            )
                    }
                }
            }, binding!!.deleteButton)

        // Pull-to-refresh reloads the same mode from Firestore.
        binding!!.swipeRefresh.setOnRefreshListener { loadImages(mode) }
        binding!!.deleteButton.setOnClickListener {
            binding!!.root.context?.let { context ->
                MaterialAlertDialogBuilder(context).run {
                    setTitle(context.getString(R.string.remove_images_dialog_title))
                    setMessage(
                        context.getString(R.string.remove_images_dialog_supporting_text)
                    )
                    setNegativeButton(
                        context.getString(android.R.string.no),
                        NoOpDialogClickListener
                    )
                    // Only the OK button performs deletion; the dialog itself changes nothing.
                    setPositiveButton(
                        context.getString(android.R.string.ok)
                    ) { _, _ ->
                        val adapter =
                            binding!!.cloudImagesList.adapter
                                ?: return@setPositiveButton
                        adapter as CloudImageGalleryAdapter
                        // The live selection set from the adapter; its entries are read here and
                        // cleared only after a true deleteResult.
                        val images = adapter.selectedItems
                        val db = FirebaseFirestore.getInstance()
                        val storage = FirebaseStorage.getInstance()
                        val storageRef = storage.reference
                        val batch = db.batch()
                        // Uses the same collection names as loadImages, with colorized_images as
                        // the fallback.
                        val collection = when (mode) {
                            "restoration" -> "restored_images"
                            "resolution" -> "resolution_images"
                            else -> "colorized_images"
                        }
                        for (image in images) {
                            // Images without an id are skipped entirely, so neither their document
                            // nor their files are deleted.
                            val imageId = image.id ?: continue
                            batch.delete(db.collection(collection).document(imageId))
                            // Colorized entries keep their files under separate colour and grey folders
                            if (mode == "colorization") {
                                image as ColorizedImage
                                // Only entries that have a colour URL use the colour and grey
                                // folders; `continue` skips the app_images paths for them.
                                if (!image.srcColor.isNullOrEmpty()) {
                                    val colorRef = storageRef.child("colorized_images/${image.filenameColor}")
                                    val greyRef = storageRef.child("grey_images/${image.filenameGrey}")
                                    colorRef.delete().addOnSuccessListener { }
                                    greyRef.delete().addOnSuccessListener { }
                                    continue
                                }
                            }
                            // For example, userId "u1", jobId "j7" and filenameInput "in.png" give
                            // app_images/u1/j7/in.png.
                            val inputRef =
                                storageRef.child("app_images/${image.userId}/${image.jobId}/${image.filenameInput}")
                            val outputRef =
                                storageRef.child("app_images/${image.userId}/${image.jobId}/${image.filenameOutput}")
                            // Storage deletions run independently of the batch, and their outcome
                            // never reaches deleteResult.
                            inputRef.delete().addOnSuccessListener { }
                            outputRef.delete().addOnSuccessListener { }
                        }
                        // The batch deletes all the documents together; only this commit's
                        // completion goes to CloudImagesTaskListener.
                        batch.commit()
                            .addOnCompleteListener(CloudImagesTaskListener(this@CloudImagesGalleryFragment))
                    }

                    // Shows the dialog built by the calls above.
                    show()
                }
            }
        }
        // The initial load, run once the adapter and listeners are in place.
        loadImages(mode)
    }

    // Fetches the current user's images for the given mode from Firestore
    private fun loadImages(mode: String) {
        // The spinner is turned off again by the cloudImages observer, whichever branch below sets
        // the value.
        with(binding!!) {
            swipeRefresh.isRefreshing = true
        }

        // Pairs each mode with its Firestore collection and the class each document is
        // deserialised into.
        var collection: String? = null
        var typeClass: Class<*>? = null
        when (mode) {
            "colorization" -> {
                collection = "colorized_images"
                typeClass = ColorizedImage::class.java
            }
            "restoration" -> {
                collection = "restored_images"
                typeClass = RestoredImage::class.java
            }
            "resolution" -> {
                collection = "resolution_images"
                typeClass = ResolutionImage::class.java
            }
        }
        // Without a signed-in user no query is made and the empty-list state is shown.
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            // Fetches only documents whose userId field matches the signed-in user's uid.
            FirebaseFirestore.getInstance()
                .collection(collection as String)
                .whereEqualTo("userId", user.uid)
                .get()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val value = task.result
                        // A successful task with a null result leaves the list and spinner
                        // unchanged.
                        if (value != null) {
                            val images: ArrayList<CloudImage> = arrayListOf()
                            value.documents.forEach { row ->
                                row.toObject(typeClass as Class<*>)?.let {
                                    images.add(it as CloudImage)
                                }
                            }
                            cloudImages.value = images
                        }
                    } else {
                        // A failed query looks the same as an empty gallery, with no error shown.
                        cloudImages.value = arrayListOf()
                    }
                }
        } else {
            cloudImages.value = arrayListOf()
        }
    }

}

/*
 * Lets the user pick a photo from the gallery, the camera or a bundled sample, shows it over a
 * blurred copy of itself, and starts a colorization, restoration or resolution run, chosen by the
 * "mode" argument. Every picked picture is written to tmp_image.jpg in the app files directory,
 * usually cropped in place with UCrop, then stored in pictureLoaderViewModel.pictureFile and drawn
 * by showPicture. A run starts in handleRunClick, which either loads an interstitial, whose
 * listener receives this fragment, or calls runColorization directly; that method colorizes on the
 * device or starts a cloud job. Results arrive through the two LiveData observers registered in
 * onCreate, which count the output and end the busy state through hideAdOverlay.
 */
package com.dalrarel.colorizememories.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.dalrarel.colorizememories.BuildConfig
import com.dalrarel.colorizememories.ColorizeMemoriesApplication
import com.dalrarel.colorizememories.GlideApp
import com.dalrarel.colorizememories.MainActivity
import app.ModelLoader
import com.dalrarel.colorizememories.R
import com.dalrarel.colorizememories.data.RestoredImage
import app.ui.binding.MainScreenBinding as FragmentPictureLoaderBinding
import app.picture.ColorizationShowcaseListener
import app.picture.InterstitialAdListener
import app.picture.MonthlyUsageUpdater
import app.picture.ResolutionShowcaseListener
import app.picture.RestorationShowcaseListener
import app.imaging.ImageUtils
import app.model.User
import app.viewmodel.AdViewModel
import com.dalrarel.colorizememories.viewmodel.ColorizationViewModel
import com.dalrarel.colorizememories.viewmodel.PictureLoaderViewModel
import com.yalantis.ucrop.UCrop
import de.mateware.snacky.Snacky
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.asCoroutineDispatcher
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Build it with newInstance so the "mode" argument exists: onCreate casts that argument straight
 * to String, and a missing argument makes that cast throw.
 */
class PictureLoaderFragment :Fragment(R.layout.fragment_picture_loader) {
    /**
     * True between setControlsEnabled(false) and setControlsEnabled(true), since that method
     * writes it as the inverse of its flag; handleRunClick refuses to start a second run while it
     * is set.
     */
    private var isBusy: Boolean = false
    /**
     * Set in onCreateView and cleared in onDestroyView. Many callbacks dereference it with !!, so
     * they must only fire while a view exists; the null-checked uses fall back to a Toast instead.
     */
    internal var binding: FragmentPictureLoaderBinding? = null
    internal val pictureLoaderViewModel: PictureLoaderViewModel by activityViewModels()
    internal val adViewModel: AdViewModel by activityViewModels()

    /**
     * Kept so onDestroyView can detach the interstitial's listener; a new ad replaces it on each
     * run that shows one.
     */
    internal var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null
    /**
     * A string flag that starts at "0"; this file only initialises it, and the restoration
     * dialog's listeners are handed this fragment.
     */
    internal var withScratch:String = "0"

    /**
     * Only initialised in colorization mode. runColorization reads it only when mode is
     * "colorization" and the device is offline, so the other modes never touch the uninitialised
     * property.
     */
    private lateinit var modelLoader: ModelLoader
    /**
     * Scoped to this fragment through ViewModelProvider(this), unlike the two activity-scoped view
     * models, so its LiveData belongs to this screen alone.
     */
    internal val colorizationViewModel: ColorizationViewModel by lazy {ViewModelProvider(this).get(ColorizationViewModel::class.java)}
    /**
     * Read from the arguments in onCreate. It selects the UI colours and icons, the showcase, the
     * Firestore collection for cloud jobs and the analytics event name.
     */
    internal var mode:String = ""
    /**
     * Enabled only while a run is in progress; its empty body makes back presses do nothing during
     * that time.
     */
    private lateinit var onBackPressedCallback:OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null argument bundle or a non-String value makes this cast throw, so the fragment
        // cannot be created without a mode.
        mode = arguments?.get("mode") as String
        // Passing the fragment as the lifecycle owner removes the callback when the fragment is
        // destroyed.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            // Consumes back presses while enabled
        }
        // Starts disabled so back works normally until handleRunClick enables it.
        onBackPressedCallback.isEnabled = false
        // The instance is kept across configuration changes. isBusy, mode, the model loader and the
        // observers registered in onCreate then survive rotation.
        retainInstance = true
        // The on-device model loader is only needed for colorization
        if(mode == "colorization"){
            modelLoader = ModelLoader()
            Log.d("PictureLoaderFragment","Executor created")

            // Registered with the fragment, not the view, as lifecycle owner, so with the retained
            // instance this observer is added once per fragment; a null value is ignored.
            colorizationViewModel.colorizedResult.observe(
                this,{
                    val result = it?: return@observe
                    // The run is over: controls back and back presses let through again.
                    hideAdOverlay()
                    // output_images_generated counts finished runs; handleRunClick reads it to
                    // space interstitial ads.
                    val preferences = (activity?.application as ColorizeMemoriesApplication).preferences
                    preferences.edit {
                        putLong("output_images_generated", preferences.getLong("output_images_generated", 0L) + 1L)
                    }
                    binding!!.picture.setImageBitmap(result.colorizedImage)
                    result.errorMessage?.apply {
                        if(this.isNotEmpty()) {
                            Snacky.builder()
                                .setView(binding!!.root)
                                .setText(this)
                                .setDuration(Snacky.LENGTH_LONG)
                                .error()
                                .show()
                        }
                    }
                    // The original is decoded again from the current picture file so that the
                    // original and the colorized image can be saved side by side; the colorized
                    // bitmap is passed twice.
                    val originalBitmap = ImageUtils.loadOrientedBitmap(requireContext(), pictureLoaderViewModel.pictureFile.value!!)
                    val colorizedBitmap = result.colorizedImage
                    context?.let { ctx ->
                        if(ImageUtils.saveTempBitmaps(ctx,originalBitmap, colorizedBitmap, colorizedBitmap)) {
                            activity?.let { parent ->
                                (parent as MainActivity).replaceFragment(
                                    PictureViewerFragment.newInstance(mode)
                                )
                            }
                        }
                    }
                }
            )
        }

        // Registered in every mode, since restoration and resolution always use the cloud. A job
        // counts as started only when jobId is non-empty and errorMessage is null or empty.
        colorizationViewModel.cloudJobResult.observe(this,{
            result -> run {
                if (result != null) {
                    var jobStarted = false
                    // A null or empty jobId skips everything below and lands in the error branch,
                    // even when errorMessage is empty.
                    if (!result.jobId.isNullOrEmpty()) {
                        if (result.errorMessage.isNullOrEmpty()) {
                            val jobId = result.jobId
                            // Without a signed-in user no job record is written, but the counter,
                            // the usage update check and the success message still follow.
                            val firebaseUser = FirebaseAuth.getInstance().currentUser
                            if (firebaseUser != null) {
                                val db = FirebaseFirestore.getInstance()
                                when (mode) {
                                    "colorization" -> {
                                        val newColorizedImageRef = db.collection("colorized_images").document()
                                        val colorizedImage = RestoredImage(
                                            newColorizedImageRef.id,
                                            firebaseUser.uid,
                                            jobId
                                        )
                                        newColorizedImageRef.set(colorizedImage)
                                    }
                                    "restoration" -> {
                                        val newRestoredImageRef = db.collection("restored_images").document()
                                        val restoredImage = RestoredImage(
                                            newRestoredImageRef.id,
                                            firebaseUser.uid,
                                            jobId
                                        )
                                        newRestoredImageRef.set(restoredImage)
                                    }
                                    "resolution" -> {
                                        val newResolutionImageRef = db.collection("resolution_images").document()
                                        val resolutionImage = RestoredImage(
                                            newResolutionImageRef.id,
                                            firebaseUser.uid,
                                            jobId
                                        )
                                        newResolutionImageRef.set(resolutionImage)
                                    }
                                }
                            }

                            // Same counter as the on-device path, so cloud jobs also count towards
                            // interstitial spacing.
                            val preferences = (activity?.application as ColorizeMemoriesApplication).preferences
                            preferences.edit {
                                putLong("output_images_generated", preferences.getLong("output_images_generated", 0L) + 1L)
                            }

                            // The user's document is fetched first and MonthlyUsageUpdater
                            // receives the finished task along with the reference it can write
                            // back to.
                            val user = FirebaseAuth.getInstance().currentUser
                            if (user != null) {
                                val docRef = FirebaseFirestore.getInstance().collection(User.COLLECTION)
                                    .document(user.uid)
                                docRef.get().addOnCompleteListener(
                                    MonthlyUsageUpdater(docRef)
                                )
                            }
                            jobStarted = true
                            // Indefinite length, so the message stays until the user taps OK.
                            Snacky.builder()
                                .setView(binding!!.root)
                                .setText(getString(R.string.generating_image_in_cloud))
                                .setDuration(Snacky.LENGTH_INDEFINITE)
                                .setActionText(android.R.string.ok)
                                .info()
                                .show()
                        }
                    }
                    // Reached for an empty jobId or a non-empty error message; the recorded
                    // exception carries errorMessage, which may be null.
                    if (!jobStarted) {
                        FirebaseCrashlytics.getInstance().recordException(Exception(result.errorMessage))
                        showCloudErrorMessage()
                    }
                }
            }
            // Runs for every emission, including a null result, so the controls, the overlay and
            // the back callback always come back after a cloud answer.
            setControlsEnabled(true)
            hideAdOverlay()
            isBusy = false
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated by hand, although the Fragment constructor also names a layout; returning this
        // root means that constructor layout is not used.
        binding = FragmentPictureLoaderBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * The order matters: the banner is detached and destroyed while binding still exists, because
     * binding!! below would throw after binding is cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adView?.adListener = null
        binding!!.adContainer.removeAllViews()
        adView?.destroy()
        adView = null
        // Clearing the listener stops a late ad callback from reaching this fragment while it has
        // no view; the ad object itself is kept.
        interstitialAd?.adListener = null
        binding = null
    }

    /**
     * The screen view is tagged with the mode, so the three uses of this fragment are told apart.
     */
    override fun onResume() {
        super.onResume()
        ColorizeMemoriesApplication.analytics.logEvent(
            "screen_view",
            bundleOf("screen_name" to "PictureLoaderFragment", "model" to mode)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Exposes the activity-scoped view model to the layout's data-binding expressions.
        binding!!.mainScreenState = pictureLoaderViewModel
        // Observed with the view lifecycle, so the observer goes away with the view. Each false
        // value builds a new AdView on the application context and adds it to the container.
        adViewModel.adsHidden.observe(viewLifecycleOwner,{
            // adsHidden must hold a value here; a null would throw.
            if(!it!!) {
                binding!!.adContainer.visibility = View.VISIBLE
                val adRequest = AdRequest.Builder().build()
                adView = AdView(requireContext().applicationContext)
                binding!!.adContainer.addView(adView)
                try {
                    adView?.apply {
                        adSize = AdSize.BANNER
                        adUnitId = resources.getString(R.string.admob_banner_home)
                        loadAd(adRequest)
                    }
                } catch (ex: Exception) {
                    // Banner loading failures are logged and the screen keeps working
                    Log.d("PictureLoaderFragment", "Exception loading the banner ad")
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            } else {
                binding!!.adContainer.visibility = View.GONE
            }
        })

        // Start from an idle, enabled state each time the view is built.
        setControlsEnabled(true)
        if(mode == "colorization") {
            // isOffline must already hold a value, or !! throws; it decides which toggle button
            // starts checked and whether the cloud works button shows.
            val isOffline = pictureLoaderViewModel.isOffline.value!!
            if (isOffline) {
                binding!!.imgQualityButtonsArea.check(binding!!.deviceButton.id)
                binding!!.cloudImagesButton.visibility = View.GONE
            } else {
                binding!!.imgQualityButtonsArea.check(binding!!.cloudButton.id)
                binding!!.cloudImagesButton.visibility = View.VISIBLE
                binding!!.cloudImagesButton.text = resources.getText(R.string.my_cloud_colorization_works)
            }
            binding!!.runButton.setImageResource(R.drawable.ic_palette)

            binding!!.runButton.backgroundTintList = ColorStateList.valueOf(requireContext().getColor(R.color.colorization_fab))
            binding!!.cloudImagesButton.setTextColor(requireContext().getColor(R.color.colorization_bottom_nav))
        } else {
            // Restoration and resolution have no device or cloud toggle; the cloud works button is
            // always shown and its margins are reset to fit without the hidden group.
            binding!!.imgQualityButtonsArea.visibility = View.GONE
            binding!!.cloudImagesButton.visibility = View.VISIBLE

            (binding!!.cloudImagesButton.layoutParams as ConstraintLayout.LayoutParams).apply{
                this.setMargins(resources.getDimensionPixelSize(R.dimen.margin_xsmall),resources.getDimensionPixelSize(R.dimen.margin_small),0,0)
            }
            if(mode == "resolution") {
                binding!!.cloudImagesButton.text = resources.getText(R.string.my_cloud_resolution_works)
                binding!!.runButton.setImageResource(R.drawable.ic_resolution)

                binding!!.runButton.backgroundTintList = ColorStateList.valueOf(requireContext().getColor(R.color.resolution_fab))
                binding!!.cloudImagesButton.setTextColor(requireContext().getColor(R.color.resolution_bottom_nav))
            } else {
                binding!!.cloudImagesButton.text = resources.getText(R.string.my_cloud_restoration_works)
                binding!!.runButton.setImageResource(R.drawable.ic_restoration)

                binding!!.runButton.backgroundTintList = ColorStateList.valueOf(requireContext().getColor(R.color.restoration_fab))
                binding!!.cloudImagesButton.setTextColor(requireContext().getColor(R.color.restoration_bottom_nav))
            }
        }

        // Draws the current picture, or prepares and draws a bundled sample if none is chosen yet.
        showPicture()

        // The camera needs both the storage and the camera permission; on grant the capture app
        // writes to tmp_taken_photo.jpg and the result comes back under request code 30.
        binding!!.cameraButton.setOnClickListener {
            TedPermission.with(requireContext())
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        val photoFile = File(requireContext().filesDir,"tmp_taken_photo.jpg")
                        val outputUri: Uri?
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            outputUri = FileProvider.getUriForFile(
                                requireContext(),
                                "${BuildConfig.APPLICATION_ID}.provider",
                                photoFile)
                        } else {
                            outputUri = Uri.fromFile(photoFile)
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
                        // Start the image capture intent to take photo
                        startActivityForResult(intent, 30)
                    }

                    override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                        Snacky.builder()
                            .setView(binding!!.root)
                            .setText(getString(R.string.storage_permission_not_granted))
                            .setDuration(Snacky.LENGTH_LONG)
                            .warning()
                            .show()
                    }
                })
                .setDeniedMessage(getString(R.string.storage_permission_needed) + "\n\n" + getString(R.string.storage_permission_denied_message))
                .setPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA)
                .check()
        }

        // The gallery pick needs only the storage permission; its result comes back under request
        // code 20.
        binding!!.galleryButton.setOnClickListener{
            TedPermission.with(requireContext())
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

                        startActivityForResult(intent, 20)
                    }

                    override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                        Snacky.builder()
                            .setView(binding!!.root)
                            .setText(getString(R.string.storage_permission_not_granted))
                            .setDuration(Snacky.LENGTH_LONG)
                            .warning()
                            .show()
                    }
                })
                .setDeniedMessage(getString(R.string.storage_permission_needed) + "\n\n" + getString(R.string.storage_permission_denied_message))
                .setPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).check()
        }

        // Switches screens by selecting the bottom navigation item, so the activity's navigation
        // handling does the switch.
        binding!!.settingsButton.setOnClickListener {
            (activity as MainActivity)
                .binding!!.bottomNavigation.selectedItemId = R.id.settings
        }

        binding!!.runButton.setOnClickListener{
            // Restoration asks a question first: Yes passes 0 and No passes 1 to
            // ScratchChoiceListener, each built with a new ScratchDialog for this fragment; the
            // other modes run at once.
            if(mode == "restoration") {
                val restorationDialog = MaterialAlertDialogBuilder(requireContext())
                restorationDialog.setTitle(
                    resources.getString(R.string.restoration_dialog_title)
                )
                restorationDialog.setPositiveButton(
                    resources.getString(R.string.yes)
                , ScratchChoiceListener(0, ScratchDialog(this@PictureLoaderFragment)))

                restorationDialog.setNegativeButton(
                    resources.getString(R.string.no)
                , ScratchChoiceListener(1, ScratchDialog(this@PictureLoaderFragment)))
                // The dialog cannot be dismissed, so withScratch is always set to "1" or "0"
                // before the run starts.
                restorationDialog.setCancelable(false)
                restorationDialog.show()
            } else {
                handleRunClick()
            }
        }

        // Opens the cloud works screen through the bottom navigation, as the settings button does.
        binding!!.cloudImagesButton.setOnClickListener{
            (activity as MainActivity)
                .binding!!.bottomNavigation.selectedItemId = R.id.my_works
        }

        // Both toggles delegate to ButtonClickListener, which receives this fragment and the
        // toggle type.
        binding!!.cloudButton.setOnClickListener(ButtonClickListener(this, ButtonClickListener.ButtonClickType.TOGGLE_CLOUD_OPTIONS))

        binding!!.deviceButton.setOnClickListener(ButtonClickListener(this, ButtonClickListener.ButtonClickType.TOGGLE_DEVICE_OPTIONS))

        // Each mode's walkthrough runs while its preference flag is false; the flag is only read
        // here, and its listener receives the preferences.
        when (mode) {
            "colorization" -> {
                val prefs = (activity?.application as ColorizeMemoriesApplication).preferences
                if(!prefs.getBoolean("showcase_picture_loader_colorization",false)) {
                    TapTargetSequence(requireActivity())
                        .targets(
                            TapTarget.forView(
                                binding!!.imgQualityButtonsArea,
                                getString(R.string.showcase_cloud_generation_mode_title),
                                getString(R.string.showcase_cloud_generation_mode_desc)
                            ).transparentTarget(true),
                            TapTarget.forView(
                                binding!!.galleryButton,
                                getString(R.string.showcase_select_picture_from_gallery)
                            ).transparentTarget(true),
                            TapTarget.forView(
                                binding!!.cameraButton,
                                getString(R.string.showcase_take_picture_from_camera)
                            ).transparentTarget(true),
                            TapTarget.forView(
                                binding!!.runButton,
                                getString(R.string.showcase_run_colorization)
                            ).transparentTarget(true)
                        )
                        .listener(ColorizationShowcaseListener(prefs))
                        .start()
                }
            }
            "restoration" -> {
                val prefs = (activity?.application as ColorizeMemoriesApplication).preferences
                if(!prefs.getBoolean("showcase_picture_loader_restoration", false)) {
                    TapTargetSequence(requireActivity())
                        .targets(
                            TapTarget.forView(
                                binding!!.runButton,
                                getString(R.string.showcase_restoration_title),
                                getString(R.string.showcase_restoration_desc)
                            ).transparentTarget(true)
                        )
                        .listener(RestorationShowcaseListener(prefs))
                        .start()
                }
            }
            "resolution" -> {
                val prefs = (activity?.application as ColorizeMemoriesApplication).preferences
                if(!prefs.getBoolean("showcase_picture_loader_resolution", false)) {
                    TapTargetSequence(requireActivity())
                        .targets(
                            TapTarget.forView(
                                binding!!.runButton,
                                getString(R.string.showcase_resolution_title),
                                getString(R.string.showcase_resolution_desc)
                            ).transparentTarget(true))
                        .listener(ResolutionShowcaseListener(prefs))
                        .start()
                }
            }
        }
        // Load the animation
        binding!!.runButton.apply {
            // The bounce runs once each time the view is created, drawing attention to the run
            // button.
            val myAnim = AnimationUtils.loadAnimation(context, R.anim.scale_anim)
            // Use custom animation interpolator to achieve the bounce effect
            val interpolator = BounceInterpolator()
            myAnim.interpolator = interpolator
            // Start the animation
            animation = myAnim
            animation.start()
        }
    }

    /**
     * Enters the busy state first: controls off, overlay shown, back presses consumed. Every path
     * that ends a run must call hideAdOverlay or setControlsEnabled(true) to undo it.
     */
    internal fun handleRunClick(){
        if(!isBusy) {
            setControlsEnabled(false)
            binding?.overlay?.visibility = View.VISIBLE
            onBackPressedCallback.isEnabled = true
            // A missing counter defaults to 1, so on a fresh install the ad shows only when
            // color_images_per_ad is 1.
            val imagesGenerated = (activity?.application as ColorizeMemoriesApplication).preferences.getLong("output_images_generated",1)
            val imagesPerAd = Firebase.remoteConfig.getLong("color_images_per_ad")
            var showInterstitial = true
            try{
                // Example: with color_images_per_ad 3, a counter of 6 gives 6 rem 3 = 0 and shows
                // the ad, while 7 gives 1 and skips it.
                showInterstitial = imagesGenerated.rem(imagesPerAd) == 0L
            } catch (ex:ArithmeticException) {
                // A zero interval leaves the interstitial enabled
            }
            // The ad is only loaded when ads are known to be visible; a null adsHidden value
            // counts as hidden and goes straight to the run.
            if(showInterstitial && adViewModel.adsHidden.value == false) {
                // A one-element array gives the listener a mutable flag it shares with this call
                // site.
                val adShown = booleanArrayOf(false)
                val ad = InterstitialAd(requireContext()).apply {
                    adUnitId = resources.getString(R.string.admob_interstitial_offline_colorization_exec)
                    adListener = InterstitialAdListener(this@PictureLoaderFragment,adShown)
                }
                // Stored so onDestroyView can detach the listener; on this path runColorization is
                // not called here.
                interstitialAd = ad
                ad.loadAd(AdRequest.Builder().build())
            } else {
                runColorization()
            }
        } else {
            // Reached while a run is busy; a Toast is used when there is no view to anchor a
            // snackbar.
            if(binding != null) {
                Snacky.builder()
                    .setView(binding!!.root)
                    .setText(getString(R.string.previous_model_running))
                    .setDuration(Snacky.LENGTH_LONG)
                    .warning()
                    .show()
            } else {
                Toast.makeText(context,getString(R.string.previous_model_running),Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Picks the on-device or cloud path and logs an analytics event named after the mode; only
     * colorization adds the colorization_mode parameter.
     */
    fun runColorization(){
        val params = bundleOf()
        if(mode == "colorization") {
            val isOffline = pictureLoaderViewModel.isOffline.value!!
            params.putString("colorization_mode",if(isOffline) "offline" else "online")
        }
        ColorizeMemoriesApplication.analytics.logEvent(mode,params)
        // The dispatcher is built from the application's executors.mainThread executor and passed
        // on to the inference call or to MonthlyImagesCheckListener.
        val inferenceDispatcher = ((activity?.application) as ColorizeMemoriesApplication).executors.mainThread.asCoroutineDispatcher()
        // Nothing runs when no picture file is set.
        pictureLoaderViewModel.pictureFile.value?.let{ file ->
            val isOffline = pictureLoaderViewModel.isOffline.value!!
            // Only offline colorization runs on the device; restoration and resolution always take
            // the cloud path, whatever isOffline says.
            if(isOffline && mode == "colorization") {
                val remoteConfig = Firebase.remoteConfig
                // The input size comes from remote config as a Long and is narrowed to Int for the
                // model.
                val size = remoteConfig.getLong("image_size_for_model").toInt()
                colorizationViewModel.colorizeImage(
                    file.path,
                    modelLoader,
                    size,
                    inferenceDispatcher
                )
            } else {
                // The cloud path needs, in order, an attached activity, a network, the
                // cloud_mode_enabled flag and a signed-in user. Each failure except the first
                // calls hideAdOverlay; with no activity nothing happens.
                val parent = activity
                if(parent != null) {
                    if((parent as MainActivity).isNetworkAvailable()){
                        val remoteConfig = Firebase.remoteConfig
                        if(remoteConfig.getBoolean("cloud_mode_enabled")) {

                            val user = FirebaseAuth.getInstance().currentUser
                            if(user != null) {

                                // The user's document is read before any job starts;
                                // MonthlyImagesCheckListener gets the user, the activity, the
                                // picture, this fragment and the dispatcher.
                                FirebaseFirestore.getInstance().collection(User.COLLECTION).document(user.uid).get()
                                    .addOnCompleteListener(MonthlyImagesCheckListener(user,parent,file,this,inferenceDispatcher))
                            } else {
                                // A signed-out user gets no message here; the busy state simply
                                // ends.
                                hideAdOverlay()
                            }
                        } else {
                            showCloudDisabledMessage()
                            hideAdOverlay()
                        }
                    } else {
                        hideAdOverlay()
                        Snacky.builder()
                            .setView(binding!!.root)
                            .setText(getString(R.string.no_internet_connection))
                            .setDuration(Snacky.LENGTH_INDEFINITE)
                            .setActionText(android.R.string.ok)
                            .error()
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Shown when remote config turns the cloud mode off; the caller still has to end the busy
     * state.
     */
    fun showCloudDisabledMessage() {
        Snacky.builder()
            .setView(binding!!.root)
            .setText(getString(R.string.cloud_mode_temp_disabled))
            .setDuration(Snacky.LENGTH_LONG)
            .warning()
            .show()
    }

    /** The cloud job could not be sent; also shown when the user document can't be read. */
    fun showCloudErrorMessage() {
        // Indefinite length, so the error stays until the user taps OK.
        Snacky.builder()
            .setView(binding!!.root)
            .setText(getString(R.string.error_generating_colorized_image_in_cloud))
            .setDuration(Snacky.LENGTH_INDEFINITE)
            .setActionText(android.R.string.ok)
            .error()
            .show()
    }

    /**
     * Shows the picture only when tmp_image.jpg exists and the view model holds an existing file.
     * Otherwise saveTempImage draws a sample, or adopts tmp_image.jpg and calls this method again.
     */
    fun showPicture(){
        val destinationFile = File(requireContext().filesDir,"tmp_image.jpg")
        var currentPicture:Any? = null
        // Example: after a gallery pick both checks pass and the chosen file is drawn. On a first
        // launch tmp_image.jpg is missing, so currentPicture stays null and a sample is used.
        if(destinationFile.isFile && pictureLoaderViewModel.pictureFile.value != null && pictureLoaderViewModel.pictureFile.value!!.isFile ){
            currentPicture = pictureLoaderViewModel.pictureFile.value
        }
        if(currentPicture == null) {
            try {
                // FileNotFoundException comes from writing a sample copy; the user sees a Toast
                // and the picture area stays as it was.
                saveTempImage()
            } catch (ex: FileNotFoundException) {
                context?.let {
                    Toast.makeText(it, getString(R.string.error_opening_temp_file), Toast.LENGTH_LONG).show()
                }
            }
        }
        val context = context
        // && binds tighter than ||, so this reads: a context that is an Activity still alive, or
        // any context that is not an Activity.
        if (context != null && (context is Activity && !context.isDestroyed && !context.isFinishing || context !is Activity)) {
            // currentPicture is still null after the saveTempImage branch, so nothing is drawn
            // twice here.
            if (currentPicture != null) {
                if (binding != null) {
                    // Memory and disk caching are both off, so a rewritten tmp_image.jpg is
                    // decoded again instead of being served stale from a cache.
                    GlideApp.with(context)
                        .asBitmap().load(currentPicture).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(binding!!.picture)
                    val file = pictureLoaderViewModel.pictureFile.value
                    if (file != null) {
                        // The background is a blurred copy scaled to 256 px.
                        // BlurTransformation(25, 3) blurs with radius 25 after downsampling by 3,
                        // so roughly 75 px are blurred.
                        GlideApp.with(context).asBitmap().load(file).override(256)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3))).into(binding!!.pictureBg)
                    }
                } else Toast.makeText(
                    context,
                    context.getString(R.string.error_opening_temp_file),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    /**
     * Only used when tmp_image.jpg is missing or the view model lacks a usable file. Throws
     * FileNotFoundException when a sample copy cannot be opened for writing.
     */
    @Throws(FileNotFoundException::class)
    fun saveTempImage(){
        // Without a chosen picture, the bundled sample photos are copied and shown
        val inputFile = File(requireContext().filesDir, "tmp_image.jpg")
        if(!inputFile.isFile){
            // The two lists pair up by index, so a file name and its drawable must sit at the same
            // position; the loop stops at the shorter list.
            val tmpFileNames = listOf("tmp_colorization_image.jpg","tmp_restoration_image.jpg","tmp_resolution_image.jpg")
            val sampleDrawables = listOf(R.drawable.initial_photo_colorization,R.drawable.initial_photo_restoration,R.drawable.initial_photo_resolution)
            for(i in 0 until minOf(tmpFileNames.size, sampleDrawables.size) ){
                val fileRef = File(requireContext().filesDir,tmpFileNames[i])
                // Each sample is copied once; later calls find the file and skip it.
                if(!fileRef.isFile){
                    requireContext().resources.openRawResource(sampleDrawables[i]).use {
                            rfInput -> run {
                        FileOutputStream(fileRef).use{
                            val buffer = ByteArray(4096)
                            // Copies in 4096-byte chunks until read returns a negative count at
                            // end of stream.
                            while (true) {
                                val read: Int = rfInput.read(buffer)
                                if (read < 0) {
                                    break
                                }
                                it.write(buffer, 0, read)
                            }
                            it.flush()
                        }
                    }
                    }
                }
            }
            // Any mode other than restoration or resolution falls back to the colorization sample.
            val file : File = when(mode) {
                "restoration" -> File(requireContext().filesDir,"tmp_restoration_image.jpg")
                "resolution" -> File(requireContext().filesDir,"tmp_resolution_image.jpg")
                else -> File(requireContext().filesDir,"tmp_colorization_image.jpg")
            }
            val context = context
            // The same live-context check as in showPicture.
            if (context != null && (context is Activity && !context.isDestroyed && !context.isFinishing || context !is Activity)) {
                GlideApp.with(context).asBitmap().load(file).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(binding!!.picture)

                GlideApp.with(context).asBitmap().load(file).override(256)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3))).into(binding!!.pictureBg)

                // The sample becomes the current picture, so a run works before the user picks
                // anything. tmp_image.jpg is still absent, so the next showPicture comes back here
                // and redraws the sample.
                pictureLoaderViewModel.setPictureFile(file)
            }
        } else {
            // tmp_image.jpg exists but the view model lacked it; once adopted, the recursive
            // showPicture passes its first check and stops recursing.
            pictureLoaderViewModel.setPictureFile(inputFile)
            showPicture()
        }
    }

    /**
     * Cancelled or failed results, including a cancelled crop, leave the previous picture. Every
     * source writes to tmp_image.jpg, so each new pick replaces the last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Show the new picture
        val file = File(requireContext().filesDir,"tmp_image.jpg")
        when (requestCode) {
            20 -> { //Gallery
                ColorizeMemoriesApplication.analytics.logEvent(
                    "picture_selected",
                    bundleOf("source" to "gallery", "model" to mode)
                )
                // return inside this inline let leaves onActivityResult itself. The gallery image
                // is decoded and re-encoded as JPEG at quality 95 before cropping.
                val result = data?.data
                result?.let {
                    try {
                        // API 28 and above use ImageDecoder; older versions decode the content
                        // stream with BitmapFactory.
                        val bitmapImg: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            ImageDecoder.decodeBitmap(ImageDecoder.createSource(requireContext().contentResolver, it))
                        } else {
                            requireContext().contentResolver.openInputStream(it)?.use { istream ->
                                BitmapFactory.decodeStream(istream)
                            }
                        }
                        // An image that cannot be decoded leaves the screen unchanged, with no
                        // message.
                        if (bitmapImg == null) return
                        FileOutputStream(file).use { out ->
                            bitmapImg.compress(Bitmap.CompressFormat.JPEG, 95, out)
                            out.flush()
                        }
                        // Source and destination are the same file, so the crop overwrites
                        // tmp_image.jpg; its result returns under UCrop.REQUEST_CROP.
                        UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                            .start(requireContext(), this)
                        return
                    } catch (ex: Exception) {
                        // Falls back to copying the picture as it is
                    }

                    // Fallback: the raw bytes are copied without decoding or cropping and shown at
                    // once; a null stream ends the method quietly.
                    try {
                        val imageStream = requireContext().contentResolver.openInputStream(it)
                            ?: return
                        imageStream.use { ism ->
                            FileOutputStream(file).use { os ->
                                val buffer = ByteArray(4096)
                                while(true){
                                    val read : Int = ism.read(buffer)
                                    if(read < 0) break
                                    os.write(buffer, 0, read)
                                }
                                os.flush()
                            }
                        }

                        pictureLoaderViewModel.setPictureFile(file)
                        showPicture()
                    } catch (ex: Exception) {
                        if(binding != null) {
                            Snacky.builder()
                                .setView(binding!!.root)
                                .setText(getString(R.string.error_opening_picture_from_gallery))
                                .setDuration(Snacky.LENGTH_INDEFINITE)
                                .setActionText(android.R.string.ok)
                                .error()
                                .show()
                        } else {
                            Toast.makeText(
                                context,
                                getString(R.string.error_opening_picture_from_gallery),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
            30 -> { //Camera
                ColorizeMemoriesApplication.analytics.logEvent(
                    "picture_selected",
                    bundleOf("source" to "camera", "model" to mode)
                )
                // The captured photo is copied into tmp_image.jpg and cropped in place; the
                // original capture file is deleted only after the crop has started.
                val fileTaken = File(requireContext().filesDir,"tmp_taken_photo.jpg")
                try {
                    fileTaken.inputStream().use { isTm ->
                        FileOutputStream(file).use { osTm ->
                            val buffer = ByteArray(4096)
                            while (true) {
                                val read: Int = isTm.read(buffer)
                                if (read < 0) break
                                osTm.write(buffer, 0, read)
                            }
                            osTm.flush()
                        }
                    }
                    UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                        .start(requireContext(), this)
                    // Deleting after the crop start matters: if starting the crop throws, the
                    // capture file is still there for the fallback below to copy.
                    if (fileTaken.exists()) {
                        fileTaken.delete()
                    }
                    return
                } catch (ex: Exception) {
                    // Falls back to using the photo without cropping
                }

                // Fallback: copy the capture again, skip cropping, and show it directly.
                try {
                    fileTaken.inputStream().use { isTm ->
                        FileOutputStream(file).use { osTm ->
                            val buffer = ByteArray(4096)
                            while (true) {
                                val read: Int = isTm.read(buffer)
                                if (read < 0) break
                                osTm.write(buffer, 0, read)
                            }
                            osTm.flush()
                        }
                    }
                    if (fileTaken.exists()) {
                        fileTaken.delete()
                    }
                    pictureLoaderViewModel.setPictureFile(file)
                    showPicture()
                    return
                } catch (ex2: Exception) {
                    // Reported below
                }
                // Reached only when both attempts failed, for example when the capture file is
                // missing.
                if(binding != null) {
                    Snacky.builder()
                        .setView(binding!!.root)
                        .setText(getString(R.string.error_opening_picture_camera_app))
                        .setDuration(Snacky.LENGTH_INDEFINITE)
                        .setActionText(android.R.string.ok)
                        .error()
                        .show()
                } else {
                    Toast.makeText(
                        context,
                        getString(R.string.error_opening_picture_camera_app),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            // UCrop has already written over tmp_image.jpg, so it only needs to be adopted and
            // redrawn.
            UCrop.REQUEST_CROP -> {
                pictureLoaderViewModel.setPictureFile(file)
                showPicture()
            }
            else -> {
                //Do nothing
            }
        }
    }

    /**
     * The run button is not in this list, so a tap during a run reaches handleRunClick, which
     * shows the busy warning instead of starting again.
     */
    fun setControlsEnabled(flag:Boolean){
        isBusy = !flag
        if(binding != null) {
            binding?.galleryButton?.isEnabled = flag
            binding?.cameraButton?.isEnabled = flag
            binding?.settingsButton?.isEnabled = flag
            binding?.deviceButton?.isEnabled = flag
            binding?.cloudButton?.isEnabled = flag
            binding?.cloudImagesButton?.isEnabled = flag
        }

        (activity as MainActivity).binding?.bottomNavigation?.menu?.apply {
            // For an empty menu the range 0..-1 is empty and no item changes.
            for(i in 0..(this.size()-1)){
                val item= this.getItem(i)
                item.isEnabled = flag
            }
        }
    }

    /**
     * Switches the shared view model to on-device mode and hides the cloud works button, which
     * only applies to cloud runs.
     */
    fun showDeviceOptions() {
        pictureLoaderViewModel.setOfflineMode(true)
        binding?.cloudImagesButton?.visibility = View.GONE
    }

    fun hideAdOverlay() {
        // Ends the busy state that handleRunClick set: the controls and the navigation come back.
        setControlsEnabled(true)
        binding?.overlay?.visibility = View.GONE
        // Back presses reach the activity again once the run is over.
        onBackPressedCallback.isEnabled = false
    }

    /**
     * The only place in this file that fills the "mode" argument that onCreate needs.
     */
    companion object {
        @JvmStatic
        fun newInstance(mode: String): PictureLoaderFragment {
            val fragment = PictureLoaderFragment()
            val bundle = Bundle()
            // Valid values used here are "colorization", "restoration" and "resolution"; any other
            // value falls into the non-colorization layout branch without a showcase.
            bundle.putString("mode", mode)
            fragment.arguments = bundle
            return fragment
        }
    }
}

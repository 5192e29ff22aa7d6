/*
 * Shows a colorized picture and lets the user share it, save it to the gallery, compare it with
 * the source image, go back, or open the editor. In onViewCreated, three bitmaps are loaded from
 * temporary JPEG files in the app's files directory, and every click handler reads them from then
 * on. When the watermark toggle is off and ads are not hidden, a share or save without a watermark
 * waits for a rewarded ad. If the ad fails to load, the image is shared or saved with the
 * watermark. Each share and each successful gallery save increments a preferences counter, and the
 * counter may trigger an in-app review request. A back-press callback, registered disabled, is
 * turned on only while the ad overlay is visible.
 */
package com.dalrarel.colorizememories.fragments

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.dalrarel.colorizememories.GlideApp
import app.imaging.ImageUtils
import app.imaging.applyWatermark
import app.picture.ImageSaveListener
import app.picture.IntroShowcaseListener
import app.picture.ReviewCompletionListener
import app.ui.binding.ResultScreenBinding
import app.viewmodel.AdViewModel
import app.viewmodel.ProductViewModel
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener
import com.dalrarel.colorizememories.ColorizeMemoriesApplication
import com.dalrarel.colorizememories.MainActivity
import com.dalrarel.colorizememories.R
import de.mateware.snacky.Snacky
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Because onCreateView is overridden and inflates the binding itself, the layout id passed to the
 * Fragment constructor is not what produces the view.
 */
class PictureViewerFragment : Fragment(R.layout.fragment_picture_viewer) {

    /**
     * Both view models are scoped to the activity, so other fragments of the same activity see the
     * same didEditResult, filters and adsHidden values.
     */
    private val editorViewModel by activityViewModels<ProductViewModel>()
    private val adViewModel by activityViewModels<AdViewModel>()
    /**
     * A new ad object is created on every share or download tap that needs one, and the load
     * callbacks read this property, so they always act on the newest instance.
     */
    private lateinit var rewardedAd: RewardedAd
    /**
     * The input bitmap is what the compare button shows while it is pressed.
     */
    private var inputBitmap: Bitmap? = null
    private var outputBitmap: Bitmap? = null
    /**
     * Share and save only ever write this bitmap, never outputBitmap, even when outputBitmap is
     * the one on screen.
     */
    private var editedBitmap: Bitmap? = null
    /**
     * The callback is registered disabled in onCreate, and showAdOverlay and hideAdOverlay switch
     * it on and off together with the overlay.
     */
    lateinit var onBackPressedCallback: OnBackPressedCallback
    private var bannerAdView: AdView? = null
    /**
     * The mode is read from the arguments in onCreate, sent as "model" with every analytics event
     * here, and passed on to the editor.
     */
    private var mode = ""

    /**
     * The binding is non-null only between onCreateView and onDestroyView, and most handlers
     * dereference it with !!.
     */
    private var binding: ResultScreenBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws when the "mode" argument is missing or is not a String, which is why
        // newInstance sets it.
        mode = arguments?.get("mode") as String
        // The callback is bound to this fragment's lifecycle and starts disabled; when enabled,
        // its empty body consumes back presses, so the user cannot leave while the ad overlay is
        // up.
        requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            // Do nothing
        }.let {
            onBackPressedCallback = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = ResultScreenBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The banner is removed from its container before it is destroyed, and both references are
        // then nulled so the destroyed view is not kept after the view hierarchy goes away.
        binding!!.adContainer.removeAllViews()
        bannerAdView?.destroy()
        bannerAdView = null
        binding = null
    }

    override fun onDetach() {
        // This undoes the hiding of the bottom navigation done in onViewCreated, so the navigation
        // comes back once the fragment leaves its activity.
        super.onDetach()
        (activity as MainActivity).binding?.bottomNavigation?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // The screen view is logged on every resume, not only the first one, and it is tagged with
        // the current mode.
        ColorizeMemoriesApplication.analytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(
                FirebaseAnalytics.Param.SCREEN_NAME to PictureViewerFragment::class.java.simpleName,
                "model" to mode
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The bottom navigation is hidden while this screen is shown, and onDetach makes it
        // visible again.
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).binding?.bottomNavigation?.visibility = View.GONE

        // The observer is tied to the view lifecycle and runs on every emission; a false value
        // builds a fresh AdView, adds it to the container and loads a banner into it, while true
        // only hides the container; a null value throws because of the !! on it.
        adViewModel.adsHidden.observe(viewLifecycleOwner) {
            if (!it!!) {
                binding!!.adContainer.visibility = View.VISIBLE
                val adRequest = AdRequest.Builder().build()
                bannerAdView = AdView(requireContext())
                binding!!.adContainer.addView(bannerAdView)
                try {
                    bannerAdView?.run {
                        setAdSize(AdSize.BANNER)
                        adUnitId = resources.getString(R.string.admob_banner_home)
                        loadAd(adRequest)
                    }
                } catch (e: Exception) {
                    Log.d(
                        PictureViewerFragment::class.java.simpleName,
                        "Exception loading the banner ad"
                    )
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } else {
                binding!!.adContainer.visibility = View.GONE
            }
        }

        // The images are loaded only when ImageUtils.isContextAlive accepts the current context.
        if (ImageUtils.isContextAlive(context)) {
            context?.let {
                // The file names used here are the same ones that ImageUtils.saveTempBitmaps is
                // given when the edit button is tapped, so returning from the editor reloads its
                // result from these files.
                inputBitmap = ImageUtils.loadOrientedBitmap(it, File(it.filesDir, "tmp_input.jpg"))
                outputBitmap = ImageUtils.loadOrientedBitmap(it, File(it.filesDir, "tmp_output.jpg"))
                editedBitmap = ImageUtils.loadOrientedBitmap(it, File(it.filesDir, "tmp_edited.jpg"))
                // When the editor has just set didEditResult, the flag is reset right away so that
                // a later view creation shows outputBitmap again; otherwise the editor filters are
                // cleared with postValue, which is applied asynchronously; the !! throws if
                // didEditResult was never set.
                val image = if (editorViewModel.didEditResult.value!!) {
                    editorViewModel.didEditResult.value = false
                    editedBitmap
                } else {
                    editorViewModel.filters.postValue(listOf())
                    outputBitmap
                }
                //load the image bitmap on the imageView
                GlideApp.with(it).asBitmap().load(image).into(binding!!.picture)
                //load the small version of the image bitmap as the background
                GlideApp.with(it).asBitmap()
                    .load(image)
                    .override(256)
                    .apply(bitmapTransform(BlurTransformation(25, 3)))
                    .into(binding!!.pictureBg)
            }
        }

        // There are three paths: with the watermark toggle on, the image is shared with the
        // watermark at once; with ads hidden, it is shared without it; otherwise a rewarded ad
        // must be watched first.
        binding!!.shareButton.setOnClickListener {
            if (binding!!.watermarkButton.isSelected) {
                shareImage(watermark = true)
            } else {
                // Comparing with true treats an unset (null) adsHidden as "ads shown", so that
                // case goes through the ad path.
                if (adViewModel.adsHidden.value == true) {
                    shareImage(watermark = false)
                } else {
                    // The overlay goes up before the ad starts loading. The reward, close and
                    // load-failure callbacks take it down again.
                    showAdOverlay()
                    rewardedAd = RewardedAd(
                        requireContext(),
                        resources.getString(R.string.admob_rewarded_remove_watermark)
                    )
                    // This request marks the emulator as a test device for the rewarded ad.
                    val request = PublisherAdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build()
                    val rewardedAdLoadCallback = object : RewardedAdLoadCallback() {
                        override fun onRewardedAdLoaded() {
                            // Ad successfully loaded.
                            Log.d(
                                PictureViewerFragment::class.java.simpleName,
                                "Rewarded Ad successfully loaded"
                            )
                            // The flag is captured by the ad callback below; the close handler
                            // shares without a watermark only if onUserEarnedReward set it before
                            // the ad was closed, and otherwise it only shows a warning.
                            var rewarded = false
                            rewardedAd.run {
                                val adCallback = object : RewardedAdCallback() {
                                    override fun onUserEarnedReward(reward: RewardItem) {
                                        // User earned reward.
                                        hideAdOverlay()
                                        rewarded = true
                                    }

                                    override fun onRewardedAdClosed() {
                                        // Ad closed.
                                        hideAdOverlay()
                                        if (!rewarded) {
                                            Snacky.builder().setView(binding!!.root)
                                                .setText(getString(R.string.image_not_shared))
                                                .setDuration(Snackbar.LENGTH_LONG).warning()
                                                .show()
                                        } else {
                                            shareImage(watermark = false)
                                        }
                                    }

                                }
                                // The ad has to be shown from the hosting activity, and the
                                // callback passed here is what receives both the reward and the
                                // close events.
                                show(requireActivity(), adCallback)
                            }
                        }

                        // When the ad fails to load, the tap still produces a share, but with the
                        // watermark, and the load error is logged.
                        override fun onRewardedAdFailedToLoad(adError: LoadAdError) {
                            // Ad failed to load.
                            hideAdOverlay()
                            shareImage(watermark = true)
                            logAdError(
                                adError,
                                "RewardedAdLoadCallback@onRewardedAdFailedToLoad"
                            )
                        }
                    }
                    rewardedAd.loadAd(request, rewardedAdLoadCallback)
                }
            }
        }

        // Saving mirrors the share flow, but the handler also falls back to the watermark when the
        // binding is already gone.
        binding!!.downloadButton.setOnClickListener {
            if (binding == null || binding!!.watermarkButton.isSelected) {
                saveImageToGallery(watermark = true)
            } else {
                if (adViewModel.adsHidden.value == true) {
                    saveImageToGallery(watermark = false)
                } else {
                    showAdOverlay()
                    rewardedAd = RewardedAd(
                        requireContext(),
                        resources.getString(R.string.admob_rewarded_remove_watermark)
                    )
                    val request = PublisherAdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build()
                    val rewardedAdLoadCallback = object : RewardedAdLoadCallback() {
                        override fun onRewardedAdLoaded() {
                            // Ad successfully loaded.
                            Log.d(
                                PictureViewerFragment::class.java.simpleName,
                                "Rewarded Ad successfully loaded"
                            )
                            var rewarded = false
                            rewardedAd.run {
                                val adCallback = object : RewardedAdCallback() {
                                    override fun onUserEarnedReward(reward: RewardItem) {
                                        // User earned reward.
                                        hideAdOverlay()
                                        rewarded = true
                                    }

                                    override fun onRewardedAdClosed() {
                                        // Ad closed.
                                        hideAdOverlay()
                                        if (!rewarded) {
                                            Snacky.builder().setView(binding!!.root)
                                                .setText(getString(R.string.image_not_downloaded))
                                                .setDuration(Snackbar.LENGTH_LONG).warning()
                                                .show()
                                        } else {
                                            saveImageToGallery(watermark = false)
                                        }
                                        // Only the download path logs whether the ad was rewarded
                                        // when the ad is closed; the share path does not log this
                                        // event.
                                        ColorizeMemoriesApplication.analytics.logEvent(
                                            "remove_watermark",
                                            bundleOf(
                                                "ad_rewarded" to rewarded,
                                                "model" to mode
                                            )
                                        )
                                    }

                                }
                                show(requireActivity(), adCallback)
                            }
                        }

                        override fun onRewardedAdFailedToLoad(adError: LoadAdError) {
                            // Ad failed to load.
                            hideAdOverlay()
                            // When the ad fails to load, the image is saved with the watermark so
                            // the user still gets a file.
                            saveImageToGallery(watermark = true)
                            logAdError(
                                adError,
                                "RewardedAdLoadCallback@onRewardedAdFailedToLoad"
                            )
                        }
                    }
                    rewardedAd.loadAd(request, rewardedAdLoadCallback)
                }
            }
        }

        // Undo goes through the activity's back handling; outside the ad overlay the fragment's
        // callback is disabled, so the normal back navigation runs.
        binding!!.undoButton.setOnClickListener {
            activity?.onBackPressed()
        }

        // The editor is opened only when the three bitmaps are written back to the temporary files
        // successfully, and the current mode is passed on as its argument.
        binding!!.editButton.setOnClickListener {
            getContext()?.let {
                ColorizeMemoriesApplication.analytics.logEvent(
                    "edit",
                    bundleOf(
                        "model" to mode
                    )
                )
                if (ImageUtils.saveTempBitmaps(it, inputBitmap, outputBitmap, editedBitmap)) {
                    activity?.let {
                        (it as MainActivity).replaceFragment(
                            PictureEditorFragment().also { fragment ->
                                fragment.arguments = bundleOf("mode" to mode)
                            }
                        )
                    }
                }
            }
        }

        // Pressing the compare button shows the source image and releasing it shows the edited
        // bitmap; returning true consumes the touch so the later ACTION_UP is delivered here.
        binding!!.compareButton.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    binding!!.picture.setImageBitmap(inputBitmap)
                }
                MotionEvent.ACTION_UP -> {
                    binding!!.picture.setImageBitmap(editedBitmap)
                }
            }
            true
        }

        binding!!.watermarkButton.run {
            // The watermark toggle starts selected every time the view is created, so the default
            // is to watermark the image.
            isSelected = true
            setOnClickListener {
                it.isSelected = !it.isSelected
                // The first time the watermark is turned off, an advice snackbar that stays until
                // dismissed is shown, and a preference flag keeps it from appearing again.
                if (!it.isSelected) {
                    val preferences = (requireActivity().application as ColorizeMemoriesApplication).preferences
                    if (!preferences.getBoolean("remove_watermark_advice_seen_109", false)) {
                        Snacky.builder().setView(binding!!.root)
                            .setText(getString(R.string.remove_watermark_advice))
                            .setDuration(Snackbar.LENGTH_INDEFINITE).setActionText(android.R.string.ok)
                            .info()
                            .show()
                        preferences.edit {
                            putBoolean("remove_watermark_advice_seen_109", true)
                        }
                    }
                }
                // Each toggle is logged with the new selected state, whether the watermark was
                // switched on or off.
                ColorizeMemoriesApplication.analytics.logEvent(
                    "remove_watermark",
                    bundleOf(
                        "enabled" to it.isSelected,
                        "model" to mode
                    )
                )
            }
        }

        val prefs =
            (activity?.application as ColorizeMemoriesApplication).preferences
        // The intro showcase runs for as long as this flag is false; it is not written here, and
        // the listener only receives the preferences.
        if (!prefs.getBoolean("showcase_colorized_intro_109", false)) {
            TapTargetSequence(requireActivity())
                .targets(
                    TapTarget.forView(
                        binding!!.watermarkButton,
                        getString(R.string.showcase_remove_watermark)
                    ).transparentTarget(true),
                    TapTarget.forView(
                        binding!!.compareButton,
                        getString(R.string.showcase_compare_input_output)
                    ).transparentTarget(true),
                    TapTarget.forView(
                        binding!!.buttonsArea,
                        getString(R.string.showcase_edit_share_download)
                    ).transparentTarget(true)
                )
                .listener(IntroShowcaseListener(prefs))
                .start()
        }
    }

    /**
     * The bitmap is written to a timestamped JPEG in app-private storage and then exposed through
     * FileProvider so other apps can read it; because names go down to milliseconds, separate
     * shares get separate files.
     */
    private fun shareImage(watermark: Boolean = false) {
        val tmpShareFile = File(
            requireContext().filesDir,
            SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
                .format(System.currentTimeMillis()) + "-color-share.jpg"
        )
        editedBitmap?.run {
            val bitmapToShare = if (watermark) {
                // The watermark text is the app name, and the watermarked copy is used only for
                // this share.
                this.applyWatermark(
                    watermarkText = resources.getString(R.string.app_name)
                )
            } else {
                this
            }

            // The image is saved as JPEG at quality 95, and use closes the stream even when
            // compression throws.
            FileOutputStream(tmpShareFile).use { out ->
                bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 95, out)
                out.flush()
            }
        }

        val share = Intent()
        val fileExtension = tmpShareFile.extension
        // The MIME type is looked up from the "jpg" extension of the temporary file.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        // FileProvider.getUriForFile throws IllegalArgumentException unless this authority and the
        // files directory are declared for a provider in the app manifest.
        FileProvider.getUriForFile(
            requireContext(),
            "com.dalrarel.colorizememories.provider",
            tmpShareFile
        ).let {
            share.putExtra(Intent.EXTRA_STREAM, it)
            share.putExtra(
                Intent.EXTRA_TEXT, resources.getString(
                    R.string.share_extra_text_wo_style,
                    resources.getString(R.string.app_google_play_url)
                )
            )
            share.type = mimeType
            share.action = Intent.ACTION_SEND
            // Assigning flags replaces any flags already on the intent, leaving read-URI
            // permission as the only flag.
            share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val chooserIntent = Intent.createChooser(share, getString(R.string.share_hint))
            // Every activity that can answer the chooser intent is granted read and write access
            // to the URI explicitly, in addition to the flag on the intent.
            val resInfoList: List<ResolveInfo> =
                requireContext().packageManager.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                requireContext().grantUriPermission(
                    packageName,
                    it,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            startActivity(chooserIntent)
        }
        // The counter and the review request run once the chooser has been started, whether or not
        // the user completes the share.
        incrementSharedCount()
        requestReview()
        ColorizeMemoriesApplication.analytics.logEvent(
            FirebaseAnalytics.Event.SHARE, bundleOf(
                "with_watermark" to watermark,
                "model" to mode
            )
        )
    }

    /**
     * The overlay and the back callback are always switched together, so back presses are blocked
     * exactly while the overlay is visible.
     */
    private fun hideAdOverlay() {
        binding?.overlay?.visibility = View.GONE
        onBackPressedCallback.isEnabled = false
    }

    private fun showAdOverlay() {
        binding?.overlay?.visibility = View.VISIBLE
        onBackPressedCallback.isEnabled = true
    }

    /**
     * The error code, message, calling callback name and mode are sent as a single analytics
     * event.
     */
    private fun logAdError(
        adError: LoadAdError,
        registeredFunctionName: String
    ) {
        ColorizeMemoriesApplication.analytics.logEvent(
            "ad_error",
            bundleOf(
                "ad_error_code" to adError.code,
                "ad_error_msg" to adError.message,
                "ad_error_fun" to registeredFunctionName,
                "model" to mode
            )
        )
    }

    /**
     * This is a read-then-write of one preference value; for example, a stored 4 becomes 5, and a
     * missing value counts as 0 and becomes 1.
     */
    private fun incrementSharedCount() {
        val preferences = (activity?.application as ColorizeMemoriesApplication).preferences
        preferences.edit {
            putLong(
                "output_images_shared_downloaded",
                preferences.getLong("output_images_shared_downloaded", 0L) + 1L
            )
        }
    }

    /**
     * A review is asked for when the share count is a multiple of the remote config interval; for
     * example, with an interval of 5, a count of 10 asks and a count of 11 does not.
     */
    private fun requestReview() {
        val sharedCount = (activity?.application as ColorizeMemoriesApplication).preferences
            .getLong("output_images_shared_downloaded", 0L)
        val reviewInterval =
            Firebase.remoteConfig.getLong("rating_popup_per_output_images_shared_downloaded")
        // a zero interval makes the modulo throw; the review is asked for in that case
        val shouldAskForReview = try {
            sharedCount % reviewInterval == 0L
        } catch (e: ArithmeticException) {
            true
        }
        if (shouldAskForReview) {
            context?.let { ctx ->
                val reviewManager = ReviewManagerFactory.create(ctx)
                // Requesting the review flow is asynchronous; it is launched only when the request
                // succeeds and the fragment is still attached to an activity.
                reviewManager.requestReviewFlow().addOnCompleteListener(
                    object : OnCompleteListener<ReviewInfo> {
                        override fun onComplete(taskReviewInfo: Task<ReviewInfo>) {
                            if (taskReviewInfo.isSuccessful) {
                                val reviewInfo = taskReviewInfo.result
                                activity?.let { act ->
                                    reviewManager.launchReviewFlow(act, reviewInfo)
                                        .addOnCompleteListener(ReviewCompletionListener(this, reviewInfo))
                                }
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * The file name uses the same millisecond timestamp pattern as sharing, but ends in
     * "-output.jpg"; nothing in this method runs when editedBitmap is null.
     */
    private fun saveImageToGallery(watermark: Boolean = false) {
        val filename = SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss-SSS",
            Locale.US
        ).format(System.currentTimeMillis()) + "-output.jpg"
        editedBitmap?.run {
            val bitmapToSave = if (watermark) {
                applyWatermark(
                    watermarkText = resources.getString(R.string.app_name)
                )
            } else {
                this
            }
            // On Android Q and newer, the image is inserted through MediaStore into Pictures/<app
            // name>, and no storage permission is requested on this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val context = requireContext()
                val resolver = context.contentResolver
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES +
                            File.separator + requireContext().resources.getString(R.string.app_name)
                    )
                }

                // If the insert or openOutputStream returns null, nothing is written and no
                // success snackbar appears, but the counter, review request and analytics below
                // still run.
                resolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )?.also { uri ->
                    resolver.openOutputStream(uri)?.also { outputStream ->
                        outputStream.use {
                            bitmapToSave.compress(
                                Bitmap.CompressFormat.JPEG,
                                95,
                                it
                            )
                            it.flush()
                        }
                        Snacky.builder().setView(binding!!.root)
                            .setText(getString(R.string.image_downloaded))
                            .setDuration(Snackbar.LENGTH_LONG).success()
                            .show()
                    }
                }
            } else {
                // Below Q, writing to shared storage needs WRITE_EXTERNAL_STORAGE; Dexter requests
                // it, and the listener receives the bitmap, watermark flag and file name for when
                // permission is granted.
                context?.let { cxt ->
                    val listener = ImageSaveListener(
                        cxt,
                        bitmapToSave,
                        this@PictureViewerFragment,
                        watermark,
                        filename
                    )
                    // The composite listener also shows a snackbar with a button to open settings
                    // when the permission is denied.
                    val permissionListeners = CompositePermissionListener(
                        listener,
                        SnackbarOnDeniedPermissionListener.Builder
                            .with(
                                binding!!.root,
                                R.string.rw_external_storage_permission_denied_feedback
                            )
                            .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                            .build()
                    )

                    Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(permissionListeners).check()
                }
            }
            // These steps run right after the save is started on either branch, without waiting
            // for the write to finish or for the permission result.
            incrementSharedCount()
            requestReview()
            ColorizeMemoriesApplication.analytics.logEvent(
                "download", bundleOf(
                    "with_watermark" to watermark,
                    "model" to mode
                )
            )
        }
    }

    /**
     * newInstance supplies the "mode" argument that onCreate needs.
     */
    companion object {
        @JvmStatic
        fun newInstance(mode: String): PictureViewerFragment {
            val fragment = PictureViewerFragment()
            fragment.arguments = bundleOf("mode" to mode)
            return fragment
        }
    }
}

/*
 * Holds the loader screens' picture file and offline flag behind read-only LiveData; only the two
 * setters change them.
 */
package com.dalrarel.colorizememories.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File

/**
 * State of the loader screens (activity scope): the picture to process and whether colorization
 * runs on the device (offline) or in the cloud.
 */
class PictureLoaderViewModel : ViewModel() {

    private val _pictureFile = MutableLiveData<File>()
    val pictureFile: LiveData<File> = _pictureFile

    /** Starts in cloud mode; the device/cloud toggle changes it. */
    private val _isOffline = MutableLiveData(false)
    val isOffline: LiveData<Boolean> = _isOffline

    fun setPictureFile(file: File) {
        // Uses setValue, so it must be called on the main thread; observers get the new file at
        // once.
        _pictureFile.value = file
    }

    fun setOfflineMode(offline: Boolean) {
        _isOffline.value = offline
    }
}

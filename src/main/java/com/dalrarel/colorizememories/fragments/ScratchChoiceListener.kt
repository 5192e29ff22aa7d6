/*
 * Stores the scratch option picked in ScratchDialog on its fragment as a string flag and then
 * starts the run. The flag is later passed to uploadMultipart.
 */
package com.dalrarel.colorizememories.fragments

import android.content.DialogInterface

class ScratchChoiceListener(private val choice: Int, private val dialog: ScratchDialog) :
    DialogInterface.OnClickListener {
    override fun onClick(currDialog: DialogInterface?, whichButton: Int) {
        // Choice 0 sets "1" and choice 1 sets "0". Any other value does nothing and starts no run.
        // The clicked button index is ignored.
        when (choice) {
            0 -> {
                dialog.fragment.withScratch = "1"
                dialog.fragment.handleRunClick()
            }
            1 -> {
                dialog.fragment.withScratch = "0"
                dialog.fragment.handleRunClick()
            }
        }
    }
}

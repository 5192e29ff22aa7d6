package com.dalrarel.colorizememories.fragments

/**
 * The restoration run's scratch yes/no dialog, seen from its buttons: [ScratchChoiceListener]
 * hands the answer to [fragment], whose run then uploads it as `with_scratch`.
 */
class ScratchDialog(val fragment: PictureLoaderFragment)

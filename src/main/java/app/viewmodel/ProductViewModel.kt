package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.Filter

/**
 * Shared by the result screen and the editor (activity scope): the editor's filter settings and
 * whether the result screen should show the edit.
 */
class ProductViewModel : ViewModel() {

    /**
     * The filters of the last saved edit, restored when the editor opens again. The result screen
     * empties them when it shows an unedited output, so the next edit starts from the defaults.
     */
    val filters = MutableLiveData<List<Filter>>()

    /**
     * Set by the editor once tmp_edited.jpg is written; the result screen then shows the edit and
     * sets it back to false.
     */
    val didEditResult = MutableLiveData(false)
}

/*
 * Finds the six named views of the picture editor layout, tags the root with this binding and
 * tracks whether a binding pass is pending. setVariable accepts only the filterItem id and
 * forwards the value to setFilterItem; any other id returns false. executeBindings clears the
 * pending flag and touches no view, and onFieldChange never requests a rebind.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalrarel.colorizememories.R;

import app.viewmodel.ProductViewModel;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterEditorBindingImpl extends FilterEditorBinding  {



    /**
     * Slots 1 to 6 with the root at 0, giving the size 7 passed to mapBindings.
     */
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {

        VIEWS_WITH_IDS.put(R.id.picture, 1);

        VIEWS_WITH_IDS.put(R.id.filters_scrollview, 2);

        VIEWS_WITH_IDS.put(R.id.filters_list, 3);

        VIEWS_WITH_IDS.put(R.id.fab_clear, 4);

        VIEWS_WITH_IDS.put(R.id.fab_done, 5);

        VIEWS_WITH_IDS.put(R.id.reset_button, 6);

    }

    public long mDirtyFlags = -1L;

    public final ConstraintLayout root;



    public FilterEditorBindingImpl(DataBindingComponent bindingComponent, View root) {

        // Builds the slot array first, so the private constructor can cast each slot before super
        // stores it.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));

    }



    private FilterEditorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        super(bindingComponent, root, 0

                , (FloatingActionButton) bindings[4]

                , (FloatingActionButton) bindings[5]

                , (LinearLayout) bindings[3]

                , (ScrollView) bindings[2]

                , (GPUImageView) bindings[1]

                , (ExtendedFloatingActionButton) bindings[6]

                );

        // Slot 0 is the root view, kept here as a ConstraintLayout.
        this.root = (ConstraintLayout) bindings[0];

        this.root.setTag(null);

        // DataBindingUtil.getBinding on the root view finds this binding through this tag.
        root.setTag(R.id.dataBinding, this);

        synchronized(this) {

                // Nonzero flags keep hasPendingBindings() true until the first executeBindings()
                // pass resets them to 0.
                this.mDirtyFlags = 2L;

        }

        // invalidateAll writes the same flag value and asks the framework to run executeBindings
        // on a later pass.
        invalidateAll();

    }



    @Override

    public void executeBindings() {

        synchronized(this) {

                // Clearing under the lock makes hasPendingBindings return false until the next
                // invalidateAll.
                this.mDirtyFlags = 0L;

        }

    }



    @Override

    public boolean hasPendingBindings() {

        synchronized(this) {

            if (mDirtyFlags != 0) {

                return true;

            }

        }

        return false;

    }



    @Override

    public void setFilterItem(ProductViewModel FilterItem) {

    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // BR ids are plain ints compared by value; on a match the value is cast, so an object that
        // is not a ProductViewModel throws ClassCastException.
        if (BR.filterItem == variableId) {
            setFilterItem((app.viewmodel.ProductViewModel) variable);
        }
        else {
            // False tells the caller that this binding has no variable with that id.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}

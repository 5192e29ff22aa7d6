/*
 * Finds the views of the activity_main layout, marks the root with this binding and tracks whether
 * a binding pass is pending. The layout has no variables or observed fields, so setVariable and
 * onFieldChange return false and executeBindings only clears the pending mark. The public
 * constructor maps the views, then the private one casts them and calls invalidateAll, which
 * schedules the first pass.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalrarel.colorizememories.R;

public class BottomNavBindingImpl extends BottomNavBinding  {



    /**
     * Maps the bottom_nav view id to slot 1 of the array that mapBindings fills; slot 0 is the
     * root, so the array length passed below is 2.
     */
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {

        VIEWS_WITH_IDS.put(R.id.bottom_nav, 1);

    }

    public long mDirtyFlags = -1L;



    public BottomNavBindingImpl(DataBindingComponent bindingComponent, View root) {

        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, VIEWS_WITH_IDS));

    }



    private BottomNavBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        super(bindingComponent, root, 0

                , (BottomNavigationView) bindings[1]

                , (ConstraintLayout) bindings[0]

                );

        // Clears the root's plain tag once mapBindings has used it to place the view.
        this.root.setTag(null);

        // Lets code that holds only the root view find this binding through the dataBinding tag
        // id.
        root.setTag(R.id.dataBinding, this);

        // Any nonzero value makes hasPendingBindings() return true until executeBindings() resets
        // the flags to 0.
        synchronized(this) {

                this.mDirtyFlags = 1L;

        }

        invalidateAll();

    }



    @Override

    public void executeBindings() {

        synchronized(this) {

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
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
        }
        // Schedules executeBindings for a later pass rather than running it now.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // False tells the caller that this binding declares no variable with that id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}

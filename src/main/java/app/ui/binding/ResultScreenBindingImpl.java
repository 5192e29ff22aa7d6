/*
 * Finds the twelve named views of the picture viewer layout and its root, tags the root with this
 * binding and keeps a dirty flag for the framework. With no variables and no observed fields,
 * setVariable and onFieldChange return false and executeBindings only resets the flag.
 * invalidateAll, called at the end of construction, schedules the first pass.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalrarel.colorizememories.R;

public class ResultScreenBindingImpl extends ResultScreenBinding  {



    /**
     * Slots 1 to 12; for example compare_button maps to 9, which the constructor passes as
     * compareButton.
     */
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {

        VIEWS_WITH_IDS.put(R.id.picture_bg, 1);

        VIEWS_WITH_IDS.put(R.id.picture, 2);

        VIEWS_WITH_IDS.put(R.id.undo_button, 3);

        VIEWS_WITH_IDS.put(R.id.ad_container, 4);

        VIEWS_WITH_IDS.put(R.id.buttons_area, 5);

        VIEWS_WITH_IDS.put(R.id.share_button, 6);

        VIEWS_WITH_IDS.put(R.id.edit_button, 7);

        VIEWS_WITH_IDS.put(R.id.download_button, 8);

        VIEWS_WITH_IDS.put(R.id.compare_button, 9);

        VIEWS_WITH_IDS.put(R.id.watermark_button, 10);

        VIEWS_WITH_IDS.put(R.id.overlay, 11);

        VIEWS_WITH_IDS.put(R.id.progress, 12);

    }

    public long mDirtyFlags = -1L;



    public ResultScreenBindingImpl(DataBindingComponent bindingComponent, View root) {

        // Thirteen slots: the root at 0 plus twelve ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, VIEWS_WITH_IDS));

    }



    private ResultScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // Same-typed slots, such as the five FloatingActionButtons, are told apart only by index,
        // so the indexes here and in VIEWS_WITH_IDS must agree.
        super(bindingComponent, root, 0

                , (FrameLayout) bindings[4]

                , (FrameLayout) bindings[5]

                , (FloatingActionButton) bindings[9]

                , (FloatingActionButton) bindings[8]

                , (FloatingActionButton) bindings[7]

                , (FrameLayout) bindings[11]

                , (ImageView) bindings[2]

                , (ImageView) bindings[1]

                , (ProgressBar) bindings[12]

                , (ConstraintLayout) bindings[0]

                , (FloatingActionButton) bindings[6]

                , (ImageButton) bindings[3]

                , (FloatingActionButton) bindings[10]

                );

        this.root.setTag(null);

        // Lets code that holds only the root view find this binding through the dataBinding tag
        // id.
        root.setTag(R.id.dataBinding, this);

        synchronized(this) {

                // Any nonzero value keeps hasPendingBindings() true until executeBindings() runs.
                this.mDirtyFlags = 1L;

        }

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
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
        }
        // Schedules executeBindings for a later pass rather than running it here.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No layout variables exist here, so every id is rejected with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered, so a field change never requests a rebind.
        return false;
    }

}

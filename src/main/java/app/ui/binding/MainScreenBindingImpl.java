/*
 * Finds the fourteen named views of the picture loader layout plus its root, tags the root with
 * this binding and keeps the screen's PictureLoaderViewModel. setVariable accepts only the
 * mainScreenState id; the stored model feeds no view, since executeBindings just clears the dirty
 * flag. Construction runs mapBindings, casts each slot to the base constructor's parameter, then
 * calls invalidateAll so a first pass is scheduled.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalrarel.colorizememories.R;

import com.dalrarel.colorizememories.viewmodel.PictureLoaderViewModel;

public class MainScreenBindingImpl extends MainScreenBinding  {



    /**
     * Slots 1 to 14 must match the casts below; for example run_button goes to slot 11, which
     * becomes the runButton argument.
     */
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {

        VIEWS_WITH_IDS.put(R.id.picture_bg, 1);

        VIEWS_WITH_IDS.put(R.id.picture, 2);

        VIEWS_WITH_IDS.put(R.id.settings_button, 3);

        VIEWS_WITH_IDS.put(R.id.img_quality_buttons_area, 4);

        VIEWS_WITH_IDS.put(R.id.device_button, 5);

        VIEWS_WITH_IDS.put(R.id.cloud_button, 6);

        VIEWS_WITH_IDS.put(R.id.cloud_images_button, 7);

        VIEWS_WITH_IDS.put(R.id.ad_container, 8);

        VIEWS_WITH_IDS.put(R.id.buttons_area, 9);

        VIEWS_WITH_IDS.put(R.id.gallery_button, 10);

        VIEWS_WITH_IDS.put(R.id.run_button, 11);

        VIEWS_WITH_IDS.put(R.id.camera_button, 12);

        VIEWS_WITH_IDS.put(R.id.overlay, 13);

        VIEWS_WITH_IDS.put(R.id.progress, 14);

    }

    public long mDirtyFlags = -1L;



    public MainScreenBindingImpl(DataBindingComponent bindingComponent, View root) {

        // Fifteen slots: the root at 0 plus fourteen ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, VIEWS_WITH_IDS));

    }



    private MainScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // bindings[0] is the ConstraintLayout root and fills the base root field.
        super(bindingComponent, root, 0

                , (FrameLayout) bindings[8]

                , (FrameLayout) bindings[9]

                , (FloatingActionButton) bindings[12]

                , (MaterialButton) bindings[6]

                , (MaterialButton) bindings[7]

                , (MaterialButton) bindings[5]

                , (FloatingActionButton) bindings[10]

                , (MaterialButtonToggleGroup) bindings[4]

                , (FrameLayout) bindings[13]

                , (ImageView) bindings[2]

                , (ImageView) bindings[1]

                , (ProgressBar) bindings[14]

                , (ConstraintLayout) bindings[0]

                , (FloatingActionButton) bindings[11]

                , (ImageButton) bindings[3]

                );

        // this.root is the base field set from slot 0 just above.
        this.root.setTag(null);

        // Lets code that holds only the root view find this binding through the dataBinding tag
        // id.
        root.setTag(R.id.dataBinding, this);

        synchronized(this) {

                // Any nonzero value keeps hasPendingBindings() true until executeBindings() resets
                // it to 0.
                this.mDirtyFlags = 2L;

        }

        // Sets the flag again and schedules the first executeBindings.
        invalidateAll();

    }



    @Override

    public void executeBindings() {

        synchronized(this) {

                // Only the flag reset happens here, so views keep whatever the layout and app code
                // gave them.
                this.mDirtyFlags = 0L;

        }

    }



    /**
     * Reads the flags under the lock, so it sees writes that executeBindings() made on another
     * thread.
     */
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

    public void setMainScreenState(PictureLoaderViewModel MainScreenState) {
        // Stores the model only; no flag is set and no rebind is requested.
        this.mMainScreenState = MainScreenState;

    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 2L;
        }
        // Asks the framework to schedule executeBindings instead of running it now.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.mainScreenState == variableId) {
            // A value that is not a PictureLoaderViewModel throws ClassCastException here.
            setMainScreenState((PictureLoaderViewModel) variable);
        }
        else {
            // The id matched no variable, so the caller learns the variable is not in this layout.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered, so field changes never request a rebind.
        return false;
    }

}

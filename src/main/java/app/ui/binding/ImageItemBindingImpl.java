/*
 * Finds the image, selection overlay and loader views of the gallery item layout, tags the root
 * with this binding and keeps the current CloudImage. setVariable accepts only the imageItem id
 * and stores the value through setImageItem. executeBindings only clears the dirty flag, so a
 * stored item changes no view by itself.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.model.CloudImage;
import com.dalrarel.colorizememories.R;

public class ImageItemBindingImpl extends ImageItemBinding  {



    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {

        // Three ids take slots 1 to 3; slot 0 holds the FrameLayout root, so the array size is 4.
        VIEWS_WITH_IDS.put(R.id.image, 1);

        VIEWS_WITH_IDS.put(com.dalrarel.colorizememories.R.id.overlay_selected, 2);

        VIEWS_WITH_IDS.put(com.dalrarel.colorizememories.R.id.generating_loader, 3);

    }

    public long mDirtyFlags = -1L;

    public final FrameLayout root;



    public ImageItemBindingImpl(DataBindingComponent bindingComponent, View root) {

        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));

    }



    private ImageItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // Slot 3 is the loader, 1 the image and 2 the overlay, matching the order of the base
        // constructor's parameters.
        super(bindingComponent, root, 0

                , (FrameLayout) bindings[3]

                , (ImageView) bindings[1]

                , (FrameLayout) bindings[2]

                );

        this.root = (FrameLayout) bindings[0];

        this.root.setTag(null);

        // Lets code that holds only the root view find this binding through the dataBinding tag
        // id.
        root.setTag(com.dalrarel.colorizememories.R.id.dataBinding, this);

        synchronized(this) {

                // Any nonzero value keeps hasPendingBindings() true until executeBindings() runs.
                this.mDirtyFlags = 2L;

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

    public void setImageItem(CloudImage ImageItem) {
        // Stores the item without setting flags or requesting a rebind; getImageItem reads it
        // back.
        this.mImageItem = ImageItem;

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
        // A value that is not a CloudImage throws ClassCastException on this cast.
        if (BR.imageItem == variableId) {
            setImageItem((app.model.CloudImage) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}

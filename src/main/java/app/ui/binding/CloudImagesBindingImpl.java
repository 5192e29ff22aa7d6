/*
 * Locates the eight named views of the cloud images gallery layout, tags the root with this
 * binding and keeps a dirty flag so the framework knows when a binding pass is pending. No
 * variables or observed fields exist, so executeBindings only clears the flag. The view array
 * comes from mapBindings; its slots follow VIEWS_WITH_IDS, with the root in slot 0 stored in this
 * class's own CoordinatorLayout field.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalrarel.colorizememories.R;

public class CloudImagesBindingImpl extends CloudImagesBinding  {



    /**
     * Slots 1 to 8 map each view id to its array index; adding a view needs a new slot here and a
     * larger array size in the mapBindings call.
     */
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {

        VIEWS_WITH_IDS.put(R.id.swipe_refresh, 1);

        VIEWS_WITH_IDS.put(R.id.cloud_images_list, 2);

        VIEWS_WITH_IDS.put(R.id.delete_button, 3);

        VIEWS_WITH_IDS.put(R.id.empty_list_view, 4);

        VIEWS_WITH_IDS.put(R.id.empty_icon, 5);

        VIEWS_WITH_IDS.put(R.id.empty_text, 6);

        VIEWS_WITH_IDS.put(R.id.overlay, 7);

        VIEWS_WITH_IDS.put(R.id.progress, 8);

    }

    public long mDirtyFlags = -1L;

    public final CoordinatorLayout root;



    public CloudImagesBindingImpl(DataBindingComponent bindingComponent, View root) {

        // Nine slots: the root at 0 plus the eight ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, VIEWS_WITH_IDS));

    }



    private CloudImagesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        super(bindingComponent, root, 0

                , (RecyclerView) bindings[2]

                , (FloatingActionButton) bindings[3]

                , (ImageView) bindings[5]

                , (ConstraintLayout) bindings[4]

                , (TextView) bindings[6]

                , (FrameLayout) bindings[7]

                , (ProgressBar) bindings[8]

                , (SwipeRefreshLayout) bindings[1]

                );

        // The root is cast as a CoordinatorLayout, so the layout's top element must be one or this
        // cast throws ClassCastException.
        this.root = (CoordinatorLayout) bindings[0];

        this.root.setTag(null);

        // Lets code that holds only the root view find this binding through the dataBinding tag
        // id.
        root.setTag(R.id.dataBinding, this);

        // executeBindings() only clears the flags, so 1L just marks a pass as pending.
        synchronized(this) {

                this.mDirtyFlags = 1L;

        }

        // Sets the flag again and asks the framework to run the first executeBindings on a later
        // pass.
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

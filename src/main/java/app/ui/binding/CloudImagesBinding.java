/*
 * Exposes the views of the cloud images gallery screen as final fields: the image list, its
 * swipe-to-refresh container, the delete button, the empty-state view with its icon, and an
 * overlay. CloudImagesBindingImpl locates these views in the inflated
 * fragment_cloud_images_gallery tree and passes them to the constructor in a fixed order. The
 * static inflate is the entry point that builds both the view tree and the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalrarel.colorizememories.R;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class CloudImagesBinding extends ViewDataBinding {



    public static final int NONE = 0;

    public final RecyclerView cloudImagesList;

    public final FloatingActionButton deleteButton;

    public final ImageView emptyIcon;

    public final ConstraintLayout emptyListView;

    public final FrameLayout overlay;

    public final SwipeRefreshLayout swipeRefresh;





    /**
     * The argument order must match the order of the casts in CloudImagesBindingImpl's private
     * constructor, since each argument is assigned by position.
     */
    public CloudImagesBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView cloudImagesList, FloatingActionButton deleteButton, ImageView emptyIcon, ConstraintLayout emptyListView, TextView emptyText, FrameLayout overlay, ProgressBar progress, SwipeRefreshLayout swipeRefresh) {

        super(_bindingComponent, _root, _localFieldCount);

        this.cloudImagesList = cloudImagesList;

        this.deleteButton = deleteButton;

        this.emptyIcon = emptyIcon;

        this.emptyListView = emptyListView;

        this.overlay = overlay;

        this.swipeRefresh = swipeRefresh;

    }


    /**
     * Inflates R.layout.fragment_cloud_images_gallery and binds it, like the generated
     * inflate(inflater, root, attachToRoot) with DataBindingUtil's default component, which is
     * null. With attachToRoot the view is added to root.
     */
    public static CloudImagesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Passing root with attachToRoot false still lets the inflater build layout params from
        // root, while the add itself is done below only when the caller asks for it.
        View view = inflater.inflate(R.layout.fragment_cloud_images_gallery, root, false);
        if (attachToRoot) {
            // root must not be null on this path, or addView throws a NullPointerException.
            root.addView(view);
        }
        return new CloudImagesBindingImpl((DataBindingComponent) null, view);
    }

}

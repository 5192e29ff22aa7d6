/*
 * Gives a cloud image list item typed access to its image, a selection overlay and a loader frame,
 * and holds the CloudImage the item shows. Unlike most bindings in this package, inflate takes a
 * binding component from the caller and passes it on to ImageItemBindingImpl.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalrarel.colorizememories.R;

import app.model.CloudImage;

public abstract class ImageItemBinding extends ViewDataBinding {



    public static final int NONE = 0;

    public final FrameLayout loader;

    public final ImageView image;

    public final FrameLayout overlay;



    /**
     * The constructor argument overlaySelected is stored in the field named overlay.
     */
    public ImageItemBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout loader, ImageView image, FrameLayout overlaySelected) {

        super(_bindingComponent, _root, _localFieldCount);

        this.loader = loader;

        this.image = image;

        this.overlay = overlaySelected;

    }





    /**
     * Null until setImageItem stores an item; getImageItem returns it as stored.
     */
    protected CloudImage mImageItem;

    public CloudImage getImageItem() {
        return mImageItem;
    }

    public abstract void setImageItem(CloudImage imageItem);


    /**
     * Inflates R.layout.cloud_image_gallery_item and binds it with the given DataBindingComponent
     * (may be null), like the generated inflate(inflater, root, attachToRoot, component). With
     * attachToRoot the view is added to root.
     */
    public static ImageItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        View view = inflater.inflate(R.layout.cloud_image_gallery_item, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        // component must be a DataBindingComponent or null; any other object throws
        // ClassCastException on this cast.
        return new ImageItemBindingImpl((DataBindingComponent) component, view);
    }

}

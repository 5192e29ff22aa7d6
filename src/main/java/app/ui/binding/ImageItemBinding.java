package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import app.model.CloudImage;

/**
 * Binding for one image cell. overlay holds the view with id overlay_selected, and loader holds
 * the view with id generating_loader.
 */
public abstract class ImageItemBinding extends ViewDataBinding {



    public static final int NONE = 0;

    public final FrameLayout loader;

    public final ImageView image;

    public final FrameLayout overlay;



    public ImageItemBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout loader, ImageView image, FrameLayout overlaySelected) {

        super(_bindingComponent, _root, _localFieldCount);

        this.loader = loader;

        this.image = image;

        this.overlay = overlaySelected;

    }





    public abstract void setImageItem(CloudImage image);



}

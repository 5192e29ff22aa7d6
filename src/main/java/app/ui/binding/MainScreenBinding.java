/*
 * Exposes the views of the picture loader screen as final fields: the picture and its background,
 * the camera, gallery, run and settings buttons, the device, cloud and cloud images buttons, a
 * button toggle group, an ad container, a buttons area and an overlay. MainScreenBindingImpl
 * locates every view in fragment_picture_loader and passes them all in one constructor call. A
 * PictureLoaderViewModel can be attached as the mainScreenState variable and read back with
 * getMainScreenState.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalrarel.colorizememories.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.dalrarel.colorizememories.viewmodel.PictureLoaderViewModel;

public abstract class MainScreenBinding extends ViewDataBinding {



    public static final int NONE = 0;

    public final FrameLayout adContainer;

    public final FrameLayout buttonsArea;

    public final FloatingActionButton cameraButton;

    public final MaterialButton cloudButton;

    public final MaterialButton cloudImagesButton;

    public final MaterialButton deviceButton;

    public final FloatingActionButton galleryButton;

    public final MaterialButtonToggleGroup imgQualityButtonsArea;

    public final FrameLayout overlay;

    public final ImageView picture;

    public final ImageView pictureBg;

    /**
     * The layout's root view, the same object the subclass passes as _root.
     */
    public final ConstraintLayout root;

    public final FloatingActionButton runButton;

    public final ImageButton settingsButton;



    /**
     * Several arguments share a type, such as three FloatingActionButtons, three MaterialButtons
     * and three FrameLayouts. Swapping two of the same type compiles but wires the wrong view to a
     * field, so the order must match MainScreenBindingImpl's casts.
     */
    public MainScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout adContainer, FrameLayout buttonsArea, FloatingActionButton cameraButton, MaterialButton cloudButton, MaterialButton cloudImagesButton, MaterialButton deviceButton, FloatingActionButton galleryButton, MaterialButtonToggleGroup imgQualityButtonsArea, FrameLayout overlay, ImageView picture, ImageView pictureBg, ProgressBar progress, ConstraintLayout root, FloatingActionButton runButton, ImageButton settingsButton) {

        super(_bindingComponent, _root, _localFieldCount);

        this.adContainer = adContainer;

        this.buttonsArea = buttonsArea;

        this.cameraButton = cameraButton;

        this.cloudButton = cloudButton;

        this.cloudImagesButton = cloudImagesButton;

        this.deviceButton = deviceButton;

        this.galleryButton = galleryButton;

        this.imgQualityButtonsArea = imgQualityButtonsArea;

        this.overlay = overlay;

        this.picture = picture;

        this.pictureBg = pictureBg;

        this.root = root;

        this.runButton = runButton;

        this.settingsButton = settingsButton;

    }





    /**
     * Null until a subclass setter stores a model.
     */
    protected PictureLoaderViewModel mMainScreenState;

    public PictureLoaderViewModel getMainScreenState() {
        return mMainScreenState;
    }

    /**
     * setVariable in the subclass routes the mainScreenState id to this method.
     */
    public abstract void setMainScreenState(PictureLoaderViewModel mainScreenState);


    /**
     * Inflates R.layout.fragment_picture_loader and binds it, like the generated inflate(inflater,
     * root, attachToRoot) with DataBindingUtil's default component, which is null. With
     * attachToRoot the view is added to root.
     */
    public static MainScreenBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.fragment_picture_loader, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return new MainScreenBindingImpl((DataBindingComponent) null, view);
    }

}

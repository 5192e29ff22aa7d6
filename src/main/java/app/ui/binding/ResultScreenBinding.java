/*
 * Exposes the picture viewer screen's views as final fields: the picture and its background, the
 * share, edit, download, compare and watermark buttons, an undo button, an ad container, a buttons
 * area and an overlay. ResultScreenBindingImpl locates them in fragment_picture_viewer and passes
 * them to the constructor. No layout variable is declared, so the class only carries view
 * references.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ResultScreenBinding extends ViewDataBinding {



    public static final int NONE = 0;

    public final FrameLayout adContainer;

    public final FrameLayout buttonsArea;

    public final FloatingActionButton compareButton;

    public final FloatingActionButton downloadButton;

    public final FloatingActionButton editButton;

    public final FrameLayout overlay;

    public final ImageView picture;

    public final ImageView pictureBg;

    /**
     * The layout's root view, the same object the subclass passes as _root.
     */
    public final ConstraintLayout root;

    public final FloatingActionButton shareButton;

    public final ImageButton undoButton;

    public final FloatingActionButton watermarkButton;





    /**
     * The five FloatingActionButton arguments share a type, so swapping two of them compiles but
     * wires the wrong view to a field. Keep the order in step with ResultScreenBindingImpl's
     * casts.
     */
    public ResultScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout adContainer, FrameLayout buttonsArea, FloatingActionButton compareButton, FloatingActionButton downloadButton, FloatingActionButton editButton, FrameLayout overlay, ImageView picture, ImageView pictureBg, ProgressBar progress, ConstraintLayout root, FloatingActionButton shareButton, ImageButton undoButton, FloatingActionButton watermarkButton) {

        super(_bindingComponent, _root, _localFieldCount);

        this.adContainer = adContainer;

        this.buttonsArea = buttonsArea;

        this.compareButton = compareButton;

        this.downloadButton = downloadButton;

        this.editButton = editButton;

        this.overlay = overlay;

        this.picture = picture;

        this.pictureBg = pictureBg;

        this.root = root;

        this.shareButton = shareButton;

        this.undoButton = undoButton;

        this.watermarkButton = watermarkButton;

    }


    /**
     * Inflates R.layout.fragment_picture_viewer and binds it, like the generated inflate(inflater,
     * root, attachToRoot) with DataBindingUtil's default component, which is null. With
     * attachToRoot the view is added to root.
     */
    public static ResultScreenBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.fragment_picture_viewer, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return new ResultScreenBindingImpl((DataBindingComponent) null, view);
    }

}

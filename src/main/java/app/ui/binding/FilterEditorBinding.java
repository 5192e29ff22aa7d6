/*
 * Gives the picture editor screen typed access to its GPUImageView picture, the filter list
 * container, and the clear, done and reset buttons. FilterEditorBindingImpl inflates
 * fragment_picture_editor, locates these views and passes them to the constructor. A
 * ProductViewModel can be supplied as the filterItem layout variable through setFilterItem or
 * setVariable.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalrarel.colorizememories.R;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.viewmodel.ProductViewModel;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public abstract class FilterEditorBinding extends ViewDataBinding {



    public static final int NONE = 0;

    public final FloatingActionButton fabClear;

    public final FloatingActionButton fabDone;

    public final LinearLayout filtersList;

    public final GPUImageView picture;

    public final ExtendedFloatingActionButton resetButton;



    /**
     * Views arrive in the order FilterEditorBindingImpl casts them, and the two fabClear and
     * fabDone arguments share a type, so swapping them compiles but wires the wrong button to each
     * field.
     */
    public FilterEditorBinding(Object _bindingComponent, View _root, int _localFieldCount, FloatingActionButton fabClear, FloatingActionButton fabDone, LinearLayout filtersList, ScrollView filtersScrollview, GPUImageView picture, ExtendedFloatingActionButton resetButton) {

        super(_bindingComponent, _root, _localFieldCount);

        this.fabClear = fabClear;

        this.fabDone = fabDone;

        this.filtersList = filtersList;

        this.picture = picture;

        this.resetButton = resetButton;

    }





    /**
     * setVariable in the subclass routes the filterItem id to this method.
     */
    public abstract void setFilterItem(ProductViewModel filter);


    /**
     * Inflates R.layout.fragment_picture_editor and binds it, like the generated inflate(inflater,
     * root, attachToRoot) with DataBindingUtil's default component, which is null. With
     * attachToRoot the view is added to root.
     */
    public static FilterEditorBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.fragment_picture_editor, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return new FilterEditorBindingImpl((DataBindingComponent) null, view);
    }

}

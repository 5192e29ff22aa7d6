/*
 * Holds typed references to the bottom navigation view and the ConstraintLayout root of the
 * activity_main layout, so activity code can reach them without looking views up by id. The static
 * inflate builds the view tree and hands it to BottomNavBindingImpl, which locates both views and
 * fills these final fields through the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalrarel.colorizememories.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class BottomNavBinding extends ViewDataBinding {



    public final BottomNavigationView bottomNavigation;

    public final ConstraintLayout root;



    /**
     * Subclasses pass the views already located and cast; this constructor only stores them after
     * the framework setup in super.
     */
    public BottomNavBinding(Object _bindingComponent, View _root, int _localFieldCount, BottomNavigationView bottomNav, ConstraintLayout root) {

        super(_bindingComponent, _root, _localFieldCount);

        this.bottomNavigation = bottomNav;

        this.root = root;

    }


    /**
     * Inflates R.layout.activity_main with no parent and binds it, like the generated
     * inflate(inflater): DataBindingUtil's default component, which is null.
     */
    public static BottomNavBinding inflate(LayoutInflater inflater) {
        return new BottomNavBindingImpl((DataBindingComponent) null, inflater.inflate(R.layout.activity_main, null, false));
    }

}

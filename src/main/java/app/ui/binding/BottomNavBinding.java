package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds the bottom navigation layout's views. Both fields are final, so a binding keeps the same
 * views for its whole life.
 */
public abstract class BottomNavBinding extends ViewDataBinding {



    public final BottomNavigationView bottomNavigation;

    public final ConstraintLayout root;



    public BottomNavBinding(Object _bindingComponent, View _root, int _localFieldCount, BottomNavigationView bottomNav, ConstraintLayout root) {

        super(_bindingComponent, _root, _localFieldCount);

        this.bottomNavigation = bottomNav;

        this.root = root;

    }



}

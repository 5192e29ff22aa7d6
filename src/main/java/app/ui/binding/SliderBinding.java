/*
 * Gives one filter row of the picture editor its title text, slider and value text, and holds the
 * Filter that feeds them. SliderBindingImpl copies the Filter's name, value and slider range into
 * these views when it binds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalrarel.colorizememories.R;

import com.google.android.material.slider.Slider;

import app.model.Filter;

public abstract class SliderBinding extends ViewDataBinding {



    public static final int NONE = 0;

    public final TextView title;

    public final Slider slider;

    public final TextView valueText;

    /**
     * Public, and also returned by getSliderModel; setSliderModel in the subclass writes it and
     * requests a rebind.
     */
    public Filter mSliderData;



    public SliderBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView title, Slider slider, TextView valueText) {

        super(_bindingComponent, _root, _localFieldCount);

        this.title = title;

        this.slider = slider;

        this.valueText = valueText;

    }



    public Filter getSliderModel() {
        return mSliderData;
    }

    public abstract void setSliderModel(Filter sliderData);


    /**
     * Inflates R.layout.picture_editor_item with no parent and binds it, like the generated
     * inflate(inflater): DataBindingUtil's default component, which is null.
     */
    public static SliderBinding inflate(LayoutInflater inflater) {
        return new SliderBindingImpl((DataBindingComponent) null, inflater.inflate(R.layout.picture_editor_item, null, false));
    }

}

package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.slider.Slider;

import app.model.Filter;

/**
 * A row with a title, a Slider and a value text. mSliderData holds the Filter last passed to
 * setSliderModel and is read during the rebind pass.
 */
public abstract class SliderBinding extends ViewDataBinding {



    public static final int NONE = 0;

    public final TextView title;

    public final Slider slider;

    public final TextView valueText;

    public Filter mSliderData;



    public SliderBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView title, Slider slider, TextView valueText) {

        super(_bindingComponent, _root, _localFieldCount);

        this.title = title;

        this.slider = slider;

        this.valueText = valueText;

    }



    public abstract void setSliderModel(Filter sliderData);

}

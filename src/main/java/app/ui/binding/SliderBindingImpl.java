/*
 * Binds one Filter to a row made of a title text, a slider and a value text. setSliderModel stores
 * the filter, sets a dirty bit and requests a rebind. executeBindings later takes and clears the
 * flags under the lock, reads the filter's fields once and writes them into the views. Several set
 * calls before that pass coalesce, since only the latest stored filter is read.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.slider.Slider;
import com.dalrarel.colorizememories.R;

import app.model.Filter;

public class SliderBindingImpl extends SliderBinding  {



    public long mDirtyFlags = -1L;

    public final ConstraintLayout root;



    public SliderBindingImpl(DataBindingComponent bindingComponent, View root) {

        // No id map is passed, so all four slots come from the views' binding tags: the root at 0,
        // the title at 1, the value text at 2 and the slider at 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null));

    }



    private SliderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        super(bindingComponent, root, 0

                , (TextView) bindings[1]

                , (Slider) bindings[3]

                , (TextView) bindings[2]

                );

        this.root = (ConstraintLayout) bindings[0];

        this.root.setTag(null);

        // Clears the binding tags on the three bound views after mapping, as was done for the
        // root.
        this.title.setTag(null);

        this.slider.setTag(null);

        this.valueText.setTag(null);

        root.setTag(R.id.dataBinding, this);

        synchronized(this) {

                // Bit 0x2 is the initial full-rebind mark and bit 0x1 is set by setSliderModel.
                // The 0x3 mask in executeBindings() accepts either bit.
                this.mDirtyFlags = 2L;

        }

        invalidateAll();

    }



    @Override

    public void executeBindings() {

        long dirtyFlags;

        synchronized(this) {

            // Copying and clearing in one locked block means a setSliderModel call during this
            // pass sets a bit that survives for the next pass.
            dirtyFlags = this.mDirtyFlags;

            this.mDirtyFlags = 0;

        }

        java.lang.String sliderDataName = null;

        java.lang.String sliderDataValue = null;

        int sliderDataSliderFrom = 0;

        int sliderDataSliderValue = 0;

        // Read once into a local, so every view in this pass gets values from the same filter.
        app.model.Filter sliderData = this.mSliderData;

        int sliderDataSliderTo = 0;



        if ((dirtyFlags & 0x3L) != 0) {



                // A null filter leaves the defaults: null texts and a range from 0 to 0 with value
                // 0.
                if (sliderData != null) {

                    // read SliderModel.name

                    sliderDataName = sliderData.getName();

                    // read SliderModel.value

                    sliderDataValue = sliderData.getValue();

                    // read SliderModel.sliderFrom

                    sliderDataSliderFrom = sliderData.getSliderFrom();

                    // read SliderModel.sliderValue

                    sliderDataSliderValue = sliderData.getSliderValue();

                    // read SliderModel.sliderTo

                    sliderDataSliderTo = sliderData.getSliderTo();

                }

        }

        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.title, sliderDataName);

            // The bounds are written before the value, so the value is checked against the new
            // range; for a filter from 0 to 100 with value 50, the slider shows 50 in that range.
            this.slider.setValueFrom(sliderDataSliderFrom);

            this.slider.setValueTo(sliderDataSliderTo);

            this.slider.setValue(sliderDataSliderValue);

            TextViewBindingAdapter.setText(this.valueText, sliderDataValue);

        }

    }



    @Override

    public boolean hasPendingBindings() {

        synchronized(this) {

            if (mDirtyFlags != 0) {

                return true;

            }

        }

        return false;

    }



    @Override

    public void setSliderModel(Filter SliderModel) {

        this.mSliderData = SliderModel;

        synchronized(this) {

                // OR keeps any bit already set: before the first pass the flags are 2, so this
                // makes 3, and after a pass it makes 1; both pass the 0x3 check.
                this.mDirtyFlags |= 0x1L;

        }

        synchronized(this) {

        }

        // requestRebind schedules executeBindings rather than running it here.
        super.requestRebind();

    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with 2 and drops a pending 0x1; that bit alone still passes
                // the 0x3 check.
                mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.sliderModel == variableId) {
            // A value that is not a Filter throws ClassCastException on this cast.
            setSliderModel((app.model.Filter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}

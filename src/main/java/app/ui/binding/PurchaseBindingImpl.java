/*
 * Finds the six named views of the subscription layout, tags the root with this binding and tracks
 * whether a binding pass is pending. setVariable sends the purchaseState and offerState ids to
 * their setters and rejects every other id. executeBindings only clears the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalrarel.colorizememories.R;

import app.viewmodel.AdViewModel;
import app.viewmodel.BillingViewModel;

public class PurchaseBindingImpl extends PurchaseBinding  {



    /**
     * Slots 1 to 6 with the root at 0, so mapBindings gets the size 7.
     */
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {

        VIEWS_WITH_IDS.put(R.id.bg_picture, 1);

        VIEWS_WITH_IDS.put(R.id.progress, 2);

        VIEWS_WITH_IDS.put(R.id.close_button, 3);

        VIEWS_WITH_IDS.put(R.id.bullets, 4);

        VIEWS_WITH_IDS.put(R.id.offer_pricing_text, 5);

        VIEWS_WITH_IDS.put(R.id.buy_button, 6);

    }

    public long mDirtyFlags = -1L;



    public PurchaseBindingImpl(DataBindingComponent bindingComponent, View root) {

        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));

    }



    private PurchaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // Each slot is cast to the type of the matching constructor parameter; if the view in that
        // slot has another type, the cast throws ClassCastException.
        super(bindingComponent, root, 0

                , (ImageView) bindings[1]

                , (LinearLayout) bindings[4]

                , (Button) bindings[6]

                , (ImageButton) bindings[3]

                , (TextView) bindings[5]

                , (ProgressBar) bindings[2]

                , (ConstraintLayout) bindings[0]

                );

        this.root.setTag(null);

        // Lets code that holds only the root view find this binding through the dataBinding tag
        // id.
        root.setTag(R.id.dataBinding, this);

        synchronized(this) {

                // Any nonzero value, here 4L, keeps hasPendingBindings() true until
                // executeBindings() resets the flags.
                this.mDirtyFlags = 4L;

        }

        // invalidateAll writes the same 4L and schedules the first executeBindings.
        invalidateAll();

    }



    @Override

    public void executeBindings() {

        synchronized(this) {

                // Resetting to 0 under the lock makes hasPendingBindings return false.
                this.mDirtyFlags = 0L;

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

    public void setPurchaseState(BillingViewModel PurchaseState) {

    }

    @Override

    public void setOfferState(AdViewModel OfferState) {

    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids are checked in order and the first match wins; the cast throws ClassCastException
        // for a value of the wrong type.
        if (BR.purchaseState == variableId) {
            setPurchaseState((app.viewmodel.BillingViewModel) variable);
        }
        else if (BR.offerState == variableId) {
            setOfferState((app.viewmodel.AdViewModel) variable);
        }
        else {
            // Neither id matched, so the caller learns the variable is not in this layout.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}

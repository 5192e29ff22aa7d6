package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.viewmodel.AdViewModel;
import app.viewmodel.BillingViewModel;

/**
 * Views of the purchase screen. Only the buy button, close button, pricing text, progress and root
 * are kept as fields.
 */
public abstract class PurchaseBinding extends ViewDataBinding {



    public static final int NONE = 0;

    public final Button buyButton;

    public final ImageButton closeButton;

    public final TextView offerPricingText;

    public final ProgressBar progress;

    public final ConstraintLayout root;



    /**
     * Parameters are positional and are matched one by one by the casts in PurchaseBindingImpl.
     */
    public PurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView bgPicture, LinearLayout bullets, Button buyButton, ImageButton closeButton, TextView offerPricingText, ProgressBar progress, ConstraintLayout root) {

        super(_bindingComponent, _root, _localFieldCount);

        this.buyButton = buyButton;

        this.closeButton = closeButton;

        this.offerPricingText = offerPricingText;

        this.progress = progress;

        this.root = root;

    }





    public abstract void setPurchaseState(BillingViewModel billingViewModel);



    public abstract void setOfferState(AdViewModel adViewModel);



}

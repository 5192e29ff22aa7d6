/*
 * Exposes the subscription screen's buy and close buttons, its offer pricing text, progress bar
 * and root layout. PurchaseBindingImpl inflates fragment_subscription, casts the views and passes
 * them to the constructor. Two view models, a BillingViewModel and an AdViewModel, can be set
 * through their abstract setters or through setVariable with the matching ids.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class PurchaseBinding extends ViewDataBinding {



    public static final int NONE = 0;

    public final Button buyButton;

    public final ImageButton closeButton;

    public final TextView offerPricingText;

    public final ProgressBar progress;

    public final ConstraintLayout root;



    /**
     * The argument order must match the order of the casts in PurchaseBindingImpl's private
     * constructor.
     */
    public PurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView bgPicture, LinearLayout bullets, Button buyButton, ImageButton closeButton, TextView offerPricingText, ProgressBar progress, ConstraintLayout root) {

        super(_bindingComponent, _root, _localFieldCount);

        this.buyButton = buyButton;

        this.closeButton = closeButton;

        this.offerPricingText = offerPricingText;

        this.progress = progress;

        this.root = root;

    }





    /**
     * setVariable in the subclass routes the purchaseState id to this method.
     */
    public abstract void setPurchaseState(BillingViewModel billingViewModel);



    /**
     * setVariable in the subclass routes the offerState id to this method.
     */
    public abstract void setOfferState(AdViewModel adViewModel);


    /**
     * Inflates R.layout.fragment_subscription and binds it, like the generated inflate(inflater,
     * root, attachToRoot) with DataBindingUtil's default component, which is null. With
     * attachToRoot the view is added to root.
     */
    public static PurchaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.fragment_subscription, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return new PurchaseBindingImpl((DataBindingComponent) null, view);
    }

}

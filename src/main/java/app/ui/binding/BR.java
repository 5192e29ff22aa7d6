/*
 * Fixed integer keys passed to setVariable and notifyPropertyChanged; layouts and code must agree
 * on them.
 */
package app.ui.binding;

/**
 * Ids of the bindings' variables for setVariable, as data binding's generated BR numbers them
 * (_all first, then the names in alphabetical order).
 */
public class BR {
    /**
     * 0 stands for all properties at once.
     */
    public static final int _all = 0;
    public static final int filterItem = 1;
    public static final int imageItem = 2;
    public static final int mainScreenState = 3;
    public static final int offerState = 4;
    public static final int purchaseState = 5;
    public static final int sliderModel = 6;
}

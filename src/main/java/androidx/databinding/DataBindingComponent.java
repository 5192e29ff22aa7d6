package androidx.databinding;

/**
 * The app's DataBindingComponent, which the data binding compiler generates (obfuscated as
 * g.l.c_2): one getter per class holding instance @BindingAdapter methods. The app's bindings use
 * only static adapters, so it has no getters, as the generated one would.
 */
public interface DataBindingComponent {
}

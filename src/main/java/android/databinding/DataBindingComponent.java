package android.databinding;

/**
 * What the data binding compiler would generate: the bindings use no instance binding adapters,
 * so the component has no members.
 */
public interface DataBindingComponent {
}

package androidx.databinding;

/** Stand-in for the data-binding runtime (not served here): the binding adapters' provider. */
public interface DataBindingComponent {
}

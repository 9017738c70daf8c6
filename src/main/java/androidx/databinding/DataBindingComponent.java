package androidx.databinding;

/** What the data-binding plugin would generate: the app uses no binding-adapter instances. */
public interface DataBindingComponent {
}

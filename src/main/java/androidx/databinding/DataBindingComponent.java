package androidx.databinding;

// Stands in for the interface the data-binding compiler generates for each app. The app declares
// no binding adapters, so the generated interface would have no methods either.
public interface DataBindingComponent {
}

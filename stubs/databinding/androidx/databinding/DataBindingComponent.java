// Stand-in for androidx's data-binding runtime (not served by any registry): the members this app calls.
package androidx.databinding;

public interface DataBindingComponent {
}

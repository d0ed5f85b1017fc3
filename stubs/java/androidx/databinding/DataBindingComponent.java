/*
 * Stands in for androidx.databinding.DataBindingComponent, which the data binding compiler
 * generates (androidx.databinding runtime, not served on Maven Central). The app declares no
 * instance binding adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}

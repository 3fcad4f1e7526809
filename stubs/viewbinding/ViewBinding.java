// Stand-in for androidx.viewbinding (not served): the marker type of generated bindings.
package viewbinding;

public interface ViewBinding {
}

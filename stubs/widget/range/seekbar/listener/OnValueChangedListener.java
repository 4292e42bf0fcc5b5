// Stand-in for the listener of the com.crystal crystalrangeseekbar library, which is not served
// by the registry. Own code, written from the app's callers.
package widget.range.seekbar.listener;

public interface OnValueChangedListener {

    void onValueChanged(Number value);
}

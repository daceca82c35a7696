// Stand-in for the support library's DefaultItemAnimator (long name; the same class as android.support.v7.widget.ak).
package android.support.v7.widget;

public class DefaultItemAnimator extends ak {
}

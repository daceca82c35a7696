// Stand-in for the support library's DefaultItemAnimator under its short name (android.support.v7.widget.ak): animates nothing.
package android.support.v7.widget;

public class ak extends RecyclerView.ItemAnimator {
}

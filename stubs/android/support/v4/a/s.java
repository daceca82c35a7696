// Stand-in for the support library's FragmentTransaction under its short name (android.support.v4.a.s), wrapping r7's FragmentTransaction.
package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class s {

    private final FragmentTransaction transaction;

    public s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public s a(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public s a(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public s b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public s c(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public int b() {
        return transaction.commit();
    }

    public int c() {
        return transaction.commit();
    }
}

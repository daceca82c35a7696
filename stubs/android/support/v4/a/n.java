// Stand-in for the support library's FragmentManager under its short name (android.support.v4.a.n), wrapping r7's FragmentManager.
package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class n {

    private final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment a(String tag) {
        return manager.findFragmentByTag(tag);
    }

    public s a() {
        return new s(manager.beginTransaction());
    }
}

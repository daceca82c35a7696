// Stand-in for the support library's FragmentActivity under its short name (android.support.v4.a.j), on top of r7's FragmentActivity.
package android.support.v4.a;

import android.support.v4.app.FragmentActivity;

public class j extends FragmentActivity {

    public n f() {
        return new n(getSupportFragmentManager());
    }
}

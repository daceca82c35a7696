// Stand-in for the support library's ContextCompat (long name; the same class as android.support.v4.b.a_2).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat extends android.support.v4.b.a_2 {

    public static int getColor(Context context, int id) {
        return c(context, id);
    }
}

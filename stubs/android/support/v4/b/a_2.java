// Stand-in for the support library's ContextCompat under its short name (android.support.v4.b.a_2).
package android.support.v4.b;

import android.content.Context;

public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}

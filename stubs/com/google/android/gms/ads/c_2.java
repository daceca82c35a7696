// Stand-in for the ads library's AdRequest under its short name (com.google.android.gms.ads.c_2): carries nothing.
package com.google.android.gms.ads;

public class c_2 {

    /** AdRequest.Builder */
    public static class a_2 {

        /** build */
        public c_2 a() {
            return new c_2();
        }
    }
}

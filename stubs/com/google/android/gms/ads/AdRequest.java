// Stand-in for the ads library's AdRequest (long name; a c_2): carries nothing.
package com.google.android.gms.ads;

public class AdRequest extends c_2 {

    public static class Builder extends c_2.a_2 {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

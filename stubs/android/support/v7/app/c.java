// Stand-in for the support library's AppCompatActivity under its short name (android.support.v7.app.c).
package android.support.v7.app;

public class c extends android.support.v4.a.j {
}

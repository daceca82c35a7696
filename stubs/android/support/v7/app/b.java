// Stand-in for the support library's AlertDialog under its short name (android.support.v7.app.b), handing on to android.app.AlertDialog.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

public class b {

    private final AlertDialog dialog;

    b(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /** AlertDialog.Builder */
    public static class a_2 {

        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** setCancelable */
        public a_2 a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** setTitle */
        public a_2 a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** setMessage */
        public a_2 b(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        /** setPositiveButton */
        public a_2 a(int textId, OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** setPositiveButton */
        public a_2 a(CharSequence text, OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton */
        public a_2 b(int textId, OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** create */
        public b b() {
            return new b(builder.create());
        }

        /** show */
        public b c() {
            b dialog = b();
            dialog.show();
            return dialog;
        }
    }
}

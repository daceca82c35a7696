// Stand-in for the support library's Fragment under its short name (android.support.v4.a.i), on top of r7's Fragment.
package android.support.v4.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        d();
    }

    @Override
    public void onResume() {
        super.onResume();
        t();
    }

    @Override
    public void onPause() {
        super.onPause();
        u();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        f();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        c(menuVisible);
    }

    /** A hidden fragment's menu is not shown: hiding and showing reach the same hook. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        c(!hidden);
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        d(hasMenu);
    }

    public void a(Activity activity) {
    }

    public void a(Bundle savedInstanceState) {
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void d(Bundle savedInstanceState) {
    }

    public void e(Bundle outState) {
    }

    public void d() {
    }

    public void t() {
    }

    public void u() {
    }

    public void f() {
    }

    public void c(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    public void d(boolean hasMenu) {
        super.setHasOptionsMenu(hasMenu);
    }

    public final j j() {
        return (j) getActivity();
    }

    public final Resources k() {
        return getResources();
    }

    public View s() {
        return getView();
    }

    public final Bundle h() {
        return getArguments();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public final boolean q() {
        return isVisible();
    }

    public final boolean o() {
        return isAdded();
    }

    public final n m() {
        return new n(getFragmentManager());
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}

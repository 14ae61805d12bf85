// Stand-in for the maker's ad library: who hears that a full-screen ad showed and closed.
package com.walkme.wmads.interfaces;

import android.app.Activity;

public interface IWMFullScreenAdDelegate {
    Activity getActivity();

    void adDidShow();

    void adDidHide();
}

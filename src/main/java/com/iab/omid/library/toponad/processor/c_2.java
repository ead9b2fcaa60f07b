/*
 * Collects the distinct root views of the views returned by the sessions of the c_2.c() manager,
 * keeping them in ascending order of their h.d value. The traversal method hands each of these
 * roots to the listener together with the wrapped delegate, not this processor, and ignores its
 * own view and flags. The JSON method returns the same kind of object for any view: the result of
 * c_2.a(0, 0, 0, 0), passed together with e_2.a() to the two-argument c_2.a.
 */
package com.iab.omid.library.toponad.processor;

import android.view.View;

import com.iab.omid.library.toponad.utils.e_2;
import com.iab.omid.library.toponad.utils.h;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public class c_2 implements a_2
{
    /**
     * Passed to the listener for every root view, so the roots are processed with this delegate
     * rather than with this object.
     */
    private final a_2 a;

    public c_2(a_2 delegate)
    {
        this.a = delegate;
    }

    // Root views of all visible ad views, without duplicates, ordered by ascending z-index
    ArrayList<View> a()
    {
        ArrayList<View> rootViews = new ArrayList();
        com.iab.omid.library.toponad.internal.c_2 sessionManager = com.iab.omid.library.toponad.internal.c_2.c();

        if (sessionManager != null) {
            Collection<com.iab.omid.library.toponad.adsession.a_2> sessions = sessionManager.a();
            // Keys compare by reference, so a root View shared by several sessions is added once;
            // the capacity grows with the session count.
            IdentityHashMap<View, View> rootIds = new IdentityHashMap(sessions.size() * 2 + 3);

            for (com.iab.omid.library.toponad.adsession.a_2 adSession : sessions) {
                View adView = adSession.c();

                if (adView != null && h.g(adView)) {
                    View rootView = adView.getRootView();

                    if (rootView != null && !rootIds.containsKey(rootView)) {
                        rootIds.put(rootView, rootView);

                        float rootViewZIndex = h.d(rootView);

                        // Insertion sort: step back from the end past every entry whose h.d value
                        // is greater. Equal values stop the walk, so ties keep session order; for
                        // stored values 1, 3, 5 and a new 4, i stops at 2 and the view goes
                        // between 3 and 5.
                        int i = rootViews.size();

                        while (i > 0 && h.d(rootViews.get(i - 1)) > rootViewZIndex) {
                            i--;
                        }

                        rootViews.add(i, rootView);
                    }
                }
            }
        }
        return rootViews;
    }

    @Override
    public JSONObject a(View view)
    {
        // The view argument is not read, so every call builds its result the same way.
        JSONObject data = com.iab.omid.library.toponad.utils.c_2.a(0, 0, 0, 0);

        com.iab.omid.library.toponad.utils.c_2.a(data, e_2.a());

        return data;
    }

    @Override
    public void a(View view, JSONObject descriptor, a_2.a_3 viewProcessorListener, boolean traverseHiddenViews, boolean isTopRootView)
    {
        // The root list is rebuilt on each call, and the view and both flags are not used.
        for (View rootView : a())
        {
            viewProcessorListener.a(rootView, this.a, descriptor, isTopRootView);
        }
    }
}

// Stand-in for the shared preferences base class of the maker's common library: the named
// SharedPreferences and an editor over them.
package com.garronix.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePrefs {
    private final SharedPreferences prefs;

    public BasePrefs(String name, Context context) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final SharedPreferences getPrefs() {
        return prefs;
    }

    public final SharedPreferences.Editor getPrefsEditor() {
        return prefs.edit();
    }
}

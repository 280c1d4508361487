/*
 * Exposes an implementer's SwitchCompat and names two switch choices, GLOBAL and LOCAL.
 */
package com.obtazo.curry.main;

import android.support.v7.widget.SwitchCompat;

public interface SwitchCountryInterface {

    SwitchCompat getSwitchCompat();

    enum SwitchCountryType {
        GLOBAL,LOCAL
    }

}

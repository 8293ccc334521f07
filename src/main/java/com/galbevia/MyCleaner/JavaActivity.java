/*
 * Subclasses MainActivity without adding anything; onCreate only defers to the parent.
 */
package com.galbevia.MyCleaner;

import android.os.Bundle;

public class JavaActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

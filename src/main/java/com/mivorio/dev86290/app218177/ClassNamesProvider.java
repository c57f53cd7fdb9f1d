/*
 * Supplies the class names of the dashboard rows, resolved with a Context.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;

/**
 * Gives the simple class names of the screens the dashboard lists, one per row.
 */
public interface ClassNamesProvider {
    String[] getClassNamesArray(Context context);
}

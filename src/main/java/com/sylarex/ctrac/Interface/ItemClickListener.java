/*
 * Callback contract for reporting a click on a view together with its list position.
 */
package com.sylarex.ctrac.Interface;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}

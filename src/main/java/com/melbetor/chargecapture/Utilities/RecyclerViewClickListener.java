/*
 * Callback contract delivering taps and long presses with the item's position.
 */
package com.melbetor.chargecapture.Utilities;

import android.view.View;

public interface RecyclerViewClickListener {
    public void onClick(View view, int position);

    public void onLongClick(View view, int position);
}

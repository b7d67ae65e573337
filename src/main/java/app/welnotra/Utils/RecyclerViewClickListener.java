package app.welnotra.Utils;

import android.view.View;

/**
 * Row tap callback shared by the list adapters; position is the adapter position of the row.
 */
public interface RecyclerViewClickListener {
    /**
     * A single abstract method, so a lambda can implement this interface.
     */
    void recyclerViewListClicked(View v, int position);
}

package app.welnotra.Utils;

import android.view.View;

/**
 * Row callback for lists whose rows can also be deleted: a tap on the row and a tap on its delete icon.
 */
public interface RcvItemClickListener {
    void rcvItemClickListener(View v, int position);

    /**
     * A tap on the delete icon comes here, separate from the row tap above.
     */
    void delete(View v, int position);
}

/*
 * Callback for a tapped list row, given its view and position.
 */
package mivetec.zanimljivageografija;

import android.view.View;

public interface CustomItemClickListener {

	void onItemClick(View view, int position);
}

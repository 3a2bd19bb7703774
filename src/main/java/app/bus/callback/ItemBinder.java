package app.bus.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemBinder<G> {
	/**
	 * Receives the holder, the group value and the position of the clicked list row.
	 */
	void onItemClick(RecyclerView.ViewHolder holder, G group, int position);

	/**
	 * The same callback under the name that some callers cast to.
	 */
	interface OnItemClickListener<G> extends ItemBinder<G> {
	}
}

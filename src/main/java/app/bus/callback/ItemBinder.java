package app.bus.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemBinder<G> {
	/**
	 * Receives the holder, the group value and the position for one list row.
	 */
	void bind(RecyclerView.b0 holder, G group, int position);
}

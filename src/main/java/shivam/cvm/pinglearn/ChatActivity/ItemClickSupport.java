/*
 * Hooks click and long-click handlers onto each row view of a RecyclerView as it attaches, turning
 * the tapped view into its adapter position before calling the listener. addTo creates the helper
 * for one RecyclerView, and the setters return it so calls can chain. Listeners can be set or
 * replaced at any time, because each click reads the current field.
 */
package shivam.cvm.pinglearn.ChatActivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Click and long-click listeners for the rows of a RecyclerView. */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Handlers are set again on every attach, so recycled rows get them too.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = ItemClickSupport.this.recyclerView.getChildAdapterPosition(v);
                        // A row without an adapter position is ignored rather than passed on as
                        // -1.
                        if (clickListener != null && position != RecyclerView.NO_POSITION) {
                            clickListener.onItemClicked(ItemClickSupport.this.recyclerView, position, v);
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = ItemClickSupport.this.recyclerView.getChildAdapterPosition(v);
                        // Returns false, leaving the long press unhandled, when no listener is set
                        // or the row has no position.
                        return longClickListener != null && position != RecyclerView.NO_POSITION
                                && longClickListener.onItemLongClicked(ItemClickSupport.this.recyclerView, position, v);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
        return this;
    }
}

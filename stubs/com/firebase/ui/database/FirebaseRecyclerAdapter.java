// Stand-in for FirebaseUI's FirebaseRecyclerAdapter: lists a query's children and follows their changes.
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private List<T> models = new ArrayList<>();
    private ValueEventListener listener;

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) { this.options = options; }

    public void startListening() {
        listener = options.query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<T> parsed = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) parsed.add(options.parser.parseSnapshot(child));
                models = parsed;
                // FirebaseUI notifies each insert, change, move and removal one at a time, but
                // this stub re-parses every child and refreshes the whole list on each change.
                notifyDataSetChanged();
            }

            // The error is dropped here, where FirebaseUI passes it to the adapter's onError.
            @Override
            public void onCancelled(DatabaseError error) { }
        });
    }

    public void stopListening() { options.query.removeEventListener(listener); }

    @Override
    public int getItemCount() { return models.size(); }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, models.get(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}

// Stand-in for FirebaseUI's FirebaseRecyclerOptions: the query to list and the parser for its children.
package com.firebase.ui.database;

import com.google.firebase.database.Query;

/**
 * Pairs a query with its child parser; unlike FirebaseUI's, only the parser form of setQuery
 * exists.
 */
public class FirebaseRecyclerOptions<T> {
    final Query query;
    final SnapshotParser<T> parser;

    private FirebaseRecyclerOptions(Query query, SnapshotParser<T> parser) {
        this.query = query;
        this.parser = parser;
    }

    public static final class Builder<T> {
        private Query query;
        private SnapshotParser<T> parser;

        public Builder<T> setQuery(Query query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() { return new FirebaseRecyclerOptions<>(query, parser); }
    }
}

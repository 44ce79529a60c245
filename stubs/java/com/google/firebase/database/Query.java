/*
 * Stand-in for Firebase's Query (see FirebaseDatabase): listens to one location of the in-memory tree,
 * in key order. A listener hears the current data first, then every change.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        unregister(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        unregister(listener, true);
    }

    /**
     * Nothing in this stub ever calls onCancelled, unlike Firebase, which cancels a listener the
     * server refuses, such as on a permission failure.
     */
    private void register(Object listener, boolean children) {
        synchronized (database) {
            Registration registration = new Registration(this, listener, children);
            database.registrations.add(registration);
            registration.changed(null, database.get(path));
        }
    }

    private void unregister(Object listener, boolean children) {
        synchronized (database) {
            database.registrations.removeIf(r -> r.listener == listener && r.children == children && r.query.path.equals(path));
        }
    }

    static final class Registration {
        final Query query;
        final Object listener;
        final boolean children;

        Registration(Query query, Object listener, boolean children) {
            this.query = query;
            this.listener = listener;
            this.children = children;
        }

        /** Tells the listener how the data at its location went from old to now. */
        void changed(Object old, Object now) {
            DatabaseReference ref = new DatabaseReference(query.database, query.path);
            if (!children) {
                DataSnapshot snapshot = new DataSnapshot(ref, now);
                query.database.post(this, () -> ((ValueEventListener) listener).onDataChange(snapshot));
                return;
            }
            ChildEventListener childListener = (ChildEventListener) listener;
            Map<?, ?> before = old instanceof Map ? (Map<?, ?>) old : Collections.emptyMap();
            Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
            for (Map.Entry<?, ?> child : before.entrySet()) {
                if (!after.containsKey(child.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(ref.child((String) child.getKey()), child.getValue());
                    query.database.post(this, () -> childListener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            // Only added, changed and removed children are reported here; this stub never calls
            // onChildMoved, unlike Firebase, which does so when a child's sort position changes.
            for (Map.Entry<?, ?> child : after.entrySet()) {
                String key = (String) child.getKey(), previousKey = previous;
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), child.getValue());
                if (!before.containsKey(key)) {
                    query.database.post(this, () -> childListener.onChildAdded(snapshot, previousKey));
                } else if (!Objects.equals(before.get(key), child.getValue())) {
                    query.database.post(this, () -> childListener.onChildChanged(snapshot, previousKey));
                }
                previous = key;
            }
        }
    }
}

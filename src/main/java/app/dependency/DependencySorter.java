package app.dependency;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.collection.ArraySet;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

/**
 * Builds a dependency order: each node is placed after every node it depends on.
 */
public final class DependencySorter {
    public final Object nodes;
    public final Object dependencies;
    public final Cloneable sortedNodes;
    public final Object visitedNodes;

    // Mode 1 sets up plain lookup containers; any other mode sets up the graph sorting state.
    public DependencySorter(int mode) {
        if (mode != 1) {
            this.nodes = new Pools.SimplePool(10);
            this.dependencies = new SimpleArrayMap();
            this.sortedNodes = new ArrayList();
            this.visitedNodes = new HashSet();
            return;
        }
        this.nodes = new ArraySet();
        this.dependencies = new SparseArray();
        this.sortedNodes = new LongSparseArray();
        this.visitedNodes = new ArraySet();
    }

    // Depth-first visit: node is appended after its dependencies; meeting a node that is still open means a cycle.
    public final void visit(Object node, ArrayList sorted, HashSet open) {
        // A node already placed is skipped, so a shared dependency appears only once.
        if (sorted.contains(node)) {
            return;
        }
        if (open.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        open.add(node);
        // The cast holds only for instances built with a mode other than 1; mode 1 stores a
        // SparseArray here.
        ArrayList edges = (ArrayList) ((SimpleArrayMap) this.dependencies).getOrDefault(node, null);
        if (edges != null) {
            int size = edges.size();
            int i = 0;
            while (i < size) {
                visit(edges.get(i), sorted, open);
                i++;
            }
        }
        // Closing the node after its dependencies lets a node reached by two paths pass without a
        // false cycle report.
        open.remove(node);
        sorted.add(node);
    }
}

/*
 * JUnit tests pin down Tree behaviour on a small fixture: a with children b and d, c under b, plus
 * an unrelated root x. Each test builds its own tree through tree(), so one test's mutations never
 * reach another, and results are checked by comparing flattened data lists whose order shows
 * traversal and insertion order.
 */
package com.melnelor.bdf.base.common.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melnelor.bdf.base.common.filter.Filter;
import com.melnelor.bdf.base.common.tree.TreeExample.Item;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TreeTest {

    private final Item a = new Item("a", null, "A");
    private final Item b = new Item("b", "a", "B");
    private final Item c = new Item("c", "b", "C");
    private final Item d = new Item("d", "a", "D");
    private final Item x = new Item("x", null, "X");

    private final Filter<Tree<Item, String>> isB = node -> "b".equals(node.getKey());

    /** a(b(c), d)，子节点排在父节点之前 */
    private Tree<Item, String> tree() {
        return new Tree<Item, String>(Arrays.asList(c, b, d, a));
    }

    private static List<Item> list(Item... items) {
        return Arrays.asList(items);
    }

    @Test
    public void buildsFromFlatDataInAnyOrder() {
        Tree<Item, String> tree = tree();
        assertFalse(tree.isVirtualRoot());
        assertSame(a, tree.getData());
        // Expected order a, b, c, d is depth-first pre-order: c follows its parent b before
        // sibling d.
        assertEquals(list(a, b, c, d), tree.toDatas());

        Tree<Item, String> forest = new Tree<Item, String>(list(b, x));
        // The parent of b is absent and x has no parent, so both hang under a data-less virtual
        // root.
        assertTrue(forest.isVirtualRoot());
        assertEquals(list(b, x), forest.getChildrenDatas());

        // Null and empty input are both expected to give an empty virtual root rather than fail.
        for (Collection<Item> none : Arrays.<Collection<Item>>asList(null, Collections.<Item>emptyList())) {
            Tree<Item, String> empty = new Tree<Item, String>(none);
            assertTrue(empty.isVirtualRoot());
            assertTrue(empty.getChildren().isEmpty());
        }
    }

    @Test
    public void putsChildrenAndReplacesByKey() {
        Item e = new Item("e", "b", "E");
        Tree<Item, String> tree = new Tree<Item, String>(a);
        Tree<Item, String> bNode = tree.putChild(b);
        bNode.putChild(new Tree<Item, String>(c));
        tree.put(new Tree<Item, String>(d));
        bNode.putChild(e);
        // put places d under a by its parent key; under b, c precedes e because children keep
        // insertion order.
        assertEquals(list(a, b, c, e, d), tree.toDatas());

        // 已存在的主键在原父节点下被替换，并排到最后
        Item c2 = new Item("c", "b", "C2");
        tree.put(new Tree<Item, String>(c2));
        assertEquals(list(e, c2), bNode.getChildrenDatas());

        // 虚拟根节点只存放其子节点
        Tree<Item, String> virtualRoot = new Tree<Item, String>();
        virtualRoot.putChild(x);
        tree.put(virtualRoot);
        // Only x moves under a; the virtual root itself is not inserted.
        assertEquals(list(b, d, x), tree.getChildrenDatas());

        // 与根节点主键相同时覆盖根节点
        Item a2 = new Item("a", null, "A2");
        // put returns the node it stored into, here the root itself, and its old children are gone
        // so only A2 remains.
        assertSame(tree, tree.put(new Tree<Item, String>(a2)));
        assertEquals(list(a2), tree.toDatas());

        try {
            tree.putChild((Item) null);
            throw new AssertionError("null data was put");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void findsNodesAndWalksUp() {
        Tree<Item, String> tree = tree();
        Tree<Item, String> cNode = tree.get("c");
        assertSame(c, cNode.getData());
        assertNull(tree.get(null));
        assertNull(tree.get("unknown"));
        assertEquals(list(b, a), cNode.getParentDatas());
        assertSame(tree, cNode.getRoot());
        assertEquals(list(b, d), tree.getChildrenDatas());

        // 虚拟根节点不算父节点
        Tree<Item, String> forest = new Tree<Item, String>(list(c, b, a, x));
        Tree<Item, String> inForest = forest.get("c");
        assertEquals(list(b, a), inForest.getParentDatas());
        // The virtual root is excluded, so c in the forest has two parents, yet getRoot still
        // returns the virtual root.
        assertEquals(2, inForest.getParents().size());
        assertSame(forest, inForest.getRoot());
    }

    @Test
    public void removesSubtrees() {
        Tree<Item, String> tree = tree();
        Tree<Item, String> bNode = tree.remove("b");
        // A removed subtree is detached: b becomes its own root and keeps c, while the original no
        // longer finds c.
        assertTrue(bNode.isRoot());
        assertEquals(list(b, c), bNode.toDatas());
        assertNull(tree.get("c"));

        List<Tree<Item, String>> removed = tree.remove(Arrays.asList("d", "unknown"));
        assertSame(d, removed.get(0).getData());
        // Batch removal returns one slot per key in order, null where the key is missing.
        assertNull(removed.get(1));
        assertEquals(list(a), tree.toDatas());

        Tree<Item, String> other = tree();
        assertSame(d, other.removeChild("d").getData());
        assertEquals(list(a, b, c), other.toDatas());
    }

    @Test
    public void clonesAndComparesRecursively() {
        Tree<Item, String> tree = tree();
        Tree<Item, String> copy = tree.clone();
        assertTrue(copy.equals(tree, true));

        copy.get("b").putChild(x);
        // The clone is deep: adding x under the copy's b leaves the original untouched.
        assertNull(tree.get("x"));
        assertEquals(list(a, b, c, d), tree.toDatas());
        // The shallow comparison still holds but the recursive one fails, since only the copy's b
        // gained child x.
        assertTrue(copy.equals(tree, false));
        assertFalse(copy.equals(tree, true));
    }

    @Test
    public void flattensToDatas() {
        Tree<Item, String> tree = tree();
        assertEquals(list(b, c, d), tree.toDatas(false));
        assertEquals(list(a), tree.filterToDatas(0));
        // Level 0 is the root alone and level 1 adds its direct children, so c at depth 2 is left
        // out.
        assertEquals(list(a, b, d), tree.filterToDatas(1));
        assertEquals(list(a, b, c, d), tree.filterToDatas(Tree.LEVEL_NO_LIMIT));
        assertEquals(list(b), tree.filterToDatas(isB));
        // Results follow the requested key order, skip unknown keys and collapse the duplicate d.
        assertEquals(list(d, a), tree.filterToDatasByKeys(Arrays.asList("d", "unknown", "d", "a")));
    }

    @Test
    public void filtersIntoNewTree() {
        Tree<Item, String> tree = tree();
        Tree<Item, String> byKeys = tree.filter(Arrays.asList("b", "unknown"));
        assertEquals(list(b, c), byKeys.toDatas());
        assertNotSame(tree.get("b"), byKeys.get("b"));

        Tree<Item, String> byLevel = tree.filter(1);
        assertSame(a, byLevel.getData());
        assertEquals(list(b, d), byLevel.getChildrenDatas());

        // 父节点未保留的节点挂在虚拟根节点上
        Tree<Item, String> byFilter = tree.filter(node -> !"b".equals(node.getKey()));
        assertTrue(byFilter.isVirtualRoot());
        // Removing b orphans c, which then sits beside a under a virtual root, while d stays under
        // a.
        assertEquals(list(a, c), byFilter.getChildrenDatas());
        assertEquals(list(d), byFilter.get("a").getChildrenDatas());
    }

    @Test
    public void prunesCopy() {
        Tree<Item, String> tree = tree();
        // Pruning returns a copy without the subtree of b; the source tree stays intact.
        assertEquals(list(a, d), tree.prune(isB).toDatas());
        assertEquals(list(a, b, c, d), tree.toDatas());
        assertEquals(list(a, b, c, d), tree.prune(node -> node.isRoot()).toDatas());
        // 根节点符合条件时保留，其子节点仍被剪枝
        assertEquals(list(a, d), tree.prune(node -> node.isRoot() || isB.accept(node)).toDatas());
    }
}

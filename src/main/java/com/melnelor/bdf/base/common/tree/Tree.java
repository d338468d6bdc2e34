/*
 * Builds and queries a keyed tree in which each node holds one data item, a parent link and an
 * insertion-ordered map of children keyed by the data's key. A node with neither parent nor data
 * acts as a virtual root that groups several top-level nodes. The collection constructor uses one
 * while linking items by their parent keys, then collapses it into the single real root when only
 * one top-level node results. Lookups by key search depth-first from the node they are called on.
 * putChild sets both a child's parent link and its map entry, while removeChild only drops the map
 * entry. The filter and toDatas methods flatten the tree into a pre-order list of data, and
 * several filter variants rebuild a new tree from that list through the collection constructor.
 */
package com.melnelor.bdf.base.common.tree;

import com.melnelor.bdf.base.common.filter.Filter;
import com.melnelor.bdf.util.base.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 树型组织类
 *
 * @param <DATA> 节点数据类型
 * @param <KEY>  节点主键类型
 */
public class Tree<DATA extends Treeable<KEY>, KEY> implements Treeable<KEY> {

    Logger log = LoggerFactory.getLogger(getClass());

    /**
     * 限制树节点层级，不限制
     */
    public final static int LEVEL_NO_LIMIT = -1;

    /**
     * Null on a virtual root; a null value here together with a null parent is exactly what
     * isVirtualRoot tests.
     */
    private DATA data = null;

    /**
     * Null for any root; set by putChild and replace, cleared by remove, but left untouched by
     * removeChild.
     */
    private Tree<DATA, KEY> parent = null;

    // 使用LinkedHashMap来存储子节点，主要是保证所有子节点的顺序和put顺序一致
    private Map<KEY, Tree<DATA, KEY>> childrenMap = null;

    /**
     * Creates an empty virtual root: no data, no parent, and no child map until the first child is
     * added.
     */
    public Tree() {
        super();
    }

    /**
     * 创建根节点
     *
     * @param data 节点数据
     */
    public Tree(DATA data) {
        this();
        this.data = data;
    }

    /**
     * 通过数据返回树形机构
     *
     * @param datas 节点数据集合
     */
    public Tree(Collection<DATA> datas) {
        this();

        // An empty collection leaves this node as an empty virtual root.
        if (CollectionUtil.isEmpty(datas)) {
            return;
        }

        for (DATA data : datas) {
            // Searches the whole tree built so far; a null parent key, or one not yet seen, parks
            // the item at the top level of this virtual root, where a later item can adopt it.
            Tree<DATA, KEY> parent = get(data.getParentKey());
            if (parent == null) {
                parent = this;
            }

            Tree<DATA, KEY> current = parent.putChild(data);

            // Adopted nodes are collected and removed after the scan, because removing from this
            // node's child map while iterating its values view would throw
            // ConcurrentModificationException. Example with items in order C(3, parent 2), B(2,
            // parent 1), A(1, no parent): C lands at the top, B lands at the top and adopts C, and
            // A lands at the top and adopts B. Only top-level nodes are scanned, since an item
            // waits there only when its parent was missing.
            Collection<Tree<DATA, KEY>> toRemoved = emptyList();
            for (Tree<DATA, KEY> child : getChildren()) {
                if (child.getData().getParentKey() != null && child.getData().getParentKey().equals(data.getKey())) {
                    current.putChild(child);
                    toRemoved.add(child);
                }
            }

            for (Tree<DATA, KEY> child : toRemoved) {
                removeChild(child);
            }
        }

        // With exactly one top-level node, this virtual root takes over that node's data and
        // children and so becomes the real root; in the example above only A remains. With several
        // top-level nodes it stays virtual and groups them.
        if (getChildren().size() == 1) {
            replace(getChildren().iterator().next());
        }

    }

    /**
     * Makes this node stand in for srcTree: it takes srcTree's data and the very same child map
     * object, then points each child's parent at this node. This node's own parent link is left
     * unchanged, and srcTree still references the shared map.
     */
    public Tree<DATA, KEY> replace(Tree<DATA, KEY> srcTree) {
        this.setData(srcTree.getData());
        this.setChildrenMap(srcTree.getChildrenMap());

        for (Tree<DATA, KEY> child : getChildren()) {
            child.setParent(this);
        }

        return this;
    }

    /**
     * 加载自己的本地变量childrenMap为LinkedHashMap
     */
    private Map<KEY, Tree<DATA, KEY>> loadChildrenMap() {
        // The map is created on first insertion only, so leaves keep a null map; getChildren,
        // getChild and both removeChild methods treat null as having no children.
        if (childrenMap == null) {
            childrenMap = new LinkedHashMap<KEY, Tree<DATA, KEY>>();
        }
        return childrenMap;
    }

    /**
     * 节点存放到树中，如果节点已存在，进行覆盖
     *
     * @param subTree 把节点存在当前树中
     * @return 存放的节点
     */
    public Tree<DATA, KEY> put(Tree<DATA, KEY> subTree) {
        if (subTree == null) {
            return null;
        }

        // A virtual root has no key of its own, so its children are inserted one by one instead of
        // the wrapper.
        if (subTree.isVirtualRoot()) {
            return put(subTree.getChildren());
        }

        //判断节点是否已存在，如果存在，需要覆盖到原节点的父节点上去
        Tree<DATA, KEY> parent = get(subTree.getKey());
        // A match with no parent, for example this node itself when it is a root, is overwritten
        // in place through replace rather than re-parented.
        if (parent != null && parent.isRoot()) {
            // 覆盖的是没有父节点的根节点本身
            return parent.replace(subTree);
        } else if (parent != null) {
            // putChild on the existing node's parent replaces the entry with the same key, so the
            // subtree lands at the old node's level.
            parent = parent.getParent();
        } else {
            // For an unknown key, the subtree becomes a direct child of this node.
            parent = this;
        }

        return parent.putChild(subTree);
    }

    /**
     * 集合存放到树中
     *
     * @param subTrees 把整个集合存放到树中
     * @return 当前树
     */
    public Tree<DATA, KEY> put(Collection<Tree<DATA, KEY>> subTrees) {
        if (subTrees != null && subTrees.size() > 0) {
            for (Tree<DATA, KEY> tree : subTrees) {
                put(tree);
            }
        }
        return this;
    }

    /**
     * 子树存放到当前节点的子节点中
     *
     * @param subTree 子树
     * @return 存放的子树
     */
    public Tree<DATA, KEY> putChild(Tree<DATA, KEY> subTree) {
        if (subTree == null) {
            return null;
        }

        if (subTree.isVirtualRoot()) {
            return putChild(subTree.getChildren());
        }

        // Removing before putting moves a replaced key to the end of the LinkedHashMap; a plain
        // put would keep the old entry's position.
        Tree<DATA, KEY> nodeInTree = getChild(subTree.getKey());
        if (nodeInTree != null) {
            removeChild(nodeInTree);
        }
        // Only the parent link changes here; a map that held the subtree before still holds it
        // unless the caller removes it, as the collection constructor does.
        subTree.setParent(this);

        loadChildrenMap().put(subTree.getKey(), subTree);

        return subTree;
    }

    /**
     * 集合子树存放到当前节点的子节点中
     *
     * @param trees 子树集合
     * @return 当前树
     */
    public Tree<DATA, KEY> putChild(Collection<Tree<DATA, KEY>> trees) {
        if (CollectionUtil.isNotEmpty(trees)) {
            for (Tree<DATA, KEY> tree : trees) {
                putChild(tree);
            }
        }
        return this;
    }

    /**
     * 节点数据存放到当前节点的子节点中
     *
     * @param data 节点数据
     * @return 新建的子节点
     */
    public Tree<DATA, KEY> putChild(DATA data) {
        // A dataless node would count as a virtual root, and putChild would then add nothing.
        if (data == null) {
            throw new IllegalArgumentException("child's data can't be null");
        }

        return putChild(new Tree<DATA, KEY>(data));
    }


    /**
     * 通过主键获取当前节点的下级节点
     *
     * @param key 通过key获取当前树的节点
     * @return 元素节点，如果不存在，返回<code>null</code>
     */
    public Tree<DATA, KEY> getChild(KEY key) {
        // Looks only at direct children; get searches the whole subtree.
        return (childrenMap == null) ? null : childrenMap.get(key);
    }

    /**
     * 通过主键(Id)删除树中的节点
     *
     * @param subTree 节点
     * @return 删除的下级节点，如果不存在，返回<code>null</code>
     */
    public Tree<DATA, KEY> removeChild(Tree<DATA, KEY> subTree) {
        // Matches by key, not identity, and leaves the removed node's parent link set.
        return (childrenMap == null) ? null : childrenMap.remove(subTree.getKey());
    }

    /**
     * 通过主键(Id)删除树中的节点
     *
     * @param subTreeId 通过节点Id删除当前节点
     * @return 删除的下级节点，如果不存在，返回<code>null</code>
     */
    public Tree<DATA, KEY> removeChild(KEY subTreeId) {
        return (childrenMap == null) ? null : childrenMap.remove(subTreeId);
    }

    /**
     * 通过主键删除树中的节点
     *
     * @param treeId 节点主键
     * @return 删除的节点，如果不存在，返回<code>null</code>
     */
    public Tree<DATA, KEY> remove(KEY treeId) {
        if (treeId == null) {
            return null;
        }

        // Searches the whole subtree, so the found node may be this node itself when the key is
        // its own; it is then detached from its own parent.
        Tree<DATA, KEY> tree = get(treeId);
        if (tree == null) {
            return null;
        }

        if (tree.getParent() != null) {
            tree.getParent().removeChild(treeId);
        }

        // Clearing the link makes the detached node the root of its own subtree.
        tree.setParent(null);

        return tree;
    }

    /**
     * 删除一系列
     *
     * @param keys 删除一系列的树节点
     * @return 删除的树节点
     */
    public List<Tree<DATA, KEY>> remove(Collection<KEY> keys) {
        // An absent or null key contributes a null entry, so the result holds one element per key,
        // in key order.
        List<Tree<DATA, KEY>> removed = emptyList();

        if (keys == null) {
            return null;
        }

        for (KEY treeId : keys) {
            removed.add(remove(treeId));
        }

        return removed;
    }

    /**
     * Copies the node structure deeply but shares the DATA objects. The copy has no parent even
     * when this node has one, and putChild rebuilds the children's parent links inside the copy.
     */
    @Override
    public Tree<DATA, KEY> clone() {
        // 创建临时树
        Tree<DATA, KEY> cloneTree = new Tree<DATA, KEY>();
        cloneTree.setData(getData());

        if (getChildrenMap() != null) {
            for (Tree<DATA, KEY> child : this.getChildren()) {
                cloneTree.putChild(child.clone());
            }
        }
        return cloneTree;
    }

    /**
     * 获取当前节点的所有子节点
     *
     * @return 子节点集合
     */
    public Collection<Tree<DATA, KEY>> getChildren() {
        // Returns a shared immutable empty list for leaves; otherwise it returns the live values
        // view of the child map, in insertion order.
        return (childrenMap == null) ? Collections.EMPTY_LIST : childrenMap.values();
    }

    /**
     * 获取当前节点的所有子节点数据对象
     *
     * @return 子节点数据集合
     */
    public List<DATA> getChildrenDatas() {
        List<DATA> result = emptyList();
        if (this.getChildrenMap() != null) {
            for (Tree<DATA, KEY> child : getChildrenMap().values()) {
                result.add(child.getData());
            }
        }
        return result;
    }

    /**
     * 返回所有的父路径
     *
     * @return 父节点集合，不含虚拟根节点
     */
    public List<Tree<DATA, KEY>> getParents() {
        // Nearest ancestor first. A parentless root that holds data is included; only a dataless
        // parentless node, or running out of parents, ends the walk.
        List<Tree<DATA, KEY>> results = emptyList();

        Tree<DATA, KEY> parent = getParent();
        while (parent != null) {
            if (parent.isVirtualRoot()) {
                break;
            }

            results.add(parent);
            parent = parent.getParent();
        }
        return results;
    }

    /**
     * 返回所有父路径数据
     *
     * @return 父节点数据集合
     */
    public List<DATA> getParentDatas() {
        List<DATA> results = emptyList();
        for (Tree<DATA, KEY> tree : getParents()) {
            results.add(tree.getData());
        }
        return results;
    }

    public Tree<DATA, KEY> getParent() {
        return this.parent;
    }

    public void setParent(Tree<DATA, KEY> parent) {
        this.parent = parent;
    }

    /**
     * 当前节点是否为根节点
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * 是否为虚拟根节点
     */
    public boolean isVirtualRoot() {
        return parent == null && data == null;
    }

    /**
     * 获取当前树的根节点
     * 实现为递归
     */
    public Tree<DATA, KEY> getRoot() {
        // Recurses once per level, so the depth it can handle is bounded by the call stack.
        return isRoot() ? this : getParent().getRoot();
    }

    /**
     * 通过KEY获取当前树中的节点
     *
     * @param key 节点主键
     * @return 节点，如果不存在，返回<code>null</code>
     */
    public Tree<DATA, KEY> get(KEY key) {
        // Checks this node first, then its direct children by map lookup, then descends
        // depth-first in insertion order and returns the first match. A virtual root has a null
        // key, so it is never returned for a non-null key.
        if (key == null) {
            return null;
        } else if (key.equals(this.getKey())) {
            return this;
        } else if (this.childrenMap == null) {
            // 没有子节点，无需继续查找
            return null;
        } else {
            Tree<DATA, KEY> node = childrenMap.get(key);
            if (node == null) {
                for (Tree<DATA, KEY> child : this.getChildren()) {
                    Tree<DATA, KEY> tree = child.get(key);
                    if (tree != null) return tree;
                }
            }
            return node;
        }
    }

    public List<DATA> toDatas() {
        return toDatas(true);
    }

    /**
     * 树形结构转换为数据
     *
     * @param containsSelf 是否包含当前节点
     * @return 节点数据集合
     */
    public List<DATA> toDatas(boolean containsSelf) {
        // LEVEL_NO_LIMIT makes the walk cover the whole subtree.
        return filterToDatas(null, LEVEL_NO_LIMIT, containsSelf);
    }

    /**
     * Returns a new raw mutable list on each call, so callers can add to it freely.
     */
    private List emptyList() {
        return new ArrayList();
    }

    /**
     * 过滤对象
     *
     * @param keys 需要保留的节点主键
     * @return 包含这些节点拷贝的新树
     */
    public Tree<DATA, KEY> filter(Collection<KEY> keys) {
        // Each found node is cloned whole, with its descendants, and put into a fresh virtual
        // root, while keys that are not found are skipped. put merges by key: with keys 1 then 2,
        // where 2 is a child of 1, the clone of 2 replaces the copy of 2 inside the clone of 1.
        Tree<DATA, KEY> root = new Tree<DATA, KEY>();
        Tree<DATA, KEY> tree;
        for (KEY key : keys) {
            tree = get(key);
            if (tree != null) root.put(tree.clone());
        }
        return root;
    }

    /**
     * 获取当前树，子级层次的Tree
     *
     * @param childrenLevel 子级层次
     * @return 新树
     */
    public Tree<DATA, KEY> filter(int childrenLevel) {
        // The level-limited list goes back through the collection constructor, which relinks items
        // by each DATA's own parent key. With childrenLevel 1 the result is this node plus its
        // direct children, and that single top node becomes the root.
        return new Tree<DATA, KEY>(filterToDatas(null, childrenLevel, true));
    }

    /**
     * 转换结果为返回包含值的原树的拷贝树
     *
     * @param childrenLevel 子级层次。如果为0表示没有子级，小于0表示所有
     * @param filter        过滤器，符合条件的节点会被保留
     * @return 新树
     */
    public Tree<DATA, KEY> filter(Filter<Tree<DATA, KEY>> filter, int childrenLevel) {
        // filterToDatas keeps walking below rejected nodes, so an accepted node whose parent was
        // rejected ends up at the top level of the rebuilt tree.
        return new Tree<DATA, KEY>(filterToDatas(filter, childrenLevel, true));
    }

    /**
     * 转换结果为返回包含值的原树的拷贝树
     *
     * @param filter 过滤器，符合条件的节点会被保留
     * @return 新树
     */
    public Tree<DATA, KEY> filter(Filter<Tree<DATA, KEY>> filter) {
        return filter(filter, LEVEL_NO_LIMIT);
    }

    /**
     * 过滤掉指定的节点，会同时去掉包含的子节点
     *
     * @param filter 符合条件的节点会被去掉
     * @return 剪枝后的拷贝树
     */
    public Tree<DATA, KEY> prune(Filter<Tree<DATA, KEY>> filter) {
        return prune(filter, true, true);
    }

    public Tree<DATA, KEY> prune(Filter<Tree<DATA, KEY>> filter, boolean excludeRoot, boolean clone) {
        // With clone false, pruning changes this tree in place.
        Tree<DATA, KEY> tree = clone ? clone() : this;

        if (filter != null) {
            // A matching non-root node is cut off together with its whole subtree. If the root
            // matches and excludeRoot is true, the root is kept and its children are still pruned.
            if (filter.accept(tree) && !(excludeRoot && tree.isRoot())) {
                if (!tree.isRoot()) {
                    tree.getParent().removeChild(tree);
                } else {
                    // An unprotected matching root is emptied; with no parent and no data left, it
                    // becomes an empty virtual root.
                    tree.setData(null);
                    tree.setChildrenMap(null);
                }
            } else if (tree.getChildrenMap() != null) {
                // 子节点可能在遍历中被删除，遍历其副本
                for (Tree<DATA, KEY> node : new ArrayList<Tree<DATA, KEY>>(tree.getChildrenMap().values())) {
                    // Children are pruned in place on the working tree, with excludeRoot false,
                    // since each of them has a parent.
                    node.prune(filter, false, false);
                }
            }
        }

        return tree;
    }

    /**
     * 通过id返回对象
     *
     * @param ids 节点主键集合
     * @return 不重复的节点数据集合
     */
    public List<DATA> filterToDatasByKeys(Collection<KEY> ids) {
        // Duplicates are detected with DATA.equals through a linear contains. Results follow the
        // order of ids, and missing keys and nodes without data are skipped.
        List<DATA> found = emptyList();
        Tree<DATA, KEY> node;
        for (KEY key : ids) {
            node = get(key);
            if (node != null) {
                DATA data = node.getData();
                if (data != null && !found.contains(data)) {
                    found.add(data);
                }
            }
        }
        return found;
    }

    /**
     * 返回符合条件的节点数据
     *
     * @param filter        过滤树的接口
     * @param containsSelf  是否包含它自己（返回树形结构时需要，返回节点清单时，不需要）
     * @param childrenLevel 子级层次。如果为0表示没有子级，小于0表示所有。
     * @return 符合条件的集合
     */
    public List<DATA> filterToDatas(Filter<Tree<DATA, KEY>> filter, int childrenLevel, boolean containsSelf) {
        List<DATA> found = emptyList();

        // containsSelf applies only to the starting node; recursive calls pass false because each
        // child is already added by its parent's loop, which avoids listing it twice. A virtual
        // root never adds its null data.
        if (containsSelf && !isVirtualRoot() && (filter == null || filter.accept(this))) {
            found.add(getData());
        }

        // Each level down subtracts one: level 1 lists the direct children, whose recursive calls
        // get 0 and stop. A negative start such as LEVEL_NO_LIMIT never reaches 0, so the whole
        // subtree is walked.
        if (childrenLevel != 0 && childrenMap != null) {
            // Output is pre-order: each child comes before its accepted descendants, and those
            // come before the next sibling. A child the filter rejects is still descended into.
            for (Tree<DATA, KEY> child : childrenMap.values()) {
                //满足过滤条件则加入
                if (filter == null || filter.accept(child)) {
                    found.add(child.getData());
                }
                //递归处理，包括它自己下面的子节点
                found.addAll(child.filterToDatas(filter, childrenLevel - 1, false));
            }
        }
        return found;
    }

    public List<DATA> filterToDatas(int childrenLevel) {
        return filterToDatas(null, childrenLevel, true);
    }

    public List<DATA> filterToDatas(Filter<Tree<DATA, KEY>> filter) {
        return filterToDatas(filter, LEVEL_NO_LIMIT, true);
    }

    public KEY getParentKey() {
        // Derived from the parent node rather than from DATA.getParentKey, so a top-level node
        // under a virtual root reports null.
        return parent == null ? null : parent.getKey();
    }

    public KEY getKey() {
        return data == null ? null : data.getKey();
    }


    @Override
    public boolean equals(Object dest) {
        if (this == dest) return true;
        if (dest == null || getClass() != dest.getClass()) return false;

        Tree<DATA, KEY> compare = (Tree<DATA, KEY>) dest;
        // Compares only key and data, never children or parent. Two dataless nodes are equal, and
        // a node whose data has a null key equals only itself.
        return getKey() == null && getData() == null // 两个根节点
                && compare.getKey() == null && compare.getData() == null
                || getKey() != null && getData() != null // 非根结点
                && compare.getKey() != null && compare.getData() != null
                && getKey().equals(compare.getKey()) && getData().equals(compare.getData());
    }

    /**
     * 判断当前树和目标树是否相等
     *
     * @param dest      目标树
     * @param recursive 是否循环比较，true循环，false只比较当前
     * @return 两个树是否相等，true相等，false不相等
     */
    public boolean equals(Object dest, boolean recursive) {
        if (equals(dest)) {
            Tree<DATA, KEY> destTree = (Tree<DATA, KEY>) dest;

            if (recursive) {
                // 下级树需要比较
                if (getChildrenMap() == null && destTree.getChildrenMap() == null) {
                    return true;
                } else if (getChildrenMap() != null && destTree.getChildrenMap() != null
                        && getChildrenMap().size() == destTree.getChildrenMap().size()) {
                    // 当前节点都存在
                    for (Tree<DATA, KEY> child : getChildren()) {
                        if (child.equals(destTree.getChild(child.getKey()), true)) {
                            continue;
                        } else {
                            return false;
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            }

            // 不需要循环判断
            return true;
        }
        return false;
    }

    public DATA getData() {
        return data;
    }

    public void setData(DATA data) {
        this.data = data;
    }

    public Map<KEY, Tree<DATA, KEY>> getChildrenMap() {
        return childrenMap;
    }

    public void setChildrenMap(Map<KEY, Tree<DATA, KEY>> childrenMap) {
        this.childrenMap = childrenMap;
    }

}

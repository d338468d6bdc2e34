/*
 * Builds a Tree from unordered flat Item records linked by parent key, prints it indented by
 * depth, then prints a pruned copy. Item only supplies the key and parent key the Tree needs, plus
 * a name that toString prints.
 */
package com.melnelor.bdf.base.common.tree;

import com.melnelor.bdf.base.common.filter.Filter;

import java.util.Arrays;
import java.util.List;

/**
 * 示例：由无序的扁平数据建树，打印，再剪枝后打印
 */
public class TreeExample {

    /**
     * 调用方自己的节点数据
     */
    static class Item implements Treeable<String> {

        private final String key;

        private final String parentKey;

        private final String name;

        Item(String key, String parentKey, String name) {
            this.key = key;
            this.parentKey = parentKey;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public String getParentKey() {
            return parentKey;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static void main(String[] args) {
        // 子节点排在父节点之前
        List<Item> items = Arrays.asList(
                new Item("3", "2", "apple"),
                new Item("2", "1", "fruit"),
                new Item("5", "1", "bread"),
                new Item("1", null, "food"),
                new Item("4", "2", "pear"));
        Tree<Item, String> tree = new Tree<Item, String>(items);
        print(tree, "");

        Filter<Tree<Item, String>> isFruit = node -> "2".equals(node.getKey());
        System.out.println("-- pruned fruit:");
        // Prints food then bread: fruit matches the filter, so the pruned copy drops it together
        // with apple and pear.
        print(tree.prune(isFruit), "");
    }

    /**
     * 按层级缩进打印
     */
    static void print(Tree<Item, String> tree, String indent) {
        // Nodes without data are not printed and add no indentation, so their children appear at
        // the current level.
        if (tree.getData() != null) {
            System.out.println(indent + tree.getData());
            indent += "  ";
        }
        for (Tree<Item, String> child : tree.getChildren()) {
            print(child, indent);
        }
    }
}

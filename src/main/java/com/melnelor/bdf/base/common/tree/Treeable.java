package com.melnelor.bdf.base.common.tree;

/**
 * 可组织成树的数据
 *
 * @param <KEY> 节点主键类型
 */
public interface Treeable<KEY> {

    /**
     * @return 节点主键
     */
    KEY getKey();

    /**
     * @return 父节点主键，没有父节点时为<code>null</code>
     */
    KEY getParentKey();
}

package com.melnelor.bdf.base.common.filter;

/**
 * 过滤器
 *
 * @param <T> 过滤对象类型
 */
public interface Filter<T> {

    /**
     * @param t 过滤对象
     * @return 符合条件返回<code>true</code>
     */
    boolean accept(T t);
}

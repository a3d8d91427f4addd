/*
 * Maps an item and its position to a view type number.
 */
package cn.jiguang.junion.adapter;

public interface TypeResolver<D> {
    int resolve(D data, int position);
}

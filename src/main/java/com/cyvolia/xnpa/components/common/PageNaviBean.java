package com.cyvolia.xnpa.components.common;

/**
 * 页码导航bean
 */
public class PageNaviBean
{
    /**
     * 已选中的记录数
     */
    public int mCheckedRecordCount = 0;
    /**
     * 所有的记录总数
     */
    public int mTotalRecordCount = 0;
    /**
     * 当前页编号
     */
    public int mCurrentPageNumber = 0;
    /**
     * 总页数
     */
    public int mTotalPageCount = 0;
}

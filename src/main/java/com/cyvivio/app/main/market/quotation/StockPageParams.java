/*
 * Holds the request and result state for one paged stock list query: offset, page size, sort and
 * filter settings, keyword, page counts and the stocks returned.
 */
package com.cyvivio.app.main.market.quotation;

import java.util.ArrayList;
import java.util.List;

public class StockPageParams {
    public int offset = 0;
    public int pageSize = 20;

    //排序字段
    public int sortField = 1;

    //排序方向
    public int sortOrder = 3;

    public int filterType = 0;

    //是否按市场分类
    public int marketFilter = 1;

    //搜索的关键字
    public String keyword = "";

    //当前刷新的页数
    public int pageIndex = 1;

    //总共的页数
    public int count;

    //总数
    public int totalCount;

    //当前页的股票
    public List<SimpleStock> stocks = new ArrayList<>(0);

}

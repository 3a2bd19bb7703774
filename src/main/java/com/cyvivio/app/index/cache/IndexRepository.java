/*
 * Contract to list index entries of a named group and test membership.
 */
package com.cyvivio.app.index.cache;

import com.cyvivio.app.main.index.entity.IndexInfo;

import java.util.List;

public interface IndexRepository {

    List<IndexInfo> listByGroup(String groupName);

    boolean contains(IndexInfo item);
}

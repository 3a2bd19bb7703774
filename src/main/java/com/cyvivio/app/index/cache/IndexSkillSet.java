/*
 * Holds an editable selection of index entries for one IndexFile. The constructor resolves the
 * cached or default skills against the repository and builds a name-to-group map. toggleItem adds
 * or removes an entry and marks the set changed, and getCacheData converts the current selection
 * back into IndexCacheData for saving. Group lookups and parameter lookups read from the same
 * repository.
 */
package com.cyvivio.app.index.cache;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.index.entity.IndexGroup;
import com.cyvivio.app.main.index.entity.IndexInfo;
import com.cyvivio.app.main.index.entity.IndexParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexSkillSet {
    private IndexFile repository;
    private List<IndexGroup> groups;
    private HashMap<String, IndexGroup> groupMap;

    private List<IndexInfo> selectedItems;
    private boolean changed = false;

    /**
     * selectedItems is built before the null check, so it is an empty list when there is no
     * repository, and groups then fall back to empty collections. When group names repeat,
     * groupMap keeps the last group.
     */
    public IndexSkillSet(Context context, IndexFile repository) {
        this.repository = repository;
        List<IndexCacheData> cached = IndexCacheUtils.getSkillsOrDefault(context);
        selectedItems = toIndexInfos(cached);
        if (repository == null || repository.groups == null) {
            groupMap = new HashMap<>(0);
            groups = new ArrayList<>(0);
            return;
        }

        groups = repository.groups;
        groupMap = new HashMap<>(groups.size());
        for (IndexGroup group : groups) {
            groupMap.put(group.name, group);
        }
    }

    /**
     * Cached ids that repository.indexes does not resolve are dropped, and the selection follows
     * the order of the cached list.
     */
    private List<IndexInfo> toIndexInfos(List<IndexCacheData> cached) {
        List<IndexInfo> selectedItems = new ArrayList<>(cached.size());
        if (repository == null) {
            return selectedItems;
        }
        for (IndexCacheData data : cached) {
            IndexInfo indexInfo = repository.indexes.get(data.id);
            if (indexInfo != null) {
                selectedItems.add(indexInfo);
            }
        }
        return selectedItems;
    }

    private IndexInfo findItem(String id) {
        return repository.getIndex(id);
    }

    private IndexGroup getGroup(String name) {
        return groupMap.get(name);
    }

    public List<IndexGroup> getGroups() {
        return groups;
    }

    public boolean isChanged() {
        return changed;
    }

    public void toggleItem(IndexInfo info) {
        toggleItemIn(info, this.selectedItems);
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * enabled comes from isFlagSet() at conversion time, not from any cached value.
     */
    private List<IndexCacheData> convertToCacheData(List<IndexInfo> indexes) {
        List<IndexCacheData> result = new ArrayList<>(indexes.size());
        for (IndexInfo item : indexes) {
            IndexCacheData data = new IndexCacheData();
            data.id = item.id;
            data.desc = item.desc;
            data.name = item.name;
            data.enabled = item.isFlagSet();
            result.add(data);
        }
        return result;
    }

    public List<IndexInfo> getItemsInGroup(String groupName) {
        IndexGroup group = getGroup(groupName);
        return (group != null && group.indexes != null) ? group.indexes : new ArrayList<IndexInfo>(0);
    }

    /**
     * Returns the first parameter whose name equals paramName, or null when the id is unknown, the
     * entry has no params, or paramName is empty.
     */
    public IndexParam findSubItem(String parentId, String paramName) {
        IndexParam value = null;
        IndexInfo index = findItem(parentId);
        if (index != null && index.params != null) {
            for (IndexParam p : index.params) {
                if (!TextUtils.isEmpty(paramName) && paramName.equals(p.name)) {
                    value = p;
                    break;
                }
            }
        }
        return value;
    }

    public boolean isSelected(IndexInfo item) {
        return selectedItems.contains(item);
    }

    public final IndexFile getRepository() {
        return repository;
    }

    /**
     * Membership uses List.contains, which relies on equals. Toggling the same entry twice
     * restores the selection but still leaves changed true.
     */
    private void toggleItemIn(IndexInfo item, List<IndexInfo> items) {
        if (items.contains(item)) {
            items.remove(item);
        } else {
            items.add(item);
        }
        changed = true;
    }

    public List<IndexCacheData> getCacheData() {
        return convertToCacheData(this.selectedItems);
    }
}

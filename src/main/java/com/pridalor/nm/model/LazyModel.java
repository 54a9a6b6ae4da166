/*
 * Keeps what a member list has asked for so far, so the next page can be fetched with the same
 * search, filter and sort from a later start index.
 */
package com.pridalor.nm.model;

/**
 * Paging and search state of a member list. An id of -1 browses the list; any other id looks up
 * that one member.
 */
public class LazyModel {
    /**
     * Starts at -1, so a new model browses until setId picks one member.
     */
    private int id = -1;
    private String search;
    private String filter;
    private int sort;
    /**
     * Starts at 0, the first page.
     */
    private int startIndex;

    public int getId() {
        return(id);
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSearch() {
        return(search);
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getFilter() {
        return(filter);
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getSort() {
        return(sort);
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getStartIndex() {
        return(startIndex);
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}

package com.drabevo.vsuite.android.core.api.dto;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * One page of results from the back end; iterating it walks its content.
 */
public class PagedContent<T> implements Iterable<T> {

    private List<T> content = new LinkedList<>();

    public void add(T item) {
        content.add(item);
    }

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }

    @Override
    public Iterator<T> iterator() {
        return content.iterator();
    }
}

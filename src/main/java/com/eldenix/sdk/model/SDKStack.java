/*
 * A generic stack over a LinkedList whose head is the top. push and pop work at the front, and
 * getLast reads the oldest element.
 */
package com.eldenix.sdk.model;

import java.util.LinkedList;

/**
 * sdk堆栈
 */
public class SDKStack<T> {
    private LinkedList<T> storage = new LinkedList<>();

    /**
     * 清空堆栈
     */
    public void clear() {
        storage.clear();
    }

    /**
     * 堆栈是否为空
     */
    public boolean empty() {
        return storage.isEmpty();
    }

    /**
     * 获取堆栈顶元素
     */
    public T getFirst() {
        return storage.size() > 0 ? storage.getFirst() : null;
    }

    /**
     * 获取堆栈底元素
     */
    public T getLast() {
        return storage.size() > 0 ? storage.getLast() : null;
    }

    /**
     * 出栈
     */
    public T pop() {
        // Unlike getFirst and getLast, which return null on an empty stack, this throws
        // NoSuchElementException.
        return storage.removeFirst();
    }

    /**
     * 入栈
     */
    public void push(T t) {
        storage.addFirst(t);
    }

    /**
     * 获取堆栈大小
     */
    public int size() {
        return storage.size();
    }

    @Override
    public String toString() {
        return storage.toString();
    }

}

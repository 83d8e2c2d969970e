/*
 * Provides one process-wide Observable, created on first request under the class lock so that
 * concurrent first calls get the same object.
 */
package com.zensatix.utilslibrary.events;

import java.util.Observable;

/**
 * 属性变化的全局被观察者（单例）
 */
public class PropertyObservable extends Observable {

    private static PropertyObservable instance;

    private PropertyObservable() {
    }

    public static synchronized PropertyObservable getInstance() {
        if (instance == null) {
            instance = new PropertyObservable();
        }
        return instance;
    }
}

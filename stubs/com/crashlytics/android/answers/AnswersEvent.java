// Stand-in for Fabric's Answers: an event's attributes, kept in the order they are put.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    private final String _name;
    private final Map<String, Object> _attributes = new LinkedHashMap<>();

    protected AnswersEvent(String name) {
        _name = name;
    }

    @SuppressWarnings("unchecked")
    protected T put(String key, Object value) {
        _attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return _name + " " + _attributes;
    }
}

// Stand-in for Fabric's Answers: the content view event.
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent() {
        super("ContentView");
    }

    public ContentViewEvent putContentName(String value) {
        return put("contentName", value);
    }

    public ContentViewEvent putContentType(String value) {
        return put("contentType", value);
    }}

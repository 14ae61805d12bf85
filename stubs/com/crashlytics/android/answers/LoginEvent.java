// Stand-in for Fabric's Answers: the login event.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent() {
        super("Login");
    }

    public LoginEvent putMethod(String value) {
        return put("method", value);
    }

    public LoginEvent putSuccess(boolean value) {
        return put("success", value);
    }}

// Stand-in for Fabric's Answers: the level end event.
package com.crashlytics.android.answers;

public class LevelEndEvent extends AnswersEvent<LevelEndEvent> {
    public LevelEndEvent() {
        super("LevelEnd");
    }

    public LevelEndEvent putLevelName(String value) {
        return put("levelName", value);
    }

    public LevelEndEvent putScore(int value) {
        return put("score", value);
    }

    public LevelEndEvent putSuccess(boolean value) {
        return put("success", value);
    }}

// Stand-in for Fabric's Answers: the level start event.
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {
    public LevelStartEvent() {
        super("LevelStart");
    }

    public LevelStartEvent putLevelName(String value) {
        return put("levelName", value);
    }}

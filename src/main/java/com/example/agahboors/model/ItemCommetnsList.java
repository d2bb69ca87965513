/*
 * Carries one comment entry as plain Strings: its type, the comment text, the answer to it and the
 * writer's full name. Values are stored as given with no validation, and a field never set reads
 * as null.
 */
package com.example.agahboors.model;

public class ItemCommetnsList {
    private String type;
    private String comment;
    private String answer;
    private String fullName;

    public String getComment() {
        return comment;
    }

    public String getAnswer() {
        return answer;
    }

    public String getFullName() {
        return fullName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}

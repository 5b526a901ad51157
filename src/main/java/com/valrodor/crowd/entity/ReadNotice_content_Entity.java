/*
 * Simple bean for a notice's content text and its add time, both plain strings, with an empty
 * constructor and an all-fields constructor.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;

public class ReadNotice_content_Entity implements Serializable {

    private String content;
    private String time_add;

    public ReadNotice_content_Entity() {
    }

    public ReadNotice_content_Entity(String content, String time_add) {
        this.content = content;
        this.time_add = time_add;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime_add() {
        return time_add;
    }

    public void setTime_add(String time_add) {
        this.time_add = time_add;
    }

    @Override
    public String toString() {
        // The output has no class name, so content "abc" and time_add "t" print as {content='abc',
        // time_add='t'}.
        return "{" +
                "content='" + content + '\'' +
                ", time_add='" + time_add + '\'' +
                '}';
    }
}

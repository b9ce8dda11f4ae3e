package com.melvaren.calculator.Model;

/**
 * One chat message as ChatActivity shows it: the sender's name, the text and the row type
 * (1 another user, 2 the user's own, 3 a special sender). Built by hand from the stored
 * "<name><chatDividerCode><msg>" value.
 */
public class ChatData {

    private String name;
    private String msg;
    private int type;

    public ChatData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

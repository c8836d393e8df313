/*
 * Has no fields, so only the type of the object carries meaning.
 */
package com.obbefen.mv510.events;

/**
 * 回到登录页面会用到的触发事件
 */
public class BackToLoginPageEvent {

    public BackToLoginPageEvent() {
    }
}

/*
 * Has no fields, so only the type of the object carries meaning.
 */
package com.obbefen.mv510.events;

/**
 * 注册服务事件
 */
public class RegisterServiceEvent {

    public RegisterServiceEvent() {
    }

}

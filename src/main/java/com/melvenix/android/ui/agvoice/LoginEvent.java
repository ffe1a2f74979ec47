/*
 * Carries a signalling login state change as a type code, with fd and ecode left at 0 when the
 * shorter constructors are used. Only type and ecode can be read back.
 */
package com.melvenix.android.ui.agvoice;

/**
 * 声网信令登录状态：-1 登录失败，0 已退出（ecode 为原因，103 异地登录，201 断网），1 登录成功，2 重连中，3 重连成功
 */
public class LoginEvent {

    private int type;
    private int fd;
    private int ecode;

    public LoginEvent(int type) {
        this.type = type;
    }

    public LoginEvent(int type, int fd) {
        this.type = type;
        this.fd = fd;
    }

    public LoginEvent(int type, int fd, int ecode) {
        this.type = type;
        this.fd = fd;
        this.ecode = ecode;
    }

    public int getType() {
        return type;
    }

    public int getEcode() {
        return ecode;
    }
}

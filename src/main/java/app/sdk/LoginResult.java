/*
 * Login outcome that LoginRunnable reads to build the game URL.
 */
package app.sdk;

/**
 * 登录结果
 */
public class LoginResult {
    public String playerId;
    public int age;
    public String sign;
    public Integer timestamp;
    
    

}

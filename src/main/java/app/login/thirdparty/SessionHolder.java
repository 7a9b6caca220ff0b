/*
 * Holds one public static self-reference, which this class never assigns.
 */
package app.login.thirdparty;

public class SessionHolder {

    public static SessionHolder instance;
}

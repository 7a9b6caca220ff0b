/*
 * Request whose header appKey is fixed to "authLoginUrl" when constructed.
 */
package app.api.request;

public class AuthLoginRequest extends BaseRequest {

    public AuthLoginRequest(){
        headerInfo.appKey = "authLoginUrl";
    }
}

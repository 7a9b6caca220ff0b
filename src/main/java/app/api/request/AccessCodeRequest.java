/*
 * Request whose header appKey is fixed to "getAccessCodeDailySdk" when constructed.
 */
package app.api.request;

public class AccessCodeRequest extends BaseRequest {

    public AccessCodeRequest(){
        headerInfo.appKey = "getAccessCodeDailySdk";
    }
}

package app.api.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Request body: an attach string that defaults to "test", plus named field values.
 */
public class FormPayload {

    public String attach = "test";

    public Map<String, Object> fieldData = new HashMap<String, Object>();

}

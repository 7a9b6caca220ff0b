/*
 * Serializes a request into one JSON string with a headerInfos object and a content object. Header
 * values are read by reflection: each declared field of HeaderInfo is paired with a getter named
 * "get" plus the capitalized field name, and non-null results are written as strings. Entries of
 * body.fieldData go under content.fieldData, with body.attach next to them. The two shown
 * subclasses only preset headerInfo.appKey, so callers fill body.fieldData before calling toJson.
 */
package app.api.request;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.device.DeviceInfo;

public class BaseRequest {

	public HeaderInfo headerInfo = new HeaderInfo();
	
	public FormPayload body = new FormPayload();
	
	public String toJson() {
		try {
			JSONObject json = new JSONObject();
			JSONObject jsonSub = new JSONObject();
			// When DeviceInfo.isBlank reports the timestamp as blank, it is set to the current
			// local time as 14 digits from year to seconds. The value is written back into
			// headerInfo, so later calls reuse it.
			if(DeviceInfo.isBlank(headerInfo.timestamp)) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date date = new Date();
				String str = formatter.format(date);
				headerInfo.timestamp = str;
			}
			// Each declared field needs a public no-argument getter. A missing getter throws
			// NoSuchMethodException, which is printed and ends the loop, so the remaining header
			// fields are skipped while serialization continues.
			Field[] fields = HeaderInfo.class.getDeclaredFields();
			try {
				for (Field fd : fields) {
					String name = fd.getName();
					String firstLetter = name.substring(0, 1).toUpperCase();
					String getMethodName = "get" + firstLetter + name.substring(1);
					Method getMethod = HeaderInfo.class
							.getMethod(getMethodName);
					Object value = getMethod.invoke(headerInfo);
					if (value != null) {
						jsonSub.put(fd.getName(), value.toString());
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			json.put("headerInfos", jsonSub);
			JSONObject contentJsonObject = new JSONObject();
			JSONObject fieldDataJsonObject = new JSONObject();
			Set<Entry<String, Object>> entrys = body.fieldData.entrySet();
			for (Entry<String, Object> entry : entrys) {
				String key = entry.getKey();
				// A null value becomes an empty string, so its key still appears in the output.
				Object value = entry.getValue() == null?"":entry.getValue();
				
				if(value instanceof String) {
					value = value.toString();
				} else if(value instanceof List){
					for (Object o : (List)value) {
						fieldDataJsonObject.accumulate(key, o.toString());
					}
					continue;
				} else if(value instanceof JSONArray) {
					// JSONArray is put as is
				}else {
					value = value.toString();
				}
				// A JSONArray keeps its structure. Every other non-list value is a string by this
				// point.
				fieldDataJsonObject.put(key, value);
			}
			
			contentJsonObject.put("attach", body.attach);
			contentJsonObject.put("fieldData", fieldDataJsonObject);
			json.put("content", contentJsonObject);
			return json.toString();
		} catch (Throwable e) {
			// Any failure, including JSONException or a null list element, reaches the caller
			// unchanged instead of wrapped.
			throw sneakyThrow(e);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable itself is thrown, and
		// the declared RuntimeException is never returned.
		throw (T) thrown;
	}
	
}

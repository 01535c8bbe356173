/*
 * Stand-in for the Bmob cloud SDK's record (see cn.bmob.v3.Bmob): a subclass's fields are one row
 * of the table named after the subclass.
 */
package cn.bmob.v3;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class BmobObject {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void save(SaveListener<String> listener) {
        String table = getClass().getSimpleName();
        try {
            JSONObject row = new JSONObject();
            for (Field field : getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    row.put(field.getName(), toJson(field.get(this)));
                }
            }
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            row.put("objectId", id);
            JSONArray rows = Bmob.readTable(table);
            rows.put(row);
            Bmob.writeTable(table, rows);
            objectId = id;
        } catch (BmobException e) {
            Bmob.later(() -> listener.done(null, e));
            return;
        } catch (JSONException | IllegalAccessException e) {
            Bmob.later(() -> listener.done(null, new BmobException(9015, e.getMessage())));
            return;
        }
        String saved = objectId;
        Bmob.later(() -> listener.done(saved, null));
    }

    /** A date is kept as {"__type":"Date","iso":"yyyy-MM-dd HH:mm:ss"}. */
    static Object toJson(Object value) throws JSONException {
        if (value instanceof BmobDate) {
            return new JSONObject().put("__type", "Date").put("iso", ((BmobDate) value).getDate());
        }
        return value == null ? JSONObject.NULL : value;
    }

    /** Fills a new object of the given class from one stored row. */
    static <T> T fromJson(JSONObject row, Class<T> type) throws ReflectiveOperationException, JSONException, ParseException {
        T object = type.getDeclaredConstructor().newInstance();
        ((BmobObject) object).objectId = row.getString("objectId");
        for (Field field : type.getDeclaredFields()) {
            Object value = row.opt(field.getName());
            if (Modifier.isStatic(field.getModifiers()) || value == null || value == JSONObject.NULL) {
                continue;
            }
            field.setAccessible(true);
            if (field.getType() == BmobDate.class) {
                field.set(object, new BmobDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(((JSONObject) value).getString("iso"))));
            } else if (field.getType() == Float.class) {
                field.set(object, (float) row.getDouble(field.getName()));
            } else {
                // Any field that is not a BmobDate or a Float is set from its text, so an Integer
                // or Boolean field throws IllegalArgumentException in this stub, whereas the SDK
                // fills such fields by their type.
                field.set(object, String.valueOf(value));
            }
        }
        return object;
    }
}

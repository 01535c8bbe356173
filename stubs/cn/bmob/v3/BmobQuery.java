/*
 * Stand-in for the Bmob cloud SDK's query (see cn.bmob.v3.Bmob): reads the table of the listener's
 * type, keeps the rows that meet every condition, sorts them and cuts them at the limit.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BmobQuery<T> {
    private final List<Object[]> conditions = new ArrayList<Object[]>();
    private String order;
    /**
     * Without setLimit this stub returns every matching row, unlike the SDK, which returns 10 rows
     * by default.
     */
    private int limit = Integer.MAX_VALUE;

    public void addWhereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, 0, value});
    }

    public void addWhereGreaterThan(String key, Object value) {
        conditions.add(new Object[]{key, 1, value});
    }

    public void addWhereLessThan(String key, Object value) {
        conditions.add(new Object[]{key, -1, value});
    }

    /** "field" sorts ascending, "-field" descending. */
    public void order(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(FindListener<T> listener) {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        List<T> found = new ArrayList<T>();
        try {
            JSONArray rows = Bmob.readTable(type.getSimpleName());
            List<JSONObject> kept = new ArrayList<JSONObject>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                boolean matches = true;
                for (Object[] condition : conditions) {
                    int sign = Integer.signum(compare(row.opt((String) condition[0]), BmobObject.toJson(condition[2])));
                    matches &= sign == (Integer) condition[1];
                }
                if (matches) {
                    kept.add(row);
                }
            }
            if (order != null) {
                // A comma-separated order such as "-score,name", which the SDK sorts by field
                // after field, is taken here as a single field name.
                final String field = order.replace("-", "");
                final int direction = order.startsWith("-") ? -1 : 1;
                Collections.sort(kept, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return direction * BmobQuery.compare(a.opt(field), b.opt(field));
                    }
                });
            }
            for (JSONObject row : kept.subList(0, Math.min(limit, kept.size()))) {
                found.add(BmobObject.fromJson(row, type));
            }
        } catch (BmobException e) {
            Bmob.later(() -> listener.done(null, e));
            return;
        } catch (JSONException | ReflectiveOperationException | ParseException e) {
            Bmob.later(() -> listener.done(null, new BmobException(9015, e.getMessage())));
            return;
        }
        Bmob.later(() -> listener.done(found, null));
    }

    /** Numbers by value, dates by time, anything else as text; a missing value comes first. */
    private static int compare(Object a, Object b) {
        Object x = key(a);
        Object y = key(b);
        if (x == null || y == null) {
            return x == y ? 0 : x == null ? -1 : 1;
        }
        if (x instanceof Double && y instanceof Double) {
            return Double.compare((Double) x, (Double) y);
        }
        return x.toString().compareTo(y.toString());
    }

    private static Object key(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof JSONObject) {
            try {
                return (double) new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(((JSONObject) value).optString("iso")).getTime();
            } catch (ParseException e) {
                return null;
            }
        }
        return value.toString();
    }
}

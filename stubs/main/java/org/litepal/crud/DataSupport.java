/*
 * Stand-in for LitePal 1.x (org.litepal.crud.DataSupport), which no registry here serves.
 * Base class of the models: each object is a row of the table named after its class, each field a
 * column (see Connector). Values always go to SQLite as bound parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DataSupport {

    private final Set<String> fieldsToSetToDefault = new HashSet<>();

    /**
     * Starts a query that loads only the given columns (and id); the other fields keep their
     * defaults.
     */
    public static ClusterQuery select(String... columns) {
        return new ClusterQuery(columns);
    }

    /**
     * Inserts this object as a new row, every field included; a field named id receives the new
     * row id.
     */
    public boolean save() {
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field field : Connector.columns(getClass())) {
                if (Connector.isId(field)) {
                    idField = field;
                } else {
                    put(values, field.getName(), field.get(this));
                }
            }
            long rowId = Connector.getDatabase().insert(getClass().getSimpleName(), null, values);
            if (rowId == -1) {
                return false;
            }
            if (idField != null) {
                idField.set(this, idField.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the fields of this object that differ from their default value (0, false, null),
     * plus those named in setToDefault, to every row matching the conditions: the where clause
     * first, then its arguments. No conditions: all rows. Returns the number of rows changed.
     */
    public int updateAll(String... conditions) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : Connector.columns(getClass())) {
                Object value = field.get(this);
                if (!Connector.isId(field) && (!isDefault(value) || fieldsToSetToDefault.contains(field.getName()))) {
                    put(values, field.getName(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (values.size() == 0) {
            return 0;
        }
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return Connector.getDatabase().update(getClass().getSimpleName(), values, where, args);
    }

    /**
     * Makes the next updateAll write this field even though it holds its default value.
     */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    private static boolean isDefault(Object value) {
        return value == null || Boolean.FALSE.equals(value)
                || (value instanceof Number && ((Number) value).doubleValue() == 0);
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    static void read(Object model, Field field, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(model, cursor.getDouble(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == String.class) {
            field.set(model, cursor.getString(index));
        }
    }
}

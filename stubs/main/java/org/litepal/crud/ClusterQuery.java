/*
 * Stand-in for LitePal 1.x (org.litepal.crud.ClusterQuery), which no registry here serves.
 * The query that DataSupport.select starts: where(...) then find(modelClass).
 */
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    private final String[] columns;
    private String[] conditions = new String[0];

    ClusterQuery(String[] columns) {
        this.columns = columns;
    }

    /**
     * The where clause first, then the values of its '?' placeholders.
     */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /**
     * The matching rows, each built with the model's no-argument constructor.
     */
    public <T> List<T> find(Class<T> modelClass) {
        String[] select = null;
        if (columns != null && columns.length > 0) {
            select = Arrays.copyOf(columns, columns.length + 1);
            select[columns.length] = "id";
        }
        // Nothing here checks that the number of '?' placeholders matches the arguments that
        // follow. LitePal throws a DataSupportException when they differ.
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        List<T> result = new ArrayList<>();
        try (Cursor cursor = Connector.getDatabase().query(modelClass.getSimpleName(), select, where, args,
                null, null, null)) {
            List<Field> fields = Connector.columns(modelClass);
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        DataSupport.read(model, field, cursor, index);
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}

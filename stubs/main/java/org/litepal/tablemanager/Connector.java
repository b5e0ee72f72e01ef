/*
 * Stand-in for LitePal 1.x (org.litepal.tablemanager.Connector), which no registry here serves.
 * Opens the database named in assets/litepal.xml over android.database.sqlite and creates a table
 * for each <mapping> class: one column per field, "id" as the auto-increment primary key.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Connector {

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    /**
     * The writable database; on first use it is created with the tables of litepal.xml.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sContext != context) {
            sHelper = open(context);
            sContext = context;
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The fields stored as columns: every non-static, non-transient field declared by the model
     * class.
     */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static boolean isId(Field field) {
        return field.getName().equalsIgnoreCase("id");
    }

    private static SQLiteOpenHelper open(Context context) {
        String dbName = null;
        int version = 1;
        List<String> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                switch (parser.getName()) {
                    case "dbname":
                        dbName = value.endsWith(".db") ? value : value + ".db";
                        break;
                    case "version":
                        version = Integer.parseInt(value);
                        break;
                    case "mapping":
                        mappings.add(parser.getAttributeValue(null, "class"));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml cannot be read", e);
        }
        if (dbName == null) {
            throw new IllegalStateException("assets/litepal.xml names no dbname");
        }
        return new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db, mappings);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTables(db, mappings);
            }
        };
    }

    private static void createTables(SQLiteDatabase db, List<String> mappings) {
        for (String className : mappings) {
            Class<?> modelClass;
            try {
                modelClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                if (!isId(field)) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return "INTEGER";
    }
}

/*
 * Stand-in for the Abatis SQL-in-resources ORM (asia.sonix.android.orm), which no registry serves.
 * Only the members the app calls. The SQL of each id is the app's string resource of that name;
 * named parameters (":name") are bound as SQL parameters. The schema is the string "initialize",
 * run statement by statement when the database is created.
 */
package asia.sonix.android.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbatisService extends SQLiteOpenHelper {

	private static final String DB_NAME = "database";
	private static final int DB_VERSION = 1;

	private static AbatisService instance;
	private final Context context;

	private AbatisService(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/** One instance per application. */
	public static synchronized AbatisService getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new AbatisService(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : sql("initialize").split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Runs an insert, update or delete; returns the number of rows changed. */
	public int execute(String sqlId, Map<String, Object> params) {
		SQLiteStatement statement = compile(sqlId, params);
		try {
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	/** Runs an insert; returns the new row id. */
	public int executeAndGetLastRowId(String sqlId, Map<String, Object> params) {
		SQLiteStatement statement = compile(sqlId, params);
		try {
			return (int) statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	/** Runs a statement without parameters or result. */
	public void executeNQuery(String sqlId) {
		getWritableDatabase().execSQL(sql(sqlId));
	}

	/** One map per row, keyed by column name. */
	public List<Map<String, Object>> executeForMapList(String sqlId, Map<String, Object> params) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Cursor cursor = query(sqlId, params);
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), value(cursor, i));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** One bean per row, filled through its setters by column name. */
	public <T> List<T> executeForBeanList(String sqlId, Map<String, Object> params, Class<T> beanClass) {
		List<T> beans = new ArrayList<T>();
		for (Map<String, Object> row : executeForMapList(sqlId, params)) {
			try {
				T bean = beanClass.newInstance();
				for (Map.Entry<String, Object> column : row.entrySet()) {
					Method setter = setter(beanClass, column.getKey());
					if (setter != null && column.getValue() != null) {
						setter.invoke(bean, convert(column.getValue(), setter.getParameterTypes()[0]));
					}
				}
				beans.add(bean);
			} catch (Exception e) {
				throw new IllegalStateException("cannot fill " + beanClass.getName(), e);
			}
		}
		return beans;
	}

	private String sql(String sqlId) {
		int id = context.getResources().getIdentifier(sqlId, "string", context.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no SQL named " + sqlId);
		}
		return context.getString(id);
	}

	private SQLiteStatement compile(String sqlId, Map<String, Object> params) {
		List<Object> args = new ArrayList<Object>();
		SQLiteStatement statement = getWritableDatabase().compileStatement(bindNames(sql(sqlId), params, args));
		for (int i = 0; i < args.size(); i++) {
			DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
		}
		return statement;
	}

	private Cursor query(String sqlId, Map<String, Object> params) {
		List<Object> args = new ArrayList<Object>();
		String text = bindNames(sql(sqlId), params, args);
		String[] strings = new String[args.size()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf(args.get(i));
		}
		return getReadableDatabase().rawQuery(text, strings);
	}

	/** Replaces each :name outside quotes with ? and collects its value, in order. */
	static String bindNames(String sql, Map<String, Object> params, List<Object> args) {
		StringBuilder out = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			}
			if (c == ':' && !quoted && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
				int end = i + 1;
				while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
					end++;
				}
				String name = sql.substring(i + 1, end);
				if (params == null || !params.containsKey(name)) {
					throw new IllegalArgumentException("no value for parameter " + name);
				}
				args.add(params.get(name));
				out.append('?');
				i = end - 1;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static Object value(Cursor cursor, int i) {
		switch (cursor.getType(i)) {
		case Cursor.FIELD_TYPE_NULL:
			return null;
		case Cursor.FIELD_TYPE_INTEGER:
			return cursor.getLong(i);
		case Cursor.FIELD_TYPE_FLOAT:
			return cursor.getDouble(i);
		default:
			return cursor.getString(i);
		}
	}

	private static Method setter(Class<?> beanClass, String column) {
		String name = "set" + Character.toUpperCase(column.charAt(0)) + column.substring(1);
		for (Method m : beanClass.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
				return m;
			}
		}
		return null;
	}

	private static Object convert(Object value, Class<?> type) {
		if (type == String.class) {
			return value.toString();
		}
		double number = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf((int) number);
		} else if (type == Float.class || type == float.class) {
			return Float.valueOf((float) number);
		}
		return value;
	}
}

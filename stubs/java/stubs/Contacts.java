package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. Contacts.install() registers it with Robolectric's content resolver; add(name,
 * number) keeps a phone row. It answers the query the app makes on Phone.CONTENT_URI: a selection
 * "column=?" is matched against its rows, and the projection's columns (display_name, data1 = the
 * number) are returned for each row that matches.
 */
public class Contacts extends ContentProvider {
	final ArrayList rows = new ArrayList();

	public static Contacts install() {
		return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	public synchronized void add(String name, String number) {
		rows.add(new String[] { name, number });
	}

	static String value(String[] row, String column) {
		if (Phone.DISPLAY_NAME.equals(column)) {
			return row[0];
		}
		return Phone.NUMBER.equals(column) ? row[1] : null;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// Only a selection of the form "column = ?" is understood here, matched against the first
		// argument, and sortOrder is ignored; the contacts provider on a phone takes any SQL
		// selection and sorts the rows as asked.
		String column = selection == null ? null : selection.substring(0, selection.indexOf('=')).trim();
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.get(i);
			if (column == null || selectionArgs[0].equals(value(row, column))) {
				Object[] values = new Object[projection.length];
				for (int j = 0; j < projection.length; j++) {
					values[j] = value(row, projection[j]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is stored by this stub and null comes back, unlike the contacts provider on a
		// phone, which adds the row and returns its URI.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

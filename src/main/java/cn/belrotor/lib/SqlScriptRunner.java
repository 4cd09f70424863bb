/*
 * Runs a SQL script with one statement per line against a SQLite database inside a single
 * transaction, committing only when every line runs without an exception.
 */
package cn.belrotor.lib;

import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class SqlScriptRunner {
    public static void executeScript(SQLiteDatabase db, Reader reader) throws IOException {
        BufferedReader mReader = new BufferedReader(reader);
        // The first line is read and skipped; an empty script starts no transaction.
        String line = mReader.readLine();
        if (line != null) {
            db.beginTransaction();
            try {
                while (true) {
                    line = mReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Comment lines and CREATE TABLE lines are skipped, so each other statement
                    // must fit on one line.
                    if (!line.startsWith("#") && !line.startsWith("CREATE TABLE")) {
                        db.execSQL(line);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                // If execSQL throws, endTransaction still runs and the transaction is rolled back.
                db.endTransaction();
            }
        }
    }
}

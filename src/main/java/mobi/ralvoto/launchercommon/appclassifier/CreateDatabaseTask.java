/*
 * Runs AppDatabaseHelper.ensureDatabase off the main thread. On success it sets the owning
 * classifier's databaseReady flag, which lets its lookups start answering.
 */
package mobi.ralvoto.launchercommon.appclassifier;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * Create Database firstly. Finding and reading "us.db" from RES/Assets folder and write it into database folder.
 * 
 */
class CreateDatabaseTask extends AsyncTask<AppDatabaseHelper, Integer, Boolean>
{
    AppClassifier owner;
    
    CreateDatabaseTask(AppClassifier owner) 
    {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(AppDatabaseHelper... database) {
        return createDatabase(database);
    }

    /**
     * Creates the database and marks the classifier as ready on success.

     * @param database Database object.
     * @return If database is created successfully.
     */
    protected Boolean createDatabase(AppDatabaseHelper... database) {
        // Only the first helper passed is used; the assert has effect only when assertions are
        // enabled.
        assert (database.length == 1);
        boolean result = true;
        AppDatabaseHelper db = database[0];
        try {
            Log.i("CreateDatabaseTask", "Start creating apps database ...");
            db.ensureDatabase();
            Log.i("CreateDatabaseTask", "Database apps has been created succesfully.");
            // Set only after ensureDatabase returns without an IOException. On failure the flag
            // stays false, so callers polling isReady keep waiting.
            owner.databaseReady = true;
        } catch (IOException e) {
            Log.e("CreateDatabaseTask", e.getMessage());
            result = false;
        }
        return result; 
    }
}

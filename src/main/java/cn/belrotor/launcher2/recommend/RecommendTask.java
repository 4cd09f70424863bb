/*
 * Runs one RecommendSteps: its background callback in doInBackground, then its postExecute
 * callback in onPostExecute. Each callback is given this task and the same steps object.
 */
package cn.belrotor.launcher2.recommend;

import android.os.AsyncTask;

public class RecommendTask extends AsyncTask<RecommendSteps, Integer, RecommendSteps> {
    int mode;
    @Override
    protected RecommendSteps doInBackground(RecommendSteps... params) {
        return runCallbacks(params);
    }
    @Override
    protected void onPostExecute(RecommendSteps steps) {
        handleResult(steps);
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
        handleProgress(progress);
    }
    protected void handleProgress(Integer... progress) {

    }
    protected void handleResult(RecommendSteps steps) {
        steps.postExecute.onResult(this, steps);
    }
    protected RecommendSteps runCallbacks(RecommendSteps... params) {
        // Exactly one steps object is run; any other count returns null.
        if (params.length != 1) {
            return null;
        }
        params[0].background.onResult(this, params[0]);
        return params[0];
    }
    RecommendTask(int mode) {
        this.mode = mode;
    }
}

package cn.belrotor.launcher2.recommend;

import android.os.AsyncTask;

public class RecommendResponse extends AsyncTask<ResponseError, Integer, ResponseError> {
    int mode;
    @Override
    protected ResponseError doInBackground(ResponseError... params) {
        return runCallbacks(params);
    }
    @Override
    protected void onPostExecute(ResponseError resp) {
        handleResult(resp);
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
        handleProgress(progress);
    }
    protected void handleProgress(Integer... progress) {

    }
    protected void handleResult(ResponseError resp) {
        resp.postExecute.onResult(this, resp);
    }
    protected ResponseError runCallbacks(ResponseError... params) {
        if (params.length != 1) {
            return null;
        }
        params[0].background.onResult(this, params[0]);
        return params[0];
    }
    RecommendResponse(int mode) {
        this.mode = mode;
    }
}

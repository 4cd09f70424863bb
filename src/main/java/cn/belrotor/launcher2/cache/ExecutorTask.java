/*
 * Runs one image-loader cache operation, picked by the first parameter, on CustomAsyncTask's
 * shared background pool. A code other than 0 to 3 does nothing.
 */
package cn.belrotor.launcher2.cache;

/**
 * Runs a cache command of the image loader off the UI thread: 0 clears the cache, 1 opens the
 * disk cache, 2 flushes it and 3 closes it.
 */
class ExecutorTask extends CustomAsyncTask<Integer, Void, Void> {
    final AbstractImageLoader loader;

    ExecutorTask(AbstractImageLoader loader) {
        this.loader = loader;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // Only the first parameter is read, so execute must be given at least one code.
        switch (params[0]) {
            case 0:
                loader.clearCache();
                break;
            case 1:
                loader.openDiskCache();
                break;
            case 2:
                loader.flushCache();
                break;
            case 3:
                loader.closeCache();
                break;
        }
        // The result carries nothing; only the operation's side effect matters.
        return null;
    }
}
